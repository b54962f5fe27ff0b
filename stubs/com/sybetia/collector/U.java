/*
 * Stand-in for the maker's collector library: a collector manager listener.
 */
package com.sybetia.collector;

public interface U {
	public void collectorManagerEvent( G event );
}
