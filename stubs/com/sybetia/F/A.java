/*
 * Stand-in for the maker's bean settings: a bean's properties kept in an XML element.
 */
package com.sybetia.F;

import com.sybetia.H.N;

import org.w3c.dom.Element;

public abstract class A {

	protected Element element;

	/** Names the child of parent that the bean goes under. */
	public void A( Element parent, String name ) {
		element = N.C( parent, name );
	}

	/** Writes the bean's properties. */
	public abstract void C() throws Exception;

	/** Reads the properties back into the bean. */
	public abstract void D() throws Exception;
}
