/*
 * Stand-in for the maker's collector library: a collector event and its payload.
 */
package com.sybetia.collector;

public class X {

	private final Object payload;

	public X( Object payload ) {
		this.payload = payload;
	}

	public Object B() {
		return payload;
	}
}
