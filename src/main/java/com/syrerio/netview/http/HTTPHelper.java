package com.syrerio.netview.http;

import com.syrerio.netview.auth.client.AuthenticatorHelper;
import com.syrerio.netview.net.DefaultContentHandlerFactory;

import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.URLStreamHandler;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

public class HTTPHelper {
    // ----------------------------------------------------------------------
    //  C L A S S   C O N S T A N T S
    // ----------------------------------------------------------------------

    /**
     * A <code>Category</code> to use for logging events.
     */
    static final Category LOG =
	Category.getInstance(HTTPHelper.class.getName());

    /**
     * A <code>Category</code> to use for logging events relating to
     * cookies.
     */
    static final Category COOKIES =
	Category.getInstance(HTTPHelper.class.getName() + ".COOKIES");

    // ----------------------------------------------------------------------
    //  I N S T A N C E   V A R I A B L E S
    // ----------------------------------------------------------------------

    private HttpURLConnection conn = null;
    private URL url = null;

    private ContentHandlerFactory contentHandlerFactory = null;

    // ----------------------------------------------------------------------
    //  A T T R I B U T E S
    // ----------------------------------------------------------------------

    /**
     * The default protocol to use ("http").
     */
    public static final String DEFAULT_PROTOCOL = "http";

    /**
     * The default protocol to use.
     */
    private static String defaultProtocol = DEFAULT_PROTOCOL;

    /**
     * The protocol for the URL.
     */
    private String protocol = null;

    /**
     * The host for the URL.
     */
    private String host = null;

    /**
     * The port for the URL.
     */
    private int port = 0;

    /**
     * The file for the URL.
     */
    private String file = null;

    /**
     * The path for the URL.
     */
    private String path = null;

    /**
     * A <code>Map</code> of cookie header fields indexed by host.
     */
    private static Hashtable cookies = new Hashtable(7);

    /**
     * The <code>Vector</code> of listeners for send events to.
     */
    private static Vector listeners = new Vector(1);

    /**
     * Shared by all instances and only advanced through the synchronized nextConnectionId, so IDs
     * stay unique across threads and start at 1.
     */
    private static long connId = 0;

    /**
     * Default to {@link #useCookies} being <code>false</code>.
     */
    private static boolean defaultUseCookies = false;

    /**
     * Copied from the class default at construction; changing the default later does not affect
     * existing instances.
     */
    private boolean useCookies = getDefaultUseCookies();

    // ----------------------------------------------------------------------
    //  P U B L I C   C O N S T R U C T O R S
    // ----------------------------------------------------------------------

    /**
     * Constructs a <code>HTTPHelper</code> with the supplied
     * <code>URL</code>.
     *
     * @param url the <code>URL</code>.
     */
    public HTTPHelper(URL url) {
	super();
	setURL(url);
	setContentHandlerFactory(new DefaultContentHandlerFactory());
    }

    /**
     * Constructs a <code>HTTPHelper</code> with the supplied
     * <code>String</code> URL.
     *
     * @param spec the <code>String</code> URL.
     */
    public HTTPHelper(String spec)
	throws MalformedURLException {
	this(new URL(spec));
    }

    /**
     * Constructs a <code>HTTPHelper</code> with the default protocol
     * and the supplied host, port and file.
     *
     * @param host the URL host.
     * @param port the URL port.
     * @param file the URL file.
     */
    public HTTPHelper(String host, int port, String file)
	throws MalformedURLException {
	this(new URL(getDefaultProtocol(), host, port, file));
    }

    /**
     * Constructs a <code>HTTPHelper</code> with the default protocol
     * and the supplied host, port, file and stream handler.
     *
     * @param host the URL host.
     * @param port the URL port.
     * @param file the URL file.
     * @param handler the URL stream handler.
     */
    public HTTPHelper(String host, int port, String file, URLStreamHandler handler)
	throws MalformedURLException {
	this(new URL(getDefaultProtocol(), host, port, file, handler));
    }

    /**
     * Constructs a <code>HTTPHelper</code> with the default protocol
     * and the supplied host and file.
     *
     * @param host the URL host.
     * @param file the URL file.
     */
    public HTTPHelper(String host, String file)
	throws MalformedURLException {
	this(new URL(getDefaultProtocol(), host, file));
    }

    /**
     * Constructs a <code>HTTPHelper</code> with the supplied base
     * <code>URL</code> and relative URL specification.
     *
     * @param url the base <code>URL</code>.
     * @param relativeSpec the relative URL <code>String</code>
     * specification.
     */
    public HTTPHelper(URL url, String relativeSpec)
	throws MalformedURLException {
	this(new URL(url, relativeSpec));
    }

    /**
     * Constructs a <code>HTTPHelper</code> with the supplied base
     * <code>URL</code>, relative URL specification and stream handler.
     *
     * @param url the base <code>URL</code>.
     * @param relativeSpec the relative URL <code>String</code>
     * specification.
     * @param handler the URL stream handler.
     */
    public HTTPHelper(URL url, String relativeSpec, URLStreamHandler handler)
	throws MalformedURLException {
	this(new URL(url, relativeSpec, handler));
    }


    // ----------------------------------------------------------------------
    //  P U B L I C   I N S T A N C E   M E T H O D S
    // ----------------------------------------------------------------------

    public int doGet()
	throws IOException {
	return doGet(null);
    }

    /**
     * Invokes a GET request to service this service request.
     *
     * @return the request response code.
     * @exception IOException any <code>IOException</code> invoking the
     * request.
     */
    public int doGet(String relativePath)
	throws IOException {
	int responseCode = 0;
	// One ID ties the before-connect event to the after-connect or connect-error event of the same
	// request.
	long currentConnId = nextConnectionId();
	try {
	    fireBeforeConnect(currentConnId);
	    URL url = getURL();
	    // A relative path is resolved against the base URL for this request only; the stored URL
	    // and the path reported to listeners stay unchanged.
	    if (null != relativePath) {
		url = new URL(url, relativePath);
	    }
	    if (LOG.isDebugEnabled()) {
		LOG.debug("GET `" + url.toString() + "'");
	    }

	    conn = (HttpURLConnection)url.openConnection();
	    conn.setUseCaches(false);
	    AuthenticatorHelper.addAuthorizationHeader(conn);
	    setCookies();
	    responseCode = getResponseCode();
	    // Listeners are notified before cookies are saved. Only IOException fires connect-error;
	    // other exceptions pass through with no event.
	    fireAfterConnect(currentConnId, responseCode);
	    saveCookies();

	    if (LOG.isDebugEnabled()) {
		LOG.debug("GET response code `" + responseCode + "'");
	    }

	    return responseCode;
	} catch (IOException e) {
	    fireConnectError(currentConnId, e);
	    throw e;
	}
    }

    public int doPost()
	throws IOException {
	// The cast selects the serializing overload, so the request body is a serialized null
	// reference.
	return doPost((Object) null);
    }

    public int doPost(String body)
	throws IOException {
	int responseCode = 0;
	long currentConnId = nextConnectionId();
	try {
	    fireBeforeConnect(currentConnId);
	    if (LOG.isDebugEnabled()) {
		LOG.debug("POST `" + url.toString() + "'");
	    }
	    // No request method is set. HttpURLConnection switches from GET to POST once
	    // setDoOutput(true) is set and output is written.
	    conn = (HttpURLConnection)url.openConnection();
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);
	    conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
	    AuthenticatorHelper.addAuthorizationHeader(conn);
	    setCookies();

	    DataOutputStream out = new DataOutputStream(conn.getOutputStream());

	    // writeBytes writes only the low eight bits of each char, so the body should already be
	    // ASCII, for example from toEncodedString. A null body throws NullPointerException, which
	    // is not an IOException, so no connect-error event is fired.
	    out.writeBytes(body);

	    out.flush();
	    out.close();

	    responseCode = getResponseCode();
	    fireAfterConnect(currentConnId, responseCode);
	    saveCookies();
	    if (LOG.isDebugEnabled()) {
		LOG.debug("POST response code `" + responseCode + "'");
	    }

	    return responseCode;
	} catch (IOException e) {
	    fireConnectError(currentConnId, e);
	    throw e;
	}
    }

    public int doPost(Object object)
	throws IOException, ProtocolException {
	int responseCode = 0;
	long currentConnId = nextConnectionId();
	try {
	    fireBeforeConnect(currentConnId);

	    if (LOG.isDebugEnabled()) {
		LOG.debug("POST `" + url.toString() + "'");
	    }

	    conn = (HttpURLConnection)url.openConnection();
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);
	    conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
	    conn.setRequestMethod("POST");
	    AuthenticatorHelper.addAuthorizationHeader(conn);
	    setCookies();

	    ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream());

	    out.writeObject(object);

	    out.flush();
	    out.close();

	    responseCode = getResponseCode();
	    fireAfterConnect(currentConnId, responseCode);
	    saveCookies();
	    if (LOG.isDebugEnabled()) {
		LOG.debug("POST response code `" + responseCode + "'");
	    }

	    return responseCode;
	} catch (IOException e) {
	    fireConnectError(currentConnId, e);
	    throw e;
	}
    }

    public int doPost(Object objects[])
	throws IOException, ProtocolException {
	int responseCode = 0;
	long currentConnId = nextConnectionId();
	try {
	    fireBeforeConnect(currentConnId);

	    if (LOG.isDebugEnabled()) {
		LOG.debug("POST `" + url.toString() + "'");
	    }

	    conn = (HttpURLConnection)url.openConnection();
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);
	    conn.setRequestProperty("Content-Type", "application/x-java-serialized-object");
	    conn.setRequestMethod("POST");
	    AuthenticatorHelper.addAuthorizationHeader(conn);
	    setCookies();

	    ObjectOutputStream out = new ObjectOutputStream(conn.getOutputStream());

	    // Objects are written in array order into one stream, and the receiver must read them back
	    // in the same order. An empty array sends only the serialization stream header.
	    for (int i = 0; i < objects.length; i++) {
		out.writeObject(objects[i]);
	    }

	    out.flush();
	    out.close();

	    responseCode = getResponseCode();
	    fireAfterConnect(currentConnId, responseCode);
	    saveCookies();

	    if (LOG.isDebugEnabled()) {
		LOG.debug("POST response code `" + responseCode + "'");
	    }

	    return responseCode;
	} catch (IOException e) {
	    fireConnectError(currentConnId, e);
	    throw e;
	}
    }

    public int doPost(Properties properties)
	throws IOException {
	int responseCode = 0;
	long currentConnId = nextConnectionId();
	try {
	    fireBeforeConnect(currentConnId);
	    if (LOG.isDebugEnabled()) {
		LOG.debug("POST `" + url.toString() + "'");
	    }

	    conn = (HttpURLConnection)url.openConnection();
	    conn.setDoInput(true);
	    conn.setDoOutput(true);
	    conn.setUseCaches(false);
	    conn.setRequestProperty("Content-Type", "text/plain");
	    AuthenticatorHelper.addAuthorizationHeader(conn);
	    setCookies();

	    DataOutputStream out = new DataOutputStream(conn.getOutputStream());

	    // Properties.store writes comment lines before the entries and escapes keys and values in
	    // ISO 8859-1.
	    properties.store(out, "");

	    out.flush();
	    out.close();

	    responseCode = getResponseCode();
	    fireAfterConnect(currentConnId, responseCode);
	    saveCookies();
	    if (LOG.isDebugEnabled()) {
		LOG.debug("POST response code `" + responseCode + "'");
	    }
	    return responseCode;
	} catch (IOException e) {
	    fireConnectError(currentConnId, e);
	    throw e;
	}
    }

    /**
     * Returns any response content from the current connection.
     *
     * @return the content <code>Object</code>.
     * @exception IOException any <code>IOException</code> from
     * retrieving the content.
     */
    public Object getContent()
	throws IOException {
	// conn is the connection from the most recent do* call; before any request it is null and this
	// throws NullPointerException. Returns null when the factory has no handler for the type.
	String type = getMIMETypeFromContentTypeHeader(conn.getContentType());
	ContentHandler contentHandler =
	    getContentHandlerFactory().createContentHandler(type);
	Object o = null;
	if (null != contentHandler) {
	    o = contentHandler.getContent(conn);
	}
	return o;
    }

    public Object getSerialObjectContent()
	throws IOException {
	InputStream in = conn.getInputStream();
	ObjectInputStream objIn = new ObjectInputStream(in);
	// The filter must be installed before readObject so that it applies to every class the stream
	// resolves.
	objIn.setObjectInputFilter(DefaultContentHandlerFactory.SERIAL_FILTER);
	Object object = null;
	try {
	    object = objIn.readObject();
	} catch (ClassNotFoundException e) {
	    LOG.warn("Caught unthrowable exception:" + e);
	    // ClassNotFoundException is rethrown as IOException so that callers handle one exception
	    // type.
	    throw new IOException("Class of the serialized object not found -- `" + e.getMessage() + "'");
	} finally {
	    // Closing the object stream also closes the connection's input stream, so the content can
	    // be read only once.
	    objIn.close();
	}
	return object;
    }

    public InputStream getInputStream()
	throws IOException {
	return conn.getInputStream();
    }

    /**
     * Returns the HTTP response code for the request.
     *
     * @return the response code.
     * @exception IOException any <code>IOException</code> attempting
     * to retrieve the response code.
     */
    public final int getResponseCode()
	throws IOException {
	int responseCode = -1;
	try {
	    responseCode = conn.getResponseCode();
	} catch (FileNotFoundException e) {
	    // the response code will be in the Status-Line in the 0th
	    // element of the header;
	    responseCode = getResponseCodeFromHeaderField0();
	    if (-1 == responseCode) {
		responseCode = 404;
	    }
	}
	return responseCode;
    }

    /**
     * Parses the HTTP response code from the Status-Line in header
     * field 0.
     *
     * @return the response code, or -1 if it could not be parsed.
     */
    private int getResponseCodeFromHeaderField0()
	{
	int responseCode = -1;
	String statusLine = conn.getHeaderField(0);
	LOG.debug("HTTP Status-Line `" + statusLine + "'");
	if (null != statusLine) {
	    try {
		/* See RFC 2616 - 6.1
		 * Status-Line = HTTP-Version SP Status-Code SP Reason-Phrase CRLF
		 * where Status-Code is always a 3 digit integer
		 */
		int first = statusLine.indexOf(' ');
		// Skips any run of spaces after HTTP-Version. With no space at all, indexOf gives -1 and
		// charAt throws, which is caught below and yields -1.
		while (statusLine.charAt(first) == ' ') {
		    first++;
		}
		// Takes exactly three characters. For example, "HTTP/1.1 404 Not Found" gives first = 9
		// and "404". A line that ends too soon throws and yields -1.
		String responseString = statusLine.substring(first, first + 3);
		responseCode = Integer.parseInt(responseString);
	    } catch (Exception e) {
		LOG.error("failed to parse HTTP Status-Line `" + statusLine + "'");
	    }
	}
	return responseCode;
    }

    /**
     * Extracts and unmarshals a MIME type from the content type
     * headers of an HTTP response.
     *
     * @param contentTypeField the content type field.
     * @return the MIME type <code>String</code>.
     */
    public final String getMIMETypeFromContentTypeHeader(String contentTypeField) {
	String contentType = null;
	if (null != contentTypeField) {
	    // The result is always lower case. An optional "content-type:" prefix and leading
	    // whitespace are dropped, and everything from the first ';' is cut off, so "Text/HTML;
	    // charset=UTF-8" gives "text/html".
	    String lowercaseContentTypeField = contentTypeField.toLowerCase();
	    int i = 0;
	    if (lowercaseContentTypeField.startsWith("content-type:")) {
		i = "content-type:".length();
	    }
	    while (i < lowercaseContentTypeField.length()
		   && Character.isWhitespace(lowercaseContentTypeField.charAt(i))) {
		i++;
	    }
	    int semicolon = lowercaseContentTypeField.indexOf(';');
	    if (semicolon > 0) {
		contentType = lowercaseContentTypeField.substring(i, semicolon);
	    } else {
		contentType = lowercaseContentTypeField.substring(i);
	    }
	}
	return contentType;
    }

    /**
     * Returns a <code>String</code> containing the URL parameters of
     * the supplied <code>Properties</code> object, suitable for
     * adding to the file portion of a URL (e.g. "?name=value",
     * "?name1=value2&name2=value2"). Parameter names and values are URL
     * encoded.
     *
     * @param properties the <code>Properties</code>.
     * @return the query parameter <code>String</code>.
     */
    public String toQueryString(Properties properties) {
	return toEncodedString(properties, true);
    }

    /**
     * Returns a <code>String</code> containing the URL parameters of
     * the supplied <code>Properties</code> object. Parameter names and
     * values are URL encoded.
     *
     * @param properties the <code>Properties</code>.
     * @return the query parameter <code>String</code>.
     */
    public String toEncodedString(Properties properties) {
	return toEncodedString(properties, false);
    }

    /**
     * Returns a <code>String</code> containing the URL parameters of
     * the supplied <code>Properties</code> object, with an optional
     * leading question mark (`?'). Parameter names and values are URL
     * encoded.
     *
     * @param properties the <code>Properties</code>.
     * @param leadingQuestionMark whether to prepend a `?'.
     * @return the query parameter <code>String</code>.
     */
    public String toEncodedString(Properties properties, boolean leadingQuestionMark) {
	StringBuffer stringBuffer = new StringBuffer();

	// The '?' is added only when at least one property exists, so an empty query never leaves a
	// dangling '?'.
	if (null != properties) {
	    // propertyNames includes defaults and gives no fixed order. URLEncoder turns spaces into
	    // '+', so {a="x y"} gives "?a=x+y". Null or empty properties give "" with no '?'.
	    Enumeration keys = properties.propertyNames();
	    if (keys.hasMoreElements()) {
		if (leadingQuestionMark) {
		    stringBuffer.append('?');
		}
		String key = (String)(keys.nextElement());
		String value = properties.getProperty(key);
		stringBuffer.append(URLEncoder.encode(key) + '=' + URLEncoder.encode(value));
		while (keys.hasMoreElements()) {
		    key = (String)(keys.nextElement());
		    value = properties.getProperty(key);
		    stringBuffer.append('&' + URLEncoder.encode(key) + '=' + URLEncoder.encode(value));
		}
	    }
	}

	return stringBuffer.toString();
    }

    // ----------------------------------------------------------------------
    //  I N S T A N C E   M E T H O D S
    // ----------------------------------------------------------------------

    /**
     * Returns the service <code>URL</code>.
     *
     * @return the service URL.
     */
    URL getURL () {
	return url;
    }

    /**
     * Sets the service <code>URL</code>.
     *
     * @param url the service <code>URL</code>.
     */
    private void setURL(URL url) {
	this.url = url;
	// Path and file both take getFile(), which includes any query string. The port is -1 when the
	// URL names none. A null URL throws NullPointerException here.
	setProtocol(url.getProtocol());
	setHost(url.getHost());
	setPort(url.getPort());
	setPath(url.getFile());
	setFile(url.getFile());
    }

    /**
     * Returns the current {@link ContentHandlerFactory}.
     *
     * @return the {@link ContentHandlerFactory} to use.
     */
    public ContentHandlerFactory getContentHandlerFactory() {
	return contentHandlerFactory;
    }

    /**
     * Sets the {@link ContentHandlerFactory} for this instance.
     *
     * @param contentHandlerFactory the {@link ContentHandlerFactory} to use.
     */
    public void setContentHandlerFactory(ContentHandlerFactory contentHandlerFactory) {
	this.contentHandlerFactory = contentHandlerFactory;
    }

    // ----------------------------------------------------------------------
    //  PUBLIC CLASS METHODS
    // ----------------------------------------------------------------------

    /**
     * Returns the protocol to use.
     *
     * @return the protocol;
     */
    public static String getDefaultProtocol() {
	return defaultProtocol;
    }

    /**
     * Sets the protocol to use.
     *
     * @param protocol the protocol <code>String</code>.
     */
    public static void setDefaultProtocol(String protocol) {
	// Affects only instances later built from host, port and file; instances built from a URL keep
	// its protocol.
	defaultProtocol = protocol;
    }

    // ----------------------------------------------------------------------
    //  PUBLIC INSTANCE ATTRIBUTES
    // ----------------------------------------------------------------------

    /**
     * Returns the protocol for this <code>URL</code>.
     *
     * @return the protocol <code>String</code>.
     */
    public String getProtocol() {
	return protocol;
    }

    /**
     * Sets the protocol for this <code>URL</code>.
     *
     * @param protocol the <code>URL</code> protocol.
     */
    public void setProtocol(String protocol) {
	this.protocol = protocol;
    }

    /**
     * Returns the host for this <code>URL</code>.
     *
     * @return the host <code>String</code>.
     */
    public String getHost() {
	return host;
    }

    /**
     * Sets the host for this <code>URL</code>.
     *
     * @param host the <code>URL</code> host.
     */
    public void setHost(String host) {
	this.host = host;
    }

    /**
     * Returns the port for this <code>URL</code>.
     *
     * @return the port.
     */
    public int getPort() {
	return port;
    }

    /**
     * Sets the port for this <code>URL</code>.
     *
     * @param port the <code>URL</code> port.
     */
    public void setPort(int port) {
	this.port = port;
    }

    /**
     * Returns the file for this <code>URL</code>.
     *
     * @return the file <code>String</code>.
     */
    public String getFile() {
	return file;
    }

    /**
     * Sets the file for this <code>URL</code>.
     *
     * @param file the <code>URL</code> file.
     */
    public void setFile(String file) {
	this.file = file;
    }

    /**
     * Returns the path for this <code>URL</code>.
     *
     * @return the path <code>String</code>.
     */
    public String getPath() {
	return path;
    }

    /**
     * Sets the path for this <code>URL</code>.
     *
     * @param path the <code>URL</code> path.
     */
    public void setPath(String path) {
	this.path = path;
    }

    // ----------------------------------------------------------------------
    //  INSTANCE METHODS
    // ----------------------------------------------------------------------

    public void setCookies() {
	if (getUseCookies()) {
	    if (COOKIES.isDebugEnabled()) {
		COOKIES.debug("enter setCookies");
	    }
	    URLConnection conn = this.conn;
	    // The host comes from the connection's URL, not the base URL, so a relative path in doGet
	    // that names another host looks up that host's cookies.
	    String host = conn.getURL().getHost();
	    String cookieString = (String)(cookies.get(host));
	    if (COOKIES.isDebugEnabled()) {
		COOKIES.debug("cookies for host `" + host +
			      "' " + (null != cookieString ? "present" : "absent"));
	    }
	    if (null != cookieString) {
		if (COOKIES.isDebugEnabled()) {
		    COOKIES.debug("setting cookie header field");
		}
		// Request properties can only be set before the connection is made, so every request
		// method calls this before getOutputStream or getResponseCode.
		conn.setRequestProperty("Cookie", cookieString);
	    }
	    if (COOKIES.isDebugEnabled()) {
		COOKIES.debug("exit setCookies");
	    }
	} else {
	    if (COOKIES.isDebugEnabled()) {
		COOKIES.debug("skipping setCookies");
	    }
	}
    }

    public void saveCookies() {
	if (getUseCookies()) {
	    if (COOKIES.isDebugEnabled()) {
		COOKIES.debug("enter saveCookies");
	    }
	    URLConnection conn = this.conn;
	    String host = conn.getURL().getHost();
	    int i = 0;
	    // Index 0 usually holds the Status-Line, which has a value but no key, so leading key-less
	    // fields are skipped before scanning headers; the scan below stops at the first null key
	    // after that.
	    while (null == conn.getHeaderFieldKey(i) && null != conn.getHeaderField(i)) {
		i++;
	    }
	    String setCookieString = null;
	    while (null != conn.getHeaderFieldKey(i)) {
		String key = conn.getHeaderFieldKey(i);
		if (COOKIES.isDebugEnabled()) {
		    // Set-Cookie values are masked so that cookie contents never reach the debug log.
		    String value = key.equalsIgnoreCase("set-cookie") ? "<hidden>" : conn.getHeaderField(i);
		    COOKIES.debug("header field `" + key + ": " + value + "'");
		}
		if (key.equalsIgnoreCase("set-cookie")) {
		    String cookieString = conn.getHeaderField(i);
		    if (COOKIES.isDebugEnabled()) {
			COOKIES.debug("set-cookie header field received");
		    }
		    if (null != cookieString) {
			// Only the first token of each Set-Cookie value (name=value) is kept; attributes such
			// as Path or Expires after the first ';' are dropped.
			StringTokenizer t = new StringTokenizer(cookieString, ";");
			if (null != setCookieString) {
			    // Several Set-Cookie fields in one response are joined with "; " into a single
			    // Cookie header value.
			    setCookieString += "; " + t.nextToken();
			} else {
			    setCookieString = t.nextToken();
			}
		    }

		}
		i++;
	    }
	    if (setCookieString != null) {
		if (COOKIES.isDebugEnabled()) {
		    COOKIES.debug("saving cookies from host `" + host + "'");
		}
		// keep the cookies saved before that this response does not set anew
		String savedCookieString = (String)(cookies.get(host));
		if (null != savedCookieString) {
		    StringTokenizer t = new StringTokenizer(savedCookieString, ";");
		    while (t.hasMoreTokens()) {
			String cookie = t.nextToken().trim();
			// The name keeps its trailing '=' so that "a=" does not match a new cookie "ab=1". A
			// saved cookie with no '=' yields an empty name, which always matches, so such a
			// cookie is never carried over.
			String name = cookie.substring(0, cookie.indexOf('=') + 1);
			// Prefixing "; " lets the first cookie of the new string match as well. For example,
			// saved "a=1; b=2" and new "a=9" store "a=9; b=2".
			if (("; " + setCookieString).indexOf("; " + name) < 0) {
			    setCookieString += "; " + cookie;
			}
		    }
		}
		// Cookies are keyed by host name only, so all instances and all ports of one host share
		// one entry for the life of the class.
		cookies.put(host, setCookieString);
	    }
	    if (COOKIES.isDebugEnabled()) {
		COOKIES.debug("exit saveCookies");
	    }
	} else {
	    if (COOKIES.isDebugEnabled()) {
		COOKIES.debug("skipping saveCookies");
	    }
	}
    }

    // ----------------------------------------------------------------------
    //  CLASS METHODS
    // ----------------------------------------------------------------------

    /**
     * Adds a supplied listener to <code>HTTPHelper</code>.
     *
     * @param listener the <code>HTTPListener</code> to add.
     */
    public static void addListener(HTTPListener listener) {
	listeners.add(listener);
    }

    /**
     * Removes a supplied listener from <code>HTTPHelper</code>.
     *
     * @param listener the <code>HTTPListener</code> to remove.
     * @return whether this operation succeeded.
     */
    public static boolean removeListener(HTTPListener listener) {
	return listeners.remove(listener);
    }

    /**
     * Returns the listeners currently registered with
     * <code>HTTPHelper</code>.
     *
     * @return the listeners <code>Vector</code>.
     */
    public static Vector getListeners() {
	// This returns the shared Vector itself, so changes made through it affect every instance.
	return listeners;
    }

    /**
     * Fires a before-connect {@link HTTPEvent} (type 1) for
     * this HTTP client.
     *
     * @param connId the connection ID for the connection on which
     * this request was issued.
     */
    protected void fireBeforeConnect(long connId) {
	// Listeners live in one static Vector, so every instance notifies every registered listener.
	// Events carry the base path, never a relative path given to doGet.
	for (int i = 0; i < listeners.size(); i++) {
	    ((HTTPListener)listeners.elementAt(i)).
		beforeConnect(new HTTPEvent(this,
					    1,
					    connId,
					    path));
	}
	return;
    }

    /**
     * Fires an after-connect {@link HTTPEvent} (type 2) for
     * this HTTP client.
     *
     * @param connId the connection ID for the connection on which
     * this request was issued.
     */
    protected void fireAfterConnect(long connId, int responseCode) {
	for (int i = 0; i < listeners.size(); i++) {
	    ((HTTPListener)listeners.elementAt(i)).
		afterConnect(new HTTPEvent(this,
					   2,
					   connId,
					   path,
					   responseCode));
	}
	return;
    }

    /**
     * Fires a connect-error {@link HTTPEvent} (type 3) for
     * this HTTP client.
     *
     * @param connId the connection ID for the connection on which
     * this request was issued.
     * @param e the <code>Exception</code> generated from a message
     * send attempt.
     */
    protected void fireConnectError(long connId, Exception e) {
	for(int i = 0; i < listeners.size(); i++) {
	    ((HTTPListener)listeners.elementAt(i)).
		connectError(new HTTPEvent(this,
					   3,
					   connId,
					   path,
					   e));
	}
	return;
    }

    /**
     * Returns a new, unique, connection ID.
     */
    private static synchronized long nextConnectionId() {
	// Pre-increment, so the first ID handed out is 1.
	return ++connId;
    }

    public static boolean getDefaultUseCookies() {
	return defaultUseCookies;
    }

    public static void setDefaultUseCookies(boolean useCookies) {
	defaultUseCookies = useCookies;
    }

    public boolean getUseCookies() {
	return useCookies;
    }

    public void setUseCookies(boolean useCookies) {
	this.useCookies = useCookies;
    }
}
