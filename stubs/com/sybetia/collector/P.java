/*
 * Stand-in for the maker's collector library: a collector listener.
 */
package com.sybetia.collector;

public interface P {
	public void collectorEvent( X event );
}
