package com.syrerio.netview.pollingparameters.server;

import com.syrerio.netview.logging2.DefaultConfigurator;
import com.syrerio.netview.pollingparameters.PollingParameters;

import java.util.Hashtable;

import org.apache.log4j.Category;

/**
 * Encapsulates access to management server's pollers' database through
 * the native utiljni library. If the library cannot be loaded, default
 * parameters are handed out (pass through mode).
 *
 */

public class  OVsnmpconf {

    static final Category log=Category.getInstance(OVsnmpconf.class.getName());

    private static final String libraryName="utiljni";
    /**
     * These statics are shared by every instance; initialize runs its setup once, and again
     * after the last instance has closed the database.
     */
    private static boolean  isInitialized=false;
    private static boolean  defaultPassThroughMode=false;
    private static  Hashtable cache;
    /** the instances not yet finalized; the last one closes the database */
    private static int instances=0;

    /**
     * Indicate whether passthrough mode is on
     * @return returns whether passing through
     */
    public boolean isLocal(){
        return !defaultPassThroughMode;
    }

    /**
     * perform one time initialization for all the objects of this clas.
     * this is the static attruibute, once set, all of the objects will share it
     * If this initialization is done with more than one thread, it should
     * be synchronized
     */
    private synchronized void initialize(){
        if ( isInitialized ) return;

        // load up our jni library

        try {
            System.loadLibrary( libraryName );
        } catch ( SecurityException se ){
            log.warn("Switching to defaultPass through mode Exception e:"+se);
            defaultPassThroughMode=true;

        } catch ( UnsatisfiedLinkError ule){
            log.error("Switching to defaultPass through mode Error loading myovsnmp.dll :"+ule);
            defaultPassThroughMode=true;
        }
        // The cache is replaced only here, before isInitialized is set, so callers reach it only
        // after initialization has finished.
        cache=new Hashtable();
        if (defaultPassThroughMode){
            PollingParameters p=new PollingParameters();
            p.setReadCommunityName("public");
            p.setWriteCommunityName("public");
            // In passthrough mode this entry is the template for every answer; getParameters
            // clones it, so callers can never change it.
            cache.put("DEFAULT",p);

        } else {
            int rc=init();
            // A failed native init is only logged; later lookups still go through the native
            // calls.
            if ( rc != 0 ) {
                 log.error("Return code from ovsnmpconf initialization="+rc);
            }
        }
        isInitialized=true;
        if ( log.isDebugEnabled()) log.debug("initialize() passthroumode="+defaultPassThroughMode);
    }

    /**
     * Constructor
     */
    public OVsnmpconf(){
        try {
            synchronized ( OVsnmpconf.class ){
                instances++;
                initialize();
            }
        } catch (Exception e) {
             log.error("Caught Exception calling init() :"+e,e);
        }
    }

    /**
     * finalize
     */
    public void finalize(){
        // call close on the native method when no other instance uses the database
        synchronized ( OVsnmpconf.class ){
            if ( --instances == 0 && !defaultPassThroughMode ) {
                close();
                isInitialized=false;
            }
        }
    }

    /**
     * Fetches a datum from the database.
     * @return null if both host name and IP address are empty.
     */
    public  PollingParameters getParameters(String hostname, String IPaddr ) {

        System.out.println("hostname="+hostname+" ipAddr="+IPaddr);
        // nothing to look up if host and address are both empty or null

        if (  ( hostname == null || hostname.trim().length() == 0 ) &&
                       ( IPaddr == null || IPaddr.trim().length() == 0 ) ) return null;

        // passthrough mode: hand out a copy of the default parameters
        if ( defaultPassThroughMode ) {
            if ( log.isDebugEnabled() ) log.debug("In getParameters defaultPassThroughMode is set");
            PollingParameters defaultCopy=(PollingParameters)(((PollingParameters)cache.get("DEFAULT")).clone());
            defaultCopy.setHostName(hostname);
            defaultCopy.setIpAddress(IPaddr);
            return defaultCopy;
        }
        // check if we have already found the answer in our cache
        // this cache can be cleared

        String key=new String(hostname+IPaddr);

        PollingParameters returnValue=(PollingParameters)cache.get(key);
        if ( log.isDebugEnabled() ) log.debug("key="+key+"returnValue="+returnValue);
        // A cached object is handed out without a copy; whatever a caller does to it is seen by
        // later lookups.
        if ( returnValue != null) return returnValue;
        // cache miss,

        PollingParameters location =new PollingParameters(hostname,IPaddr);
        String readComm=null;
        String writeComm=null;
        int timeout=-1;
        int retry=1;
        int pollInterval=-1;
        if ( log.isDebugEnabled() ) log.debug("passing hostname="+hostname+"ipAddr="+IPaddr);
        // synchronize access to the native calls, whose state all instances share
        synchronized ( OVsnmpconf.class ){
            readComm=getCommunityName( hostname,IPaddr );
            writeComm=getWriteCommName();
            timeout=getTimeout();
            retry=getRetry();
            pollInterval=getPollInterval();
            doneWithObject();
        }
        if ( log.isDebugEnabled() ) log.debug("native call returned: "+readComm);
        location.setReadCommunityName(readComm);
        location.setWriteCommunityName(writeComm);
        location.setTimeout(timeout);
        location.setRetry(retry);
        location.setPollInterval(pollInterval);
        // set the cache to have the result
        cache.put(key,location);
        return location;
    }

    /**
     * set parameters 
     */
    public void setParameters(PollingParameters s){

    }

    /**
     * clear the cache
     */
    public void clearCache(){
        cache.clear();
    }

    // start of native methods
    /**
     * Look up the read community name for a host; the getters below
     * return the rest of that lookup until doneWithObject() is called.
     */
    public native synchronized  String getCommunityName(String hostname,String IPAddr);
    public native synchronized  String getWriteCommName();
    public native synchronized int getTimeout();
    public native synchronized int getRetry();
    public native synchronized int getPollInterval();

    public native synchronized void doneWithObject();
    /**
     * Initialize mechanism to access database
     * @return 0 on success
     */
    public native int init();
    /**
     * Stop using the current database
     * @return 0 on success
     */
    public native int close();

    /**
     * Unit test
     */
    public static void main( String args[] ){
        // boot strap the logger:
        DefaultConfigurator.configure(true,null);

        OVsnmpconf h=new OVsnmpconf();
        System.out.println("isLocal()="+h.isLocal());
        // A single space counts as an empty address, so only the host name drives the lookup.
        PollingParameters p=h.getParameters(args[0]," ");
        if (p != null) {
            System.out.println("p="+p);

           p.toXML();
        }


        PollingParameters p2=h.getParameters(args[1]," ");
        if (p2 != null)
            System.out.println("p2="+p2);

    }
}
