package com.syrerio.netview.snmp.server;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * The calls that RMI clients make on the SnmpServer to manage its service
 * modules.  A module is named by the simple name of its class.
 *
 */
public interface SnmpServerRemoteInterface extends Remote {

    /**
     * Stops a module.
     */
    public void stopService(String serviceName) throws RemoteException;

    /**
     * Starts a module again if it is stopped.
     */
    public void startService(String serviceName) throws RemoteException;

    /**
     * Returns a module's status.
     */
    public ServerModuleStatus getStatus(String serviceName) throws RemoteException;

    /**
     * Has a module read its properties file again.
     */
    public void refreshService(String serviceName) throws RemoteException;

    /**
     * Returns the names of the loaded modules.
     */
    public Vector listServices() throws RemoteException;
}
