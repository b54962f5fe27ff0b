/*
 * Stand-in for the maker's project framework: finds the manager whose project file the resource's
 * project holds.
 */
package com.sybetia.eclipse.core.resources;

import com.sybetia.eclipse.core.project.AbstractBeanFactoryProjectManager;
import com.sybetia.eclipse.core.project.ProjectManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IResource;

public class IProjectUtils {

	public static final List<AbstractBeanFactoryProjectManager> managers = new CopyOnWriteArrayList<>();

	public static ProjectManager getProjectManager( IResource resource ) {
		for ( AbstractBeanFactoryProjectManager manager : managers ) {
			if ( manager.owns( resource.getProject() ) ) return manager;
		}
		return null;
	}
}
