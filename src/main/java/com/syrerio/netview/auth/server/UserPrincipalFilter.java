/*
 * Passes each request on down the filter chain. When the container has signed a user in, the
 * request is first wrapped so that getUserPrincipal returns a UserPrincipal of the same name.
 * Later servlets can then cast the principal to that type.
 */
package com.syrerio.netview.auth.server;

import java.io.IOException;
import java.security.Principal;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.log4j.Category;

/**
 * Hands the servlets the user that the container signed in as a
 * {@link UserPrincipal}.
 *
 */
public class UserPrincipalFilter implements Filter {

    static final Category log = Category.getInstance(UserPrincipalFilter.class.getName());

    public void init(FilterConfig config) {
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
	throws IOException, ServletException {
	HttpServletRequest request = (HttpServletRequest)req;
	Principal signedIn = request.getUserPrincipal();
	// Requests with no signed-in user skip the wrapper, so getUserPrincipal still returns null
	// further down.
	if (signedIn == null) {
	    chain.doFilter(req, res);
	    return;
	}
	final UserPrincipal user = new UserPrincipal(signedIn.getName());
	if (log.isDebugEnabled())
	    log.debug("signed in: "+user.getName());
	// The wrapper changes only getUserPrincipal; HttpServletRequestWrapper hands every other call
	// to the original request.
	chain.doFilter(new HttpServletRequestWrapper(request) {
		public Principal getUserPrincipal() {
		    return user;
		}
	    }, res);
    }

    public void destroy() {
    }
}
