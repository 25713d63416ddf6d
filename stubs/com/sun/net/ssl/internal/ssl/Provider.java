/*
 * Stand-in for the old JSSE provider class that GMailer.main registers. JDK 17 has no such
 * class: SunJSSE is built in, so this provider carries its name and no services, and
 * Security.addProvider leaves the installed one in place.
 */
package com.sun.net.ssl.internal.ssl;

public final class Provider extends java.security.Provider {

	private static final long serialVersionUID = 1L;

	public Provider() {
		super("SunJSSE", "17", "Stand-in for com.sun.net.ssl.internal.ssl.Provider");
	}
}
