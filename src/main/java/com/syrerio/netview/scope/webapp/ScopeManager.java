package com.syrerio.netview.scope.webapp;

import com.syrerio.netview.auth.server.UserPrincipal;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * Tells which hosts a user may see.  The scopes come from the properties
 * file <code>scope.properties</code> beside this class: each key is a user
 * name, its value the host names and addresses that user may see, comma
 * separated.  A user who is not listed is unrestricted.  Host names
 * compare without case.
 *
 */
public class ScopeManager {

    static final Category log = Category.getInstance(ScopeManager.class.getName());

    private static final String scopeFile = "scope.properties";

    private static ScopeManager instance = null;

    /**
     * The hosts, in lower case, that each restricted user may see, by user name.
     */
    private Hashtable scopes = new Hashtable();

    private ScopeManager() {
	Properties p = new Properties();
	try {
	    // The file is looked up beside this class. When it is missing or unreadable, the error is
	    // logged and no user is listed, so everyone is unrestricted.
	    InputStream in = getClass().getResourceAsStream(scopeFile);
	    p.load(in);
	    in.close();
	} catch (Exception e) {
	    log.error("Error reading scope file "+scopeFile+":"+e, e);
	}
	for (Enumeration en = p.propertyNames(); en.hasMoreElements();) {
	    String user = (String)en.nextElement();
	    Vector hosts = new Vector();
	    // Each host is trimmed and lowercased; " web1 , DB2" gives [web1, db2]. An empty value
	    // gives an empty list: a user who is listed but may see no host.
	    StringTokenizer st = new StringTokenizer(p.getProperty(user), ",");
	    while (st.hasMoreTokens())
		hosts.add(st.nextToken().trim().toLowerCase());
	    scopes.put(user, hosts);
	    if (log.isDebugEnabled())
		log.debug("scope of "+user+"="+hosts);
	}
    }

    /**
     * Synchronized so two first callers can't both read the file. The file is read once; changes
     * show only in a new JVM.
     */
    public static synchronized ScopeManager getInstance() {
	if (instance == null)
	    instance = new ScopeManager();
	return instance;
    }

    /**
     * Whether the user may see every host.
     */
    public boolean isScopeUnrestricted(UserPrincipal user) {
	// User names compare exactly, with case, unlike host names.
	return !scopes.containsKey(user.getName());
    }

    /**
     * Whether a host name or address is in the user's scope.
     */
    public boolean isHostnameOrIPAddressInScope(UserPrincipal user, String hostnameOrIPAddress) {
	if (isScopeUnrestricted(user))
	    return true;
	// For a restricted user, a null host is never in scope.
	return hostnameOrIPAddress != null
	    && ((Vector)scopes.get(user.getName())).contains(hostnameOrIPAddress.toLowerCase());
    }
}
