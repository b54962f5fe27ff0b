/*
 * Stand-in for the maker's collector library: an article cache.
 */
package com.sybetia.collector.nntp;

public interface E {
}
