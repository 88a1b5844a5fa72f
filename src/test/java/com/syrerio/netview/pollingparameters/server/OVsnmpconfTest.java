/*
 * Checks OVsnmpconf lookups of per-host polling parameters: listed hosts found by name or address,
 * defaults for unlisted hosts, and null for a blank name. Further tests check that finalizing one
 * instance leaves others working, and that two instances queried from separate threads never swap
 * results.
 */
package com.syrerio.netview.pollingparameters.server;

import static org.junit.Assert.*;

import com.syrerio.netview.pollingparameters.PollingParameters;

import java.util.Vector;

import org.junit.Test;

public class OVsnmpconfTest {

    @Test
    public void parametersComeFromThePollersDatabase() {
	OVsnmpconf db = new OVsnmpconf();
	assertTrue("utiljni was not loaded", db.isLocal());
	// The name matches regardless of case, yet toString shows it as asked, with the blank IP
	// echoed too.
	PollingParameters listed = db.getParameters("ROUTER1.example.com", " ");
	assertEquals("PollingParamters[hostName=ROUTER1.example.com IP=  ReadCommunityName=router1ro"
		     +" WriteCommunityName=router1rw timeout=5 retry=3 pollInterval=300]", listed.toString());
	assertEquals("switch2ro", db.getParameters("switch2.example.com", "192.0.2.20").getReadCommName());
	assertEquals("switch2ro", db.getParameters(null, "192.0.2.20").getReadCommName());
	PollingParameters unlisted = db.getParameters("other.example.com", "");
	assertEquals("public", unlisted.getReadCommName());
	assertEquals(600, unlisted.getPollInterval());
	// A blank host name with an empty or null address finds nothing and yields null rather than
	// defaults.
	assertNull(db.getParameters(" ", ""));
	assertNull(db.getParameters(" ", null));
    }

    @Test
    public void anInstanceGoneLeavesTheDatabaseToTheOthers() {
	OVsnmpconf db = new OVsnmpconf();
	new OVsnmpconf();
	// These calls let the second, unreferenced instance be finalized before db looks up again, and
	// clearCache makes that lookup reach the database.
	System.gc();
	System.runFinalization();
	db.clearCache();
	assertEquals("router1rw", db.getParameters("router1.example.com", "").getWriteCommName());
    }

    @Test
    public void twoInstancesLookingUpAtOnceKeepTheirHostsApart() throws Exception {
	final OVsnmpconf other = new OVsnmpconf();
	final Vector mixed = new Vector();
	Thread t = new Thread() {
		public void run() {
		    for (int i = 0; i < 2000; i++) {
			PollingParameters p = other.getParameters("host"+i+".example.com", "");
			if (!"public".equals(p.getWriteCommName()))
			    mixed.add(p);
		    }
		}
	    };
	t.start();
	OVsnmpconf db = new OVsnmpconf();
	for (int i = 0; i < 2000; i++) {
	    PollingParameters p = db.getParameters("router1.example.com", "10.0.0."+i);
	    if (!"router1rw".equals(p.getWriteCommName()))
		mixed.add(p);
	}
	t.join();
	assertEquals("[]", mixed.toString());
    }
}
