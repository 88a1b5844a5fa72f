package com.syrerio.netview.pollingparameters.server;

import static org.junit.Assert.*;

import com.syrerio.netview.pollingparameters.PollingParameters;

import org.junit.Test;

public class OVsnmpconfTest {

    @Test
    public void parametersComeFromThePollersDatabase() {
	OVsnmpconf db = new OVsnmpconf();
	assertTrue("utiljni was not loaded", db.isLocal());
	PollingParameters listed = db.getParameters("ROUTER1.example.com", " ");
	assertEquals("PollingParamters[hostName=ROUTER1.example.com IP=  ReadCommunityName=router1ro"
		     +" WriteCommunityName=router1rw timeout=5 retry=3 pollInterval=300]", listed.toString());
	assertEquals("switch2ro", db.getParameters("switch2.example.com", "192.0.2.20").getReadCommName());
	PollingParameters unlisted = db.getParameters("other.example.com", "");
	assertEquals("public", unlisted.getReadCommName());
	assertEquals(600, unlisted.getPollInterval());
	assertNull(db.getParameters(" ", ""));
    }
}
