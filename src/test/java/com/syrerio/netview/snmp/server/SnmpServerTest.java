/*
 * Starts an SnmpServer whose only module is StandInModule and drives it through the server's RMI
 * interface: listing, status, start, refresh, stop, and an unknown name. The modules file names
 * the module class and its settings file. The settings file is deleted first so the module's first
 * start fails, then written to show that status changes only after start or refresh.
 */
package com.syrerio.netview.snmp.server;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.util.Vector;

import org.junit.Test;

public class SnmpServerTest {

    private static void write(File f, String text) throws IOException {
	FileWriter out = new FileWriter(f);
	out.write(text);
	out.close();
    }

    @Test
    public void rmiClientsManageTheModules() throws Exception {
	File modules = File.createTempFile("modules", ".properties");
	File settings = File.createTempFile("module", ".properties");
	modules.deleteOnExit();
	settings.delete();
	// Backslashes become slashes because Properties.load reads a backslash as an escape, which
	// would spoil a Windows path.
	write(modules, "com.syrerio.netview.snmp.server.StandInModule = "+settings.getPath().replace('\\', '/')+"\n");
	System.setProperty("JAVA_OPTIONS", "propertiesfile="+modules.getPath());
	SnmpServer svr = new SnmpServer();
	svr.processArgs(new String[0]);
	svr.init();
	svr.startServices();

	SnmpServerRemoteInterface client = (SnmpServerRemoteInterface)Naming.lookup("rmi://localhost:10010/SnmpServer");
	Vector names = client.listServices();
	assertEquals("[StandInModule]", names.toString());
	// without its properties file the module failed to start
	assertEquals(1, client.getStatus("StandInModule").getStatus());
	write(settings, "community = first\n");
	settings.deleteOnExit();
	client.startService("StandInModule");
	ServerModuleStatus status = client.getStatus("StandInModule");
	assertEquals(ServerModuleStatus.RUNNING, status.getStatus());
	assertTrue(status.toDisplayString(), status.toDisplayString().contains("running"));

	write(settings, "community = second\n");
	// The rewritten file is not read until refreshService, so the status still shows the old
	// setting.
	assertTrue(client.getStatus("StandInModule").toDisplayString().contains("first"));
	client.refreshService("StandInModule");
	assertTrue(client.getStatus("StandInModule").toDisplayString().contains("second"));

	client.stopService("StandInModule");
	assertEquals("[]", client.listServices().toString());

	try {
	    client.getStatus("NoSuchModule");
	    fail("an unknown module has a status");
	} catch (RemoteException e) {
	}
    }
}
