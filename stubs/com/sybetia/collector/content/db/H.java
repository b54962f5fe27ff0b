/*
 * Stand-in for the maker's collector library: the article cache's table in the embedded database.
 */
package com.sybetia.collector.content.db;

import com.sybetia.collector.nntp.E;

public class H implements E {

	private G embeddedDB;

	public void setEmbeddedDB( G embeddedDB ) {
		this.embeddedDB = embeddedDB;
	}

	public void initialize() throws C {
		embeddedDB.create( "CREATE TABLE ARTICLE_CACHE (GROUP_NAME VARCHAR(256), ARTICLE_NUMBER BIGINT)" );
	}
}
