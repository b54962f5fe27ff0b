/*
 * Stand-in for the maker's collector library: a collector manager event, its type and collector.
 */
package com.sybetia.collector;

import com.sybetia.collector.nntp.D;

public class G {

	private final K type;
	private final D collector;

	public G( K type, D collector ) {
		this.type = type;
		this.collector = collector;
	}

	public K B() {
		return type;
	}

	public D C() {
		return collector;
	}
}
