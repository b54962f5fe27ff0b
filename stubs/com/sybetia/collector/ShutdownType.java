/*
 * Stand-in for the maker's collector library: how the manager shuts down.
 */
package com.sybetia.collector;

public enum ShutdownType {
	GRACEFUL, FORCED
}
