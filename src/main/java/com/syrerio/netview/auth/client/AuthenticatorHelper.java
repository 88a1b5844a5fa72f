package com.syrerio.netview.auth.client;

import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.log4j.Category;

/**
 * Signs requests in with the user name and password of the default
 * <code>java.net.Authenticator</code>.
 *
 */
public class AuthenticatorHelper {

    static final Category log = Category.getInstance(AuthenticatorHelper.class.getName());

    /**
     * Adds a Basic <code>Authorization</code> header with the user name
     * and password that the default Authenticator gives for the
     * connection's host; adds nothing when it gives none.
     */
    public static void addAuthorizationHeader(HttpURLConnection conn) {
	URL url = conn.getURL();
	// Returns null when no default Authenticator is set or it gives no user. The port is -1 when
	// the URL names none.
	PasswordAuthentication pa =
	    Authenticator.requestPasswordAuthentication(url.getHost(), null, url.getPort(),
							url.getProtocol(), null, "Basic", url,
							Authenticator.RequestorType.SERVER);
	// With no header, the request goes out unsigned.
	if (pa == null) {
	    if (log.isDebugEnabled())
		log.debug("no user for host `"+url.getHost()+"'");
	    return;
	}
	// Builds "user:password" in UTF-8, then Base64. For example, admin and pw give "Basic
	// YWRtaW46cHc=".
	String credentials = pa.getUserName()+":"+new String(pa.getPassword());
	conn.setRequestProperty("Authorization",
				"Basic "+Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }
}
