/*
 * Marks an Eclipse project as a NIC project under ID. configure and deconfigure do nothing, and
 * the platform supplies the project through setProject.
 */
package com.sybetia.eclipse.nic.core.project;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectNature;
import org.eclipse.core.runtime.CoreException;

/**
 * Project nature identifying a NIC project.
 */
public class NICProjectNature implements IProjectNature {

	public static final String ID = "com.sybetia.eclipse.nic.core.project.nicProjectNature";
	private IProject iproject;

	public void configure() throws CoreException {
	}

	public void deconfigure() throws CoreException {
	}

	public IProject getProject() {
		return iproject;
	}

	public void setProject( IProject iproject ) {
		this.iproject = iproject;
	}
}
