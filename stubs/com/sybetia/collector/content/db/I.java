/*
 * Stand-in for the maker's collector library: another instance holds the database.
 */
package com.sybetia.collector.content.db;

public class I extends C {

	public I( String message, Throwable cause ) {
		super( message, cause );
	}
}
