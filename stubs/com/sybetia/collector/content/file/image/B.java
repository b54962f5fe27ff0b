/*
 * Stand-in for the maker's collector library: an image file.
 */
package com.sybetia.collector.content.file.image;

public class B {

	private final String path;

	public B( String path ) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}
}
