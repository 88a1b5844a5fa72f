/*
 * Tests HTTPHelper against a JDK HTTP server that runs in the test process on a free loopback
 * port. It covers GET and POST, listener events, cookies, reading content by MIME type, the serial
 * filter, Basic sign-in from the default Authenticator and query-string encoding. The test class
 * is itself the listener and records each event as a string in events, which the tests compare
 * with the order they expect. The listener list and the default Authenticator are static, so stop
 * removes both after each test to keep the tests apart.
 */
package com.syrerio.netview.http;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectOutputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class HTTPHelperTest implements HTTPListener {

    private HttpServer server;
    private String base;
    private Vector events = new Vector();

    @Before
    public void start() throws IOException {
	// Port 0 lets the system pick a free port, and base is built from the port the server actually
	// bound.
	server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
	// answers with the method, the Authorization and Cookie headers and the body it got
	server.createContext("/echo", new HttpHandler() {
		public void handle(HttpExchange ex) throws IOException {
		    String text = ex.getRequestMethod()+" auth="+ex.getRequestHeaders().getFirst("Authorization")
			+" cookie="+ex.getRequestHeaders().getFirst("Cookie")
			+" body="+new String(ex.getRequestBody().readAllBytes());
		    // When the URL has a query, it is used as the Set-Cookie value, so a test can choose
		    // the cookie; otherwise the server sets session=s1.
		    String cookie = ex.getRequestURI().getQuery();
		    ex.getResponseHeaders().add("Set-Cookie", null != cookie ? cookie : "session=s1; Path=/");
		    reply(ex, "text/plain; charset=UTF-8", text.getBytes("UTF-8"));
		}
	    });
	server.createContext("/object", new HttpHandler() {
		public void handle(HttpExchange ex) throws IOException {
		    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		    ObjectOutputStream out = new ObjectOutputStream(bytes);
		    // A path ending in /file sends a java.io.File, whose package is outside those that
		    // SERIAL_FILTER allows, so reading it back must fail; other paths send an empty
		    // Vector.
		    out.writeObject(ex.getRequestURI().getPath().endsWith("/file") ? (Object)new File("x") : new Vector());
		    out.close();
		    // The query gives the Content-Type, so this one handler can serve each MIME type under
		    // test.
		    reply(ex, ex.getRequestURI().getQuery(), bytes.toByteArray());
		}
	    });
	server.start();
	base = "http://127.0.0.1:"+server.getAddress().getPort();
	HTTPHelper.addListener(this);
    }

    private static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
	ex.getResponseHeaders().add("Content-Type", type);
	ex.sendResponseHeaders(200, body.length);
	ex.getResponseBody().write(body);
	ex.close();
    }

    @After
    public void stop() {
	HTTPHelper.removeListener(this);
	// Clears the Authenticator that the sign-in test sets, so later tests send no Authorization
	// header.
	Authenticator.setDefault(null);
	server.stop(0);
    }

    public void beforeConnect(HTTPEvent e) {
	events.add("before "+e.getPath());
    }

    public void afterConnect(HTTPEvent e) {
	events.add("after "+e.getPath()+" "+e.getResponseCode());
    }

    public void connectError(HTTPEvent e) {
	events.add("error "+e.getPath()+" "+e.getException().getClass().getSimpleName());
    }

    @Test
    public void getAndPostReachTheServerAndListenersSeeThem() throws IOException {
	HTTPHelper get = new HTTPHelper(base+"/echo");
	assertEquals(200, get.doGet());
	assertEquals("GET auth=null cookie=null body=", get.getContent());
	HTTPHelper post = new HTTPHelper(base+"/echo");
	assertEquals(200, post.doPost("a=1"));
	assertEquals("POST auth=null cookie=null body=a=1", post.getContent());
	// Each request should give one before event and one after event, in that order, naming the
	// path without the host and port.
	assertEquals("[before /echo, after /echo 200, before /echo, after /echo 200]", events.toString());
    }

    @Test
    public void aClosedPortGivesAConnectError() throws IOException {
	// Binding and then closing a socket yields a port that no one is listening on, so the connect
	// fails.
	ServerSocket socket = new ServerSocket(0);
	int port = socket.getLocalPort();
	socket.close();
	try {
	    new HTTPHelper("http://127.0.0.1:"+port+"/closed").doGet();
	    fail("connected to a closed port");
	} catch (IOException e) {
	}
	// No after event is expected, only an error event carrying the simple class name of the
	// exception.
	assertEquals("[before /closed, error /closed ConnectException]", events.toString());
    }

    @Test
    public void cookiesAreSentBackOnlyWhenOn() throws IOException {
	HTTPHelper off = new HTTPHelper(base+"/echo");
	off.doGet();
	// The second request would carry the cookie from the first if cookies were sent back.
	off.doGet();
	assertTrue(((String)off.getContent()).contains("cookie=null"));
	HTTPHelper on = new HTTPHelper(base+"/echo");
	on.setUseCookies(true);
	on.doGet();
	on.doGet();
	// The trailing space in the match shows that the session cookie is the whole Cookie header
	// before " body=".
	assertTrue(((String)on.getContent()).contains("cookie=session=s1 "));
	HTTPHelper theme = new HTTPHelper(base+"/echo?theme=dark");
	theme.setUseCookies(true);
	theme.doGet();
	// on and theme are separate helpers, yet on is expected to send theme's cookie as well, with
	// theme=dark listed before session=s1.
	on.doGet();
	assertTrue(((String)on.getContent()).contains("cookie=theme=dark; session=s1 "));
    }

    @Test(timeout = 10000)
    public void aResponseWithoutHeaderFieldsEndsWithCookiesOn() throws Exception {
	// A raw socket stands in for the server and answers with a status line and no header fields,
	// to check that a request with cookies on still ends; the timeout catches a hang.
	final ServerSocket socket = new ServerSocket(0);
	new Thread() {
	    public void run() {
		try {
		    Socket s = socket.accept();
		    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
		    // Reads the request headers up to the empty line that ends them before answering.
		    while (in.readLine().length() > 0)
			;
		    s.getOutputStream().write("HTTP/1.0 200 OK\r\n\r\nbare".getBytes());
		    s.close();
		} catch (IOException e) {
		}
	    }
	}.start();
	HTTPHelper helper = new HTTPHelper("http://127.0.0.1:"+socket.getLocalPort()+"/bare");
	helper.setUseCookies(true);
	assertEquals(200, helper.doGet());
	socket.close();
    }

    @Test
    public void contentIsReadByItsType() throws IOException {
	HTTPHelper object = new HTTPHelper(base+"/object?application/x-java-serialized-object");
	object.doGet();
	assertEquals(new Vector(), object.getContent());
	HTTPHelper html = new HTTPHelper(base+"/object?text/html");
	html.doGet();
	// text/html has no handler in DefaultContentHandlerFactory, and the test expects null content
	// for it.
	assertNull(html.getContent());
	HTTPHelper file = new HTTPHelper(base+"/object/file?application/x-java-serialized-object");
	file.doGet();
	try {
	    file.getContent();
	    fail("a File was read back");
	} catch (InvalidClassException e) {
	}
	// A fresh request gives getSerialObjectContent a response of its own, which must be rejected
	// by the same filter.
	file.doGet();
	try {
	    file.getSerialObjectContent();
	    fail("a File was read back");
	} catch (InvalidClassException e) {
	}
    }

    @Test
    public void theDefaultAuthenticatorSignsRequestsIn() throws IOException {
	Authenticator.setDefault(new Authenticator() {
		protected PasswordAuthentication getPasswordAuthentication() {
		    return new PasswordAuthentication("admin", "pw".toCharArray());
		}
	    });
	HTTPHelper get = new HTTPHelper(base+"/echo");
	get.doGet();
	// Expects a Basic header built from the authenticator's user and password, in the form
	// AuthenticatorHelper builds; the trailing space shows that nothing follows it.
	assertTrue(((String)get.getContent()).contains("auth=Basic YWRtaW46cHc= "));
    }

    @Test
    public void toQueryStringEncodesNamesAndValues() throws IOException {
	HTTPHelper helper = new HTTPHelper(base+"/echo");
	Properties p = new Properties();
	// Empty properties give an empty string with no question mark; otherwise names and values are
	// form-encoded, so a space becomes + and & becomes %26.
	assertEquals("", helper.toQueryString(p));
	p.setProperty("host name", "a&b");
	assertEquals("?host+name=a%26b", helper.toQueryString(p));
    }
}
