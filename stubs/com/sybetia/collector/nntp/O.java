/*
 * Stand-in for the maker's collector library: the event of one processed article.
 */
package com.sybetia.collector.nntp;

public class O {

	private final G article;

	public O( G article ) {
		this.article = article;
	}

	public G E() {
		return article;
	}
}
