/*
 * Stand-in for the maker's NNTP library: a newsgroup and its article count.
 */
package com.sybetia.net.nntp;

public class NNTPGroup {

	private final String name;
	private final Long articleCount;

	public NNTPGroup( String name, Long articleCount ) {
		this.name = name;
		this.articleCount = articleCount;
	}

	public String getName() {
		return name;
	}

	public Long getArticleCount() {
		return articleCount;
	}
}
