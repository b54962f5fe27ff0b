/*
 * Stand-in for the maker's XML helpers: named child elements.
 */
package com.sybetia.H;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class N {

	/** Gets the named child element, making it when missing. */
	public static Element C( Element parent, String name ) {
		try {
			return (Element) A( parent, name );
		}
		catch ( Exception e ) {
			return (Element) parent.appendChild( parent.getOwnerDocument().createElement( name ) );
		}
	}

	/** Finds the named child node; throws when it is missing. */
	public static Node A( Node parent, String name ) throws Exception {
		for ( Node child = parent.getFirstChild(); child != null; child = child.getNextSibling() ) {
			if ( name.equals( child.getNodeName() ) ) return child;
		}
		throw new Exception( "Missing node " + name + " under " + parent.getNodeName() );
	}
}
