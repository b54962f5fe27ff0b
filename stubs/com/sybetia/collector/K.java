/*
 * Stand-in for the maker's collector library: collector manager event types.
 */
package com.sybetia.collector;

public enum K {
	/** resumed */ A,
	/** paused */ B,
	/** stopped */ C,
	/** collector started */ E,
	/** finished */ F
}
