package com.syrerio.netview.pollingparameters.server;

import com.syrerio.netview.auth.server.UserPrincipal;
import com.syrerio.netview.pollingparameters.PollingParameters;
import com.syrerio.netview.scope.webapp.ScopeManager;

import java.io.IOException;
import java.io.ObjectOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Category;
import org.apache.log4j.NDC;

/**
 * Servlet that returns the polling parameters of a host as a
 * serialized object.
 *
 */
public class PollingParametersServlet extends HttpServlet {

	static final Category log=Category.getInstance(PollingParametersServlet.class.getName());


	/**
	 * Database of known ovsnmpconfs
	 */
	private static OVsnmpconf database=null;


	/**
	 * Initialize the servlet.
	 */
	public void init(ServletConfig config) throws ServletException {
	    super.init(config);
    	    if (database==null){
		database=new OVsnmpconf();
	    }


	}

	public void doGet( HttpServletRequest req, HttpServletResponse res ) throws ServletException, IOException {
	String hostname=req.getParameter("hostname");
	String IPaddr=req.getParameter("ipaddr");

	// getUserPrincipal returns null for an unauthenticated request, which makes this line throw
	// before any scope check.
	NDC.push(req.getUserPrincipal().getName() + "@" + req.getRemoteHost());
	try {
	if (log.isDebugEnabled())
		log.debug("Enter doGet() hostname="+hostname+" ipaddr="+IPaddr);

	// Compute if the caller can view this hostname
	ScopeManager scopeManager = ScopeManager.getInstance();
	UserPrincipal up = (UserPrincipal)req.getUserPrincipal();
	boolean foundhost = false;

	if (scopeManager.isScopeUnrestricted(up)) {
		foundhost = true; // user not scoped
	} else {
		// The host name must be in scope; the address is checked only when it is given and not
		// blank.
		if (scopeManager.isHostnameOrIPAddressInScope(up, hostname)
		    && (IPaddr == null || IPaddr.trim().length() == 0
			|| scopeManager.isHostnameOrIPAddressInScope(up, IPaddr)))
			foundhost = true;
	}

	// If host not in scope, return 'no content' code
	if (!foundhost) {
		if (log.isDebugEnabled())
			log.debug("returning SC_NO_CONTENT");
		// 204 is sent through sendError, so a scoped-out host looks the same as an empty answer.
		res.sendError(res.SC_NO_CONTENT);
	} else {

		// get parameters for hostname
		PollingParameters par=database.getParameters(hostname,IPaddr);
		// null comes back only when both host name and address are empty.
		if ( par == null )
			{
			// no parameters could be looked up
			res.setStatus(res.SC_INTERNAL_SERVER_ERROR);
		} else {
			// set the content type
			res.setContentType("text/plain");

			// serialize and return the object
			ObjectOutputStream out=new ObjectOutputStream(res.getOutputStream());
			// The object is written with Java serialization, so its writeExternal puts the XML
			// form on the stream; the content type does not describe that format.
			out.writeObject(par);
		}
	}
	} finally {
	// Remove the request context from NDC
	NDC.pop();
	}
	return;

}

/** Handles a POST request */
public void doPost(HttpServletRequest req, HttpServletResponse res)
	throws ServletException, IOException {
	// Post gets the same treatment as get
	doGet(req,res);
}

/**
 * Only the reference is dropped; the next init creates a new OVsnmpconf, while the static
 * initialized state stays as it was.
 */
public void destroy(){
	// get rid of connection to ovsnmpconf
	database = null;
}

}
