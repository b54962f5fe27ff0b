/*
 * Stand-in for the maker's project framework: keeps the projects a manager has created or opened.
 */
package com.sybetia.eclipse.core.project;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public abstract class ProjectManager {

	protected final Map<IProject, Project> projects = new HashMap<>();

	public Project getProject( IProject iproject ) {
		return projects.get( iproject );
	}
}
