/*
 * Supplies the workspace with refresh monitors: each installMonitor call builds a
 * CollectionRefreshMonitor for the resource and, only when the resource's project has the NIC
 * nature, also stores it on that project under PROPERTY_NAME so other code can look it up.
 */
package com.sybetia.eclipse.nic.core.resources;

import com.sybetia.eclipse.nic.core.Activator;
import com.sybetia.eclipse.nic.core.project.NICProjectNature;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.refresh.IRefreshMonitor;
import org.eclipse.core.resources.refresh.IRefreshResult;
import org.eclipse.core.resources.refresh.RefreshProvider;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.statushandlers.StatusManager;

public class CollectionRefreshProvider extends RefreshProvider {

	/**
	 * Session property key; session properties live only in memory, so the stored monitor is gone
	 * after the workbench restarts.
	 */
	public static final QualifiedName PROPERTY_NAME = new QualifiedName(Activator.PLUGIN_ID, "refreshMonitor"); //$NON-NLS-1$

	public IRefreshMonitor installMonitor(IResource resource, IRefreshResult result) {
		CollectionRefreshMonitor refreshMonitor = new CollectionRefreshMonitor(resource, result);
		
		try {
			IProject project = resource.getProject();
			// only NIC projects keep a reference to their refresh monitor
			NICProjectNature nicNature = (NICProjectNature) project.getNature(NICProjectNature.ID);
			if (nicNature != null) project.setSessionProperty(PROPERTY_NAME, refreshMonitor);
		} catch (Exception e) {
			StatusManager.getManager().handle(new Status(IStatus.ERROR, Activator.PLUGIN_ID, "Error installing refresh monitor.", e), StatusManager.SHOW); //$NON-NLS-1$
		}
		return refreshMonitor;
	}
	
}
