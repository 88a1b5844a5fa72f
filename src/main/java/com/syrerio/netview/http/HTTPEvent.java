package com.syrerio.netview.http;

import java.util.EventObject;

/**
 * An event of a request sent by {@link HTTPHelper}.
 *
 */
public class HTTPEvent extends EventObject {

    private int type;
    private long connectionId;
    private String path;
    /**
     * -1 stands for no response code; only the constructor that takes a response code sets
     * another.
     */
    private int responseCode = -1;
    /**
     * Stays null unless the event is built with the exception constructor.
     */
    private Exception exception = null;

    /**
     * Constructs an event with no response code and no exception.
     *
     * @param source the <code>HTTPHelper</code> that sent the request.
     * @param type the event type: 1 before connect, 2 after connect,
     * 3 connect error.
     * @param connectionId the ID of the request's connection.
     * @param path the path of the request's URL.
     */
    public HTTPEvent(Object source, int type, long connectionId, String path) {
	// EventObject throws IllegalArgumentException on a null source.
	super(source);
	this.type = type;
	this.connectionId = connectionId;
	this.path = path;
    }

    /**
     * Constructs an event that carries the response code.
     */
    public HTTPEvent(Object source, int type, long connectionId, String path, int responseCode) {
	// Delegates so that source, type, ID and path are set in one place; the exception stays null.
	this(source, type, connectionId, path);
	this.responseCode = responseCode;
    }

    /**
     * Constructs an event that carries the exception of a failed request.
     */
    public HTTPEvent(Object source, int type, long connectionId, String path, Exception exception) {
	// The response code stays -1 here.
	this(source, type, connectionId, path);
	this.exception = exception;
    }

    public int getType() {
	return type;
    }

    public long getConnectionId() {
	return connectionId;
    }

    public String getPath() {
	return path;
    }

    /**
     * Returns the response code, or -1 if the event carries none.
     */
    public int getResponseCode() {
	return responseCode;
    }

    /**
     * Returns the exception, or null if the event carries none.
     */
    public Exception getException() {
	return exception;
    }
}
