/*
 * The caller's NICProjectManager: its beans XML is the one the plug-in ships.
 */
package com.sybetia.eclipse.nic.example;

import com.sybetia.eclipse.nic.core.project.NICProjectManager;

public class ExampleProjectManager extends NICProjectManager {

	public ExampleProjectManager() {
		super( "Example", "Newsgroup image collection" );
	}

	@Override protected String B() {
		return NICProjectManager.class.getResource( "beans.xml" ).toString();
	}
}
