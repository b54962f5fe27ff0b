/*
 * Stand-in for the maker's project framework: gathers the files and projects a delta removes.
 */
package com.sybetia.eclipse.core.resources;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;

public class ResourceDeleteDeltaVisitor implements IResourceDeltaVisitor {

	private final List<IFile> removedFiles = new ArrayList<>();
	private final List<IProject> removedProjects = new ArrayList<>();

	public boolean visit( IResourceDelta delta ) {
		if ( delta.getKind() == IResourceDelta.REMOVED ) {
			if ( delta.getResource() instanceof IFile ) removedFiles.add( (IFile) delta.getResource() );
			if ( delta.getResource() instanceof IProject ) removedProjects.add( (IProject) delta.getResource() );
		}
		return true;
	}

	public List<IFile> getRemovedFiles() {
		return removedFiles;
	}

	public List<IProject> getRemovedProjects() {
		return removedProjects;
	}
}
