/*
 * Runs a test class as the example bundle loads it, inside the Equinox framework of Launcher.
 */
package com.sybetia.eclipse.nic.core;

import com.sybetia.eclipse.nic.example.Launcher;

import org.junit.runners.BlockJUnit4ClassRunner;

public class OSGiRunner extends BlockJUnit4ClassRunner {

	public OSGiRunner( Class<?> test ) throws Exception {
		super( Launcher.start().loadClass( test.getName() ) );
	}
}
