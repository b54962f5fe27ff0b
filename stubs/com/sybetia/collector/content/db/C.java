/*
 * Stand-in for the maker's collector library: a repository failure.
 */
package com.sybetia.collector.content.db;

public class C extends Exception {

	public C( String message, Throwable cause ) {
		super( message, cause );
	}
}
