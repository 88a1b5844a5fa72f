package com.syrerio.netview.snmp.server;

import java.io.Serializable;

/**
 * The status of a service module, as RMI clients get it.
 *
 */
public class ServerModuleStatus implements Serializable {

    /**
     * The module runs.
     */
    public static final int RUNNING = 0;

    /**
     * The module is stopped and may be started again.
     */
    public static final int STOPPED = 1;

    /**
     * Meant to hold RUNNING or STOPPED, though any int is accepted.
     */
    private int status;
    private String displayString;

    /**
     * @param status the status code
     * @param displayString the status as a person reads it
     */
    public ServerModuleStatus(int status, String displayString) {
	this.status = status;
	this.displayString = displayString;
    }

    /**
     * Returns the status code.
     */
    public int getStatus() {
	return status;
    }

    /**
     * Returns the status as a person reads it.
     */
    public String toDisplayString() {
	return displayString;
    }
}
