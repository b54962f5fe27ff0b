/*
 * Stand-in for the maker's project framework: a named project, closed until its manager opens it.
 */
package com.sybetia.eclipse.core.project;

public abstract class Project {

	private String name;
	boolean closed = true;

	public String getName() {
		return name;
	}

	public void setName( String name ) {
		this.name = name;
	}

	public boolean isClosed() {
		return closed;
	}
}
