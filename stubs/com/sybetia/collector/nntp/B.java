/*
 * Stand-in for the maker's collector library: one group's articles to fetch, first to last.
 */
package com.sybetia.collector.nntp;

public class B {

	private final String name;
	private final long first;
	private final long last;

	public B( String name, long first, long last ) {
		this.name = name;
		this.first = first;
		this.last = last;
	}

	public String getName() {
		return name;
	}

	public long getFirst() {
		return first;
	}

	public long getLast() {
		return last;
	}
}
