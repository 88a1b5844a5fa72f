/*
 * Stand-in for the SnmpServer's service modules: the real ones are SNMP
 * services of the larger management program, which this code does not
 * hold. It runs as a module does and shows its properties file in its
 * status, so that listing, stopping, starting and refreshing it can be seen.
 */
package com.syrerio.netview.snmp.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Category;

/**
 * A service module that holds the settings of its properties file.  The
 * file is read from the file system, or else as a resource beside this
 * class.
 *
 */
public class StandInModule implements ServerModuleInterface {

    static final Category log = Category.getInstance(StandInModule.class.getName());

    private String prpFile;
    private Properties properties = new Properties();
    private boolean running = false;
    private Thread thread = null;

    public synchronized void startService(String prpFile, int registryPort) throws IOException {
	updateProperties(prpFile);
	running = true;
	if (log.isDebugEnabled())
	    log.debug("started with "+prpFile+", registry port "+registryPort);
    }

    /**
     * Keeps the module's thread alive until {@link #stopService}.
     */
    public synchronized void run() {
	thread = Thread.currentThread();
	try {
	    while (running)
		wait();
	} catch (InterruptedException e) {
	    log.warn("interrupted:"+e);
	}
	thread = null;
	notifyAll();
    }

    /**
     * Stops the module and waits for its thread to end.
     */
    public synchronized void stopService() throws InterruptedException {
	running = false;
	notifyAll();
	while (thread != null)
	    wait();
    }

    public synchronized void updateProperties(String prpFile) throws IOException {
	InputStream in = new File(prpFile).exists() ? new FileInputStream(prpFile)
	    : getClass().getResourceAsStream(prpFile);
	if (in == null)
	    throw new FileNotFoundException(prpFile);
	Properties p = new Properties();
	try {
	    p.load(in);
	} finally {
	    in.close();
	}
	this.prpFile = prpFile;
	properties = p;
    }

    public synchronized ServerModuleStatus getStatus() {
	return new ServerModuleStatus(running ? ServerModuleStatus.RUNNING : ServerModuleStatus.STOPPED,
				      "StandInModule "+(running ? "running" : "stopped")
				      +", "+prpFile+": "+properties);
    }
}
