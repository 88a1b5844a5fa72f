package com.syrerio.netview.snmp.server;

/**
 * A service module that the SnmpServer loads by class name and runs in a
 * thread of its own.
 *
 */
public interface ServerModuleInterface extends Runnable {

    /**
     * Starts the module; the server then runs it in its own thread.
     * @param prpFile the module's properties file
     * @param registryPort the port of the server's RMI registry
     */
    public void startService(String prpFile, int registryPort) throws Exception;

    /**
     * Stops the module and ends its thread.
     */
    public void stopService() throws Exception;

    /**
     * Has the module read a properties file again.
     */
    public void updateProperties(String prpFile) throws Exception;

    /**
     * Returns the module's status.
     */
    public ServerModuleStatus getStatus();
}
