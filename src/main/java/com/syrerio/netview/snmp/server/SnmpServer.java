/*
 * Runs a set of pluggable service modules inside one process and exposes remote start, stop,
 * refresh, status and list operations for them over RMI. main sets up logging and then parses
 * arguments, then calls init, then calls startServices. init starts SnmpAPI, creates an RMI
 * registry, binds this object into it and creates the shared polling-parameters client.
 * startServices reads module class names from a properties file into the modules table, keyed by
 * simple class name, and starts each module the user has not switched off on its own thread. The
 * remote methods all look up and change that same table, so init must run before any of them.
 */
package com.syrerio.netview.snmp.server;

import com.syrerio.netview.logging2.DefaultConfigurator;
import com.syrerio.netview.pollingparameters.client.PollingParametersClient;
import com.syrerio.netview.util.InetService;

import ibm.nways.jdm.snmp.SnmpAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

public class SnmpServer extends java.rmi.server.UnicastRemoteObject 
    implements SnmpServerRemoteInterface{

    static final Category log = Category.getInstance(SnmpServer.class.getName());

    private String prpFile = "SnmpServer.properties";
	/**
	 * Maps a module's simple class name to its ModuleInfo. It is created in init, so init has to
	 * run before startServices or any remote call.
	 */
	private Hashtable modules;
	
    /**
     * Default registry port, kept unless init finds a nonzero service port.
     */
    private int RMIRegPort = 10010;
    private String RMIRegHostName = "localhost";
 
	/**
	 * Static, so every SnmpServer shares one client. It is null until init runs.
	 */
	private static PollingParametersClient pollParm = null;
    
    /**
     * Set by processArgs from --trace. main only uses it when no --logconfig file was given.
     */
    public boolean  traceDebug=false;
    public String logConfigFile;
    
	public SnmpServer() throws java.rmi.RemoteException{
	}
	public void init(){
        try
        {
                // If SnmpAPI cannot start, the whole process exits with status 1 before any
                // registry exists.
                SnmpAPI.initialize();
        }
        catch(Exception p)
        {
			log.error ("Caught Exception starting SnmpAPI. Exiting...");
            System.exit(1);
        }
        
        modules = new Hashtable();
        
        int port = 0;
        
        // A result of 0 is treated as "not configured", so the default 10010 stays in place.
        port = InetService.getServicePort("snmpserver");
        if(port != 0){
            RMIRegPort = port;
        }
        
 	    if(log.isDebugEnabled()){
			log.debug("Server port="+RMIRegPort+"(port="+port+")");	
		}
 	    	
		try{
					// The registry lives inside this JVM. If the port is already taken, the
					// RemoteException ends the process.
					LocateRegistry.createRegistry(RMIRegPort);
					if(log.isDebugEnabled()){
					    log.debug("SnmpServer: created RMI registry port "+RMIRegPort);
					}
			}catch(RemoteException e){
			    log.error ("Exception caught creating RMI registry Exiting...:"+e, e);
					System.exit(1);
				}

        String url = new String("rmi://"+RMIRegHostName+":"+RMIRegPort+"/SnmpServer");
		try{
			// rebind replaces any existing binding under this name. Binding failures are only
			// logged, and startup goes on without a remote entry point.
			Naming.rebind(url, this);
			if(log.isDebugEnabled()){
			    log.debug("Registered SnmpServer as SnmpServerService");
			}
		}catch(MalformedURLException e){
			    log.error("Exception binding server url="+url+":"+e, e);
		}catch(RemoteException e){
			    log.error ("Exception binding server url="+url+":"+e, e);
		}
        
		initalize();
		
	}
	private static void initalize()
	{
		pollParm = new PollingParametersClient(true);
		
	}
	public static PollingParametersClient getPollingParametersClient()
	{
		return pollParm;
	}
	/**
	 * Changes only the classpath resource that loadProperties falls back to, so it must be called
	 * before startServices to have any effect.
	 */
	public void setPrp(String prpFile){
	 	if(prpFile == null){
			log.error("setPrp passed in null prpFile");
			throw new IllegalArgumentException("prpFile == null");
		}
		this.prpFile = prpFile;
	}
	/**
	 * Fills the modules table. The file comes from a propertiesfile option inside the JAVA_OPTIONS
	 * system property if one is set, otherwise from the classpath resource named by prpFile.
	 */
	private void loadProperties(){	    
	    String optionsStr = null;
	    String propertiesfile = null;
	    String javaoptionsvar = "JAVA_OPTIONS";
	    
	    try {
			// The property is a list of key=value pairs separated by semicolons. For example,
			// "a=1;propertiesfile=/tmp/m.prp" sets propertiesfile to /tmp/m.prp. A pair that does
			// not split into exactly two tokens on '=' is skipped, and a later propertiesfile
			// overrides an earlier one.
			optionsStr = System.getProperty(javaoptionsvar);
				if(optionsStr != null){
				    StringTokenizer st =
					new StringTokenizer(optionsStr, ";", false);
				
				    //for each option prefix in optionsStr
				    while (st.hasMoreElements()) {
						String tmpstr = (String) st.nextElement();
						StringTokenizer sst = new StringTokenizer(tmpstr, "=", false);
						if (sst.countTokens() == 2)
					    {
					    	String key = (String) sst.nextElement();
						    String value = (String) sst.nextElement();
						    if(log.isDebugEnabled()){
							log.debug("key=" + key+" value="+value);
						    }
						    // Use properties file
						    // if set
						    if (key.equalsIgnoreCase("propertiesfile")){
						    	propertiesfile =value;
						    }
							 	
						}
				   	}
				}
    } catch (Throwable t) {
			log.warn("Caught Exception checking LOGGIN_OPTION system property. Ignoring.");
	    }
	    /* daemon reads the rest of the configation info from the prp file */
	    Properties p = new Properties();
	    InputStream in = null;
	    try{
		    // A missing classpath resource makes getResourceAsStream return null, and load then
		    // throws. That is caught and logged, leaving p empty so no modules are loaded.
		    if (propertiesfile != null) {
				p.load(in = new FileInputStream(propertiesfile));
		    }
	    else {
			p.load(in = this.getClass().getResourceAsStream(this.prpFile));
	    		}
	    }catch(Exception e){
		log.error("Error reading server prp file:"+e, e);
	    } finally {
		try { if (in != null) in.close(); } catch (IOException e) { }
	    }
	    // Each key is a fully qualified module class name, and its value is that module's own
	    // properties file name. An empty value is turned into null.
	    Enumeration en = p.propertyNames();
	    ServerModuleInterface m = null;
	    ModuleInfo info = null;
	    for(;en.hasMoreElements();){
		String className;
		try{
			className = (String)en.nextElement();
		}catch(NoSuchElementException e){
		    log.error("Error reading elements of server prpfile:"+e, e);
		    break;
		}
		String md = p.getProperty(className);
		if(md.length() == 0){
		    md = null;
		}
		try{
			// The class is created through its public no-argument constructor. A load failure is
			// logged and skips only that module.
			m = (ServerModuleInterface)Class.forName(className).newInstance();
			info = new ModuleInfo(this,m,md);
			Class objectclass = m.getClass();
			Constructor constructor = null;
			try{
				//get the default constructor
				constructor = objectclass.getConstructor(null);
			}catch(Exception e){
				log.error("Excpetion trying to get constructor:"+e, e);	
			}
			// the module is keyed by the simple name of its class
			String mn  = constructor.getName();
			StringTokenizer st = new StringTokenizer(mn,".",false);
			String moduleName=null;
			while (st.hasMoreTokens())
			    moduleName = st.nextToken();
			modules.put(moduleName,info);
			
		}catch(InstantiationException e){
		    log.error("Exception trying to load server module:"+e, e);
		    continue;
		}catch(IllegalAccessException e){
		    log.error("Exception trying to load server module:"+e, e);
		    continue;
		}catch(ClassNotFoundException e){
		    log.error("Exception trying to load server module:"+e, e);
		    continue;
		}
		
	    }//for(;;)
	}//loadprps
	public void startServices(){
		loadProperties();
	    // Per-module switch file whose keys are module simple names. A value of Off (any case)
	    // keeps that module from starting, while any other value or no entry starts it. If the
	    // file cannot be read, userPref is reset to null and every module starts.
	    File userprf = new File("/usr/OV/conf/SnmpServer.conf");
		Properties userPref = null;
		if(userprf.exists()){
		    userPref = new Properties();
		    FileInputStream fs = null;
		    try{
			userPref.load(fs=new FileInputStream(userprf));
						if(log.isDebugEnabled()){
				log.debug("userPref="+userPref);
			}
		    }catch(Exception e){
			log.error("Caught "+e+"trying to readin SnmpServer.conf");
			userPref = null;
		    } finally {
			try { if (fs != null) fs.close(); } catch (IOException e) { }
		    }
	
		}
	Enumeration en = modules.keys();
		for(;en.hasMoreElements();){
	    String moduleName = (String)en.nextElement();
	    boolean turnOff = false;
	    
	    if(userPref != null){
			//see if user has set status of this module to off
			String prefs = userPref.getProperty(moduleName);
			if(log.isDebugEnabled()){
			    log.debug("userPrefernce ="+prefs);
			}
			if(prefs != null){
			    if(prefs.equalsIgnoreCase("Off"))
				turnOff = true;
				}
	    }
	    if(turnOff == false)
		startOneService(moduleName);
	}
	}
	/**
	 * Callers pass names taken from the modules table. The module first gets its own properties
	 * file and the registry port. Only if startService returns normally is the module run as a
	 * Runnable on a thread named after it.
	 */
	private void startOneService(String module){
	    	ModuleInfo mod = (ModuleInfo)modules.get(module);
			ServerModuleInterface smi = mod.smi;
			if(smi == null){
			    log.error("Module "+module+" is not loaded. Skipping");
			    return;
			}
			try{
			    smi.startService(mod.prpFile,RMIRegPort);
			}catch(Exception e){
			    log.error("caught error starting service "+smi.toString()+":"+e, e);
			    return;
			}
			//run it in its own thread
			Thread t = new Thread(smi);
			t.setName(module);
			t.start();
			if(log.isDebugEnabled()){
			    log.debug("Registering serviceName="+module+"with SnmpServer");
			}
		
	}
	/**
	 * The entry is removed even when stopService throws. After that the module no longer appears
	 * in listServices and startService rejects it as not loaded.
	 */
	private void stopOneService(String moduleName, ServerModuleInterface smi){
		try{
			smi.stopService();	
		}catch(Exception e){
			    log.error("caught error stoping service "+smi.toString()+":"+e, e);
				}
			
		modules.remove(moduleName);
	}
	private void forceOneRefresh(ServerModuleInterface smi,String filename){
		try{
			smi.updateProperties(filename);	
		}catch(Exception e){
			    log.error("caught error updating properties file for service "+smi.toString()+":"+e, e);
		}
	}
	/**
	 * Local stop by name. An unknown name raises NoSuchElementException rather than failing
	 * silently.
	 */
	public void stopModule(String moduleName){
	 	if(moduleName == null){
			log.error("module Name is null");

			throw new IllegalArgumentException("module Name is null");
		}
		ModuleInfo mod = (ModuleInfo)modules.get(moduleName);
		if(mod != null){
			if(log.isDebugEnabled()){
			    log.debug("Found a match");
			}
			
			stopOneService(moduleName, mod.smi);			
			System.gc();		
		}else{
			//throw an exception saying module not currently running
			log.error("module "+moduleName+" isn't currently running");

			throw new NoSuchElementException("module "+moduleName+" isn't currently running");
		}
	}
	/**
	 * A null filename reuses the module's stored properties file. A non-null one replaces the
	 * stored file, so later refreshes and starts use it too, and then the module is told to
	 * reload.
	 */
	public void refresh(String moduleName, String filename){
			if(log.isDebugEnabled()){
			    log.debug("In refresh modname="+moduleName);
			}
	 	if(moduleName == null){
		log.error("module Name is null");

			throw new IllegalArgumentException("module Name is null");
		}
		ModuleInfo mod = (ModuleInfo)modules.get(moduleName);
		if(mod != null){
			if(filename == null){
				filename = mod.prpFile;
			}else{
				//replace
				mod.prpFile = filename;
				modules.remove(moduleName);
				modules.put(moduleName,mod);
			}
			if(log.isDebugEnabled()){
			    log.debug("found a match!");
			}
			forceOneRefresh(mod.smi,filename);
		}else{
			//throw an exception saying module not currently running
			log.error("module "+moduleName+" isn't currently running");

			throw new NoSuchElementException("module "+moduleName+" isn't currently running");
		}
	}
	/**
	 * Wraps stopModule for remote callers, turning any Throwable into a RemoteException that keeps
	 * the original as its cause.
	 */
	public void stopService(String serviceName) throws RemoteException{
		try{
			stopModule(serviceName);
		}catch(Throwable e){
		    	log.error("RMI interface throwing:"+e, e);

				throw new RemoteException("",e);	
		}
		
	}
	public void startService(String serviceName) throws RemoteException{
	    ModuleInfo m = null;
		if(serviceName == null)	
			throw new RemoteException("serviceName cannot ==null");
		m = (ModuleInfo)modules.get(serviceName);
		if(m == null){
		    log.error("Service "+serviceName+
			    "not currently loaded. Cannot start.");
		    
		    throw new RemoteException("Service "+serviceName+
					      "not currently loaded. Cannot start.");
		}
		try{
			// only start a module that is stopped
			if(m.smi.getStatus().getStatus() == ServerModuleStatus.STOPPED){
				startOneService(serviceName);
			}
		}catch(Throwable e){
				    log.error("RMI interface throwing:"+e, e);
				
				throw new RemoteException("",e);	
		}
	}
	/**
	 * Returns the module's current status object to the remote caller. An unknown or null name
	 * becomes a RemoteException.
	 */
	public ServerModuleStatus getStatus(String serviceName)
									throws RemoteException{
		if(serviceName == null){
			log.error("ServiceName cannot be null.");
			throw new RemoteException("ServiceName cannot be null.");
		}
		ModuleInfo m = null;
		ServerModuleStatus sms = null;
		m = (ModuleInfo)modules.get(serviceName);
		if(m == null){
		    log.error("Service "+serviceName+
			    "not currently loaded. Cannot start.");
			throw new RemoteException("Service "+serviceName+
					      "not currently loaded. Cannot start.");
		}
		try{
			sms = m.smi.getStatus();
			if(log.isDebugEnabled()){
			    log.debug("m="+m+"\nsms="+sms.toDisplayString());
			}
		}catch(Throwable e){
		    	log.error("RMI interface throwing:"+e, e);
			
			throw new RemoteException("",e);	
		}
		return sms;	
	}
	/**
	 * Remote refresh always passes null, so the module reloads its currently stored properties
	 * file.
	 */
	public void refreshService(String serviceName) throws RemoteException{
		try{
			refresh(serviceName,null);
		}catch(Throwable e){
		    	log.error("RMI interface throwing:"+e, e);
			throw new RemoteException("",e);	
		}	
	}
	/**
	 * Copies the table's keys into a new Vector. The order follows Hashtable enumeration and is
	 * not fixed.
	 */
	public Vector listServices()throws RemoteException{
		Vector v = new Vector();
		Enumeration en = modules.keys();
		for(;en.hasMoreElements();){
			v.add(en.nextElement());
		}
	    return v;
	}

	public void usage(){
	    System.out.println("Usage:");
	    System.out.println(" java -jar snmpserver.jar [ <options> ...]");	
	    System.out.println("Options:");
	    System.out.println("    -help                       - show this list");
	    System.out.println("    --trace                     - turns on detailed debugging");
	    System.out.println("    --logconfig <logconfigfile> - use specified logconfigfile for logging options");		
	}
	
	public  void processArgs(String args[])
	{
		int i;
		for(i = 0; i < args.length; i++)
		{
			args[i].trim();
			// Options are compared case-insensitively with each argument as given.
			if(args[i].equalsIgnoreCase("-help") || args[i].equalsIgnoreCase("-?")){
			    usage();
			    System.exit(0);
			} else if (args[i].equalsIgnoreCase("--trace")) {
			    traceDebug = true;
			} else if (args[i].equalsIgnoreCase("--logconfig")) {
			    // --logconfig takes the next argument as the file and skips past it. If it comes
			    // last, the option is logged and ignored.
			    if (i+1 < args.length) {
				logConfigFile = args[i+1];
				i++;
			    } else {
				log.info("No logconfig file specified. Continuing.");
			    }
			} else {
			    log.info("Ignoring illegal option:"+args[i]);
			}
			
		}
	}
	    public static void main(String args[]){	

		// Default logging is set up before argument parsing, so errors reported while parsing are
		// written to the log.
		DefaultConfigurator.configure(true,"/usr/OV/log/SnmpServer.log");

		SnmpServer svr = null;
		
		try {
		    svr = new SnmpServer();
		} catch (java.rmi.RemoteException e) {
		    log.error("Exception starting snmpserver Exiting...:"+e, e);
		    System.exit(1);
		}
		svr.processArgs(args);
	
		// A --logconfig file takes precedence over --trace. If it cannot be opened or loaded, the
		// default setup from above stays in force.
		if (svr.logConfigFile != null) {
			Properties properties = null;
		    
			try {
			    FileInputStream fis = new FileInputStream(svr.logConfigFile);				
				
			    try {
				properties = new Properties();
				properties.load(fis);
	    		DefaultConfigurator.configure(properties, true);
			    } catch(Throwable t) {
				log.error("Caught Exception trying to load logging configuration file "+svr.logConfigFile+" :"+t);
				log.error("Using default logging configuration");
			    } finally {
				fis.close();
			    }
			} catch(Throwable t) {
			    log.error("Caught Exception trying to open logging configuration file "+svr.logConfigFile+" :"+t);
			    log.error("Using default logging configuration");
			}
		    }else {
			if (svr.traceDebug){
			    DefaultConfigurator.configure(true,null,true);				    
			}
		    }

		// init must come before startServices because it creates the modules table the services
		// are loaded into.
		svr.init();
		
		svr.startServices();
		
		// main returns here. The module threads it started inherit non-daemon status and keep the
		// process running.
		log.info("waiting for clients");
		
	    }	
}
