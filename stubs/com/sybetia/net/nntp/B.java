/*
 * Stand-in for the maker's NNTP library: the server refused the client.
 */
package com.sybetia.net.nntp;

public class B extends Exception {

	public B( String message ) {
		super( message );
	}
}
