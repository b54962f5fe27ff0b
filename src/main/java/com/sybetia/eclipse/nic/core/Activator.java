/*
 * Start class of the plug-in: creates the FileDeleteListener, which registers itself with the
 * workspace, and removes it again when the plug-in stops.
 */
package com.sybetia.eclipse.nic.core;

import com.sybetia.eclipse.nic.core.resources.FileDeleteListener;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

public class Activator extends Plugin {

	public static final String PLUGIN_ID = "com.sybetia.eclipse.nic.core";
	private FileDeleteListener fileDeleteListener;

	@Override public void start( BundleContext context ) throws Exception {
		super.start( context );
		fileDeleteListener = new FileDeleteListener();
	}

	@Override public void stop( BundleContext context ) throws Exception {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener( fileDeleteListener );
		super.stop( context );
	}
}
