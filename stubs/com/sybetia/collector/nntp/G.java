/*
 * Stand-in for the maker's collector library: an article, its group and the images saved from it.
 */
package com.sybetia.collector.nntp;

import java.util.ArrayList;
import java.util.List;

public class G {

	private final B group;
	private final long number;
	private final String subject;
	private final List<String> images = new ArrayList<>();

	public G( B group, long number, String subject ) {
		this.group = group;
		this.number = number;
		this.subject = subject;
	}

	public B B() {
		return group;
	}

	public String getSubject() {
		return subject;
	}

	public long getArticleNumberLong() {
		return number;
	}

	/** Paths of the image files written from this article. */
	public List<String> getImages() {
		return images;
	}
}
