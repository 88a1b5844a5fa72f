package com.syrerio.netview.pollingparameters.client;

/**
 * The client of the polling parameters service that SnmpServer holds for
 * its modules.
 *
 */
public class PollingParametersClient {

    /**
     * Constructs the client; SnmpServer passes true.
     */
    public PollingParametersClient(boolean flag) {
    }
}
