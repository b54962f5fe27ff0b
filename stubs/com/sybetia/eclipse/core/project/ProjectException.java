/*
 * Stand-in for the maker's project framework (not served by any registry): the project exception.
 */
package com.sybetia.eclipse.core.project;

public class ProjectException extends Exception {

	public ProjectException( String message ) {
		super( message );
	}

	public ProjectException( String message, Throwable cause ) {
		super( message, cause );
	}
}
