/*
 * Carries a signed-in user's name as a Principal; the name never changes after construction.
 */
package com.syrerio.netview.auth.server;

import java.security.Principal;

/**
 * A signed-in user.
 *
 */
public class UserPrincipal implements Principal {

    private String name;

    public UserPrincipal(String name) {
	this.name = name;
    }

    public String getName() {
	return name;
    }
}
