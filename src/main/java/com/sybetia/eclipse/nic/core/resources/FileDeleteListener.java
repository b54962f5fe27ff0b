/*
 * Listens for workspace changes and, after each change, walks the delta to collect removed files;
 * for each file under the images folder of an open, managed project, it hands the file's OS path
 * to the object kept in that project's session property NICProject.qImageDataRepo. Files whose
 * project was itself removed in the same delta are skipped.
 */
package com.sybetia.eclipse.nic.core.resources;

import com.sybetia.collector.content.db.C;
import com.sybetia.collector.content.file.image.B;
import com.sybetia.collector.nntp.db.A;
import com.sybetia.eclipse.core.project.Project;
import com.sybetia.eclipse.core.project.ProjectManager;
import com.sybetia.eclipse.core.resources.IProjectUtils;
import com.sybetia.eclipse.core.resources.ResourceDeleteDeltaVisitor;
import com.sybetia.eclipse.nic.core.Activator;
import com.sybetia.eclipse.nic.core.project.NICProject;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

/**
 * When a file in a collection's images folder is deleted, removes its item
 * from the project's image data repository.
 */
public class FileDeleteListener implements IResourceChangeListener {

	private static Logger logger = Logger.getLogger(FileDeleteListener.class);
	
	public FileDeleteListener() {
		super();
		// Registration happens in the constructor, so creating an instance starts event delivery;
		// with the default mask, pre-close and pre-delete events arrive too.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this);
	}

	public void resourceChanged(IResourceChangeEvent event) {

		// this is called when resources are changed, or removed.
		IResourceDelta delta = event.getDelta();
		// Pre-close and pre-delete events carry no delta, so only post-change events get past
		// these two checks.
		if (delta == null) return;
		int type = event.getType();
		if (type != IResourceChangeEvent.POST_CHANGE) return;

		ResourceDeleteDeltaVisitor visitor = new ResourceDeleteDeltaVisitor();
		try {
			delta.accept(visitor);
			List<IFile> removedFiles = visitor.getRemovedFiles();
			List<IProject> removedProjects = visitor.getRemovedProjects();
			
			for (IFile file : removedFiles) {
				IProject project = file.getProject();
				// Session properties cannot be read from a closed project, so files there are
				// skipped.
				if (!project.isOpen()) continue;
				if (removedProjects.contains(project)) continue;
				
				ProjectManager manager = IProjectUtils.getProjectManager(file);
				if (manager == null) continue;
				Project nicProject = manager.getProject(project);
				if (nicProject == null || nicProject.isClosed()) continue;
				A imageItemData = (A) project.getSessionProperty(NICProject.qImageDataRepo);
				if (imageItemData == null) continue;
				IPath path = file.getLocation();
				IFolder folder = project.getFolder(new Path("images")); //$NON-NLS-1$
				// only files below the project's images folder are tracked
				if (path.matchingFirstSegments(folder.getLocation()) != folder.getLocation().segmentCount()) continue;
				// A failure for one file is logged and the loop moves on, whereas a CoreException
				// stops all remaining files and is shown to the user.
				try {
					imageItemData.A(new B(path.toOSString()));
				} catch (C e) {
					logger.error("Error deleting image file item", e);
				}
			}
		}  catch (CoreException e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Error deleting image data from meta data repository.", e), StatusManager.SHOW); //$NON-NLS-1$
		}
	}
}
