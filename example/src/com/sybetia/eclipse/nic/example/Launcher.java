/*
 * Starts Equinox with the Eclipse runtime's bundles (target/bundles), the plug-in and the example
 * bundle (target/test-classes); with the workspace in the system property "workspace". main then
 * runs the example application with its arguments. The tests start the same framework.
 */
package com.sybetia.eclipse.nic.example;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.launch.FrameworkFactory;
import org.osgi.framework.wiring.FrameworkWiring;

public class Launcher {

	/**
	 * Bundles started first and eagerly, in this order; rank gives each its index here and every
	 * other bundle FIRST.size().
	 */
	private static final List<String> FIRST = Arrays.asList( "org.apache.felix.scr", "org.eclipse.equinox.common", "org.eclipse.core.runtime", "com.sybetia.eclipse.nic.core" );
	/**
	 * Set once the framework is up, so later calls to start, such as one per OSGiRunner test
	 * class, share one framework; start is synchronized for this.
	 */
	private static Bundle example;

	/** Starts the framework once and returns the example bundle. */
	public static synchronized Bundle start() throws Exception {
		if ( example != null ) return example;
		Map<String, String> properties = new HashMap<>();
		// The workspace comes from the system property "workspace", or target/workspace when it is
		// not set.
		properties.put( "osgi.instance.area", new File( System.getProperty( "workspace", "target/workspace" ) ).toURI().toString() );
		properties.put( Constants.FRAMEWORK_STORAGE, "target/osgi" );
		properties.put( Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT );
		// The system bundle exports the JUnit packages, so test classes loaded by the example
		// bundle see the same JUnit classes as the runner outside the framework.
		properties.put( Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "org.junit,org.junit.runner,org.junit.runners,org.junit.runners.model" );
		// Uses the first FrameworkFactory the service loader finds on the class path.
		Framework framework = ServiceLoader.load( FrameworkFactory.class ).iterator().next().newFramework( properties );
		framework.start();
		BundleContext context = framework.getBundleContext();
		List<Bundle> bundles = new ArrayList<>();
		for ( File jar : new File( "target/bundles" ).listFiles() ) {
			try {
				bundles.add( context.installBundle( jar.toURI().toString() ) );
			}
			catch ( Exception e ) {
				// a plain jar that is not a bundle
			}
		}
		// A reference: location installs the directory in place, without copying it into framework
		// storage.
		bundles.add( example = context.installBundle( "reference:" + new File( "target/test-classes" ).toURI() ) );
		// Resolving every bundle before any start lets the start loop below find fragments and
		// their hosts already wired.
		framework.adapt( FrameworkWiring.class ).resolveBundles( null );
		// List.sort is stable, so the FIRST bundles come first in their order, for example
		// org.apache.felix.scr at 0 and com.sybetia.eclipse.nic.core at 3, and all others keep
		// their install order at rank 4.
		bundles.sort( ( a, b ) -> rank( a ) - rank( b ) );
		for ( Bundle bundle : bundles ) {
			// Fragments cannot be started, so they are skipped.
			if ( bundle.getHeaders().get( Constants.FRAGMENT_HOST ) != null ) continue;
			// Bundles outside FIRST start by their activation policy, so a lazy bundle activates
			// when one of its classes is first loaded.
			bundle.start( rank( bundle ) < FIRST.size() ? 0 : Bundle.START_ACTIVATION_POLICY );
		}
		return example;
	}

	private static int rank( Bundle bundle ) {
		int rank = FIRST.indexOf( bundle.getSymbolicName() );
		return rank < 0 ? FIRST.size() : rank;
	}

	public static void main( String[] args ) throws Exception {
		BundleContext context = start().getBundleContext();
		String type = "org.osgi.service.application.ApplicationDescriptor";
		ServiceReference<?>[] refs = null;
		// The application service appears only after the bundles start, so this polls up to 100
		// times at 100 ms intervals, about ten seconds.
		for ( int i = 0; i < 100 && refs == null; i++, Thread.sleep( 100 ) ) {
			refs = context.getServiceReferences( type, "(service.pid=com.sybetia.eclipse.nic.example.app)" );
		}
		Map<String, Object> arguments = new HashMap<>();
		arguments.put( "application.args", args );
		// The service types are loaded through the example bundle so that the reflective calls use
		// the same classes the framework registered the service with.
		Object handle = example.loadClass( type ).getMethod( "launch", Map.class ).invoke( context.getService( refs[0] ), arguments );
		// A timeout of 0 makes getExitValue wait until the application ends.
		Object exit = example.loadClass( "org.osgi.service.application.ApplicationHandle" ).getMethod( "getExitValue", long.class ).invoke( handle, 0L );
		// Exits with 0 only when the application returned Integer 0, which is
		// IApplication.EXIT_OK; any other value exits with 1.
		System.exit( Integer.valueOf( 0 ).equals( exit ) ? 0 : 1 );
	}
}
