package com.syrerio.netview.http;

import java.util.EventListener;

/**
 * Listens to the requests that {@link HTTPHelper} sends.
 *
 */
public interface HTTPListener extends EventListener {

    /**
     * Called before a request connects (event type 1).
     */
    public void beforeConnect(HTTPEvent event);

    /**
     * Called once a request has its response code (event type 2).
     */
    public void afterConnect(HTTPEvent event);

    /**
     * Called when a request fails (event type 3).
     */
    public void connectError(HTTPEvent event);
}
