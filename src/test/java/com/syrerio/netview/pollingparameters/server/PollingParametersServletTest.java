/*
 * Runs the netview web application in an embedded Jetty server and checks the pollingparameters
 * servlet over HTTP. start binds a free port and signs users in from the users file. It also
 * installs a JVM-wide Authenticator that answers with the static user field, which get sets before
 * each request, so requests must not overlap. Tests check a serialized PollingParameters reply and
 * the status codes for scope, missing sign-in and empty names.
 */
package com.syrerio.netview.pollingparameters.server;

import static org.junit.Assert.*;

import com.syrerio.netview.http.HTTPHelper;
import com.syrerio.netview.pollingparameters.PollingParameters;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class PollingParametersServletTest {

    private static Server server;
    private static String base;
    private static String user;

    @BeforeClass
    public static void start() throws Exception {
	server = new Server(0);
	WebAppContext webapp = new WebAppContext("src/main/webapp", "/netview");
	webapp.getSecurityHandler().setLoginService(new HashLoginService("netview", "stubs/jetty/users.properties"));
	server.setHandler(webapp);
	server.start();
	base = "http://127.0.0.1:"+((ServerConnector)server.getConnectors()[0]).getLocalPort()+"/netview/pollingparameters";
	Authenticator.setDefault(new Authenticator() {
		protected PasswordAuthentication getPasswordAuthentication() {
		    // The password is the user name plus "-secret", e.g. admin signs in with admin-secret;
		    // a null user gives no credentials, so the request ends in 401.
		    return user == null ? null : new PasswordAuthentication(user, (user+"-secret").toCharArray());
		}
	    });
    }

    @AfterClass
    public static void stop() throws Exception {
	// Clears the default Authenticator so later tests in the same JVM aren't sent these
	// credentials.
	Authenticator.setDefault(null);
	server.stop();
    }

    private static HTTPHelper get(String who, String query) throws Exception {
	user = who;
	HTTPHelper helper = new HTTPHelper(base+query);
	helper.doGet();
	return helper;
    }

    @Test
    public void aSignedInUserGetsTheParametersOfAHost() throws Exception {
	HTTPHelper helper = get("admin", "?hostname=router1.example.com");
	assertEquals(200, helper.getResponseCode());
	PollingParameters p = (PollingParameters)helper.getSerialObjectContent();
	assertEquals("router1ro", p.getReadCommName());
	assertEquals(300, p.getPollInterval());
    }

    @Test
    public void scopeSignInAndEmptyNamesAreEnforced() throws Exception {
	assertEquals(204, get("operator", "?hostname=other.example.com").getResponseCode());
	assertEquals(200, get("operator", "?hostname=ROUTER1.example.com&ipaddr=192.0.2.10").getResponseCode());
	assertEquals(401, get(null, "?hostname=router1.example.com").getResponseCode());
	assertEquals(500, get("admin", "?hostname=&ipaddr=").getResponseCode());
    }
}
