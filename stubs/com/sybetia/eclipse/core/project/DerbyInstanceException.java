/*
 * Stand-in for the maker's project framework: another program holds the project's database.
 */
package com.sybetia.eclipse.core.project;

public class DerbyInstanceException extends ProjectException {

	public DerbyInstanceException( String message, Throwable cause ) {
		super( message, cause );
	}
}
