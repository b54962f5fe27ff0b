/*
 * Callback that NICProject calls synchronously, on the firing thread, for each lifecycle event.
 */
package com.sybetia.eclipse.nic.core.project;

public interface NICProjectListener {
	public void projectEvent( NICProjectEvent event );
}
