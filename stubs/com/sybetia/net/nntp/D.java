/*
 * Stand-in for the maker's NNTP library: a commons-net client for one server and login.
 */
package com.sybetia.net.nntp;

import java.io.IOException;

import org.apache.commons.net.nntp.NNTPClient;

public class D extends NNTPClient {

	private final String host;
	private final int port;
	private final String login;
	private final String password;

	public D( String host, int port, String login, String password ) {
		this.host = host;
		this.port = port;
		this.login = login;
		this.password = password;
	}

	/** Connects, and logs in when a login is set. */
	public void H() throws IOException, B {
		connect( host, port );
		if ( login != null && ! login.isEmpty() && ! authenticate( login, password ) ) {
			throw new B( "Login refused for " + login + " at " + host + ": " + getReplyString() );
		}
	}
}
