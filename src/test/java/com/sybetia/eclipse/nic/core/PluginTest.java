/*
 * Checks inside the Launcher's Equinox framework that the plug-in's bundle is active and that the
 * workspace knows its project nature and refresh provider.
 */
package com.sybetia.eclipse.nic.core;

import static org.junit.Assert.*;

import com.sybetia.eclipse.nic.core.project.NICProjectNature;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osgi.framework.Bundle;

@RunWith( OSGiRunner.class )
public class PluginTest {

	/** The bundle starts, its activator registers the FileDeleteListener, plugin.xml registers the nature and refresh provider. */
	@Test public void start() throws Exception {
		assertEquals( Bundle.ACTIVE, Platform.getBundle( Activator.PLUGIN_ID ).getState() );
		assertNotNull( ResourcesPlugin.getWorkspace().getNatureDescriptor( NICProjectNature.ID ) );
		// Only the first contribution to the refresh provider extension point is checked, so this
		// expects the plug-in's provider to come first.
		assertEquals( "com.sybetia.eclipse.nic.core.resources.CollectionRefreshProvider",
			Platform.getExtensionRegistry().getConfigurationElementsFor( "org.eclipse.core.resources.refreshProviders" )[0].getAttribute( "class" ) );
	}
}
