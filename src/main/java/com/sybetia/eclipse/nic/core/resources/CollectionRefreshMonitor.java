/*
 * Refresh monitor of a NIC project's resource: while its project collects (START or RESUME up to
 * PAUSE, STOP or FINISH) it asks the workspace to refresh the resource every second, so images
 * written by the collector appear; STOP and FINISH refresh once more. unmonitor ends it for good.
 */
package com.sybetia.eclipse.nic.core.resources;

import com.sybetia.eclipse.nic.core.project.NICProjectEvent;
import com.sybetia.eclipse.nic.core.project.NICProjectEventType;
import com.sybetia.eclipse.nic.core.project.NICProjectListener;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.refresh.IRefreshMonitor;
import org.eclipse.core.resources.refresh.IRefreshResult;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CollectionRefreshMonitor extends Job implements IRefreshMonitor, NICProjectListener {

	private final static long DELAY = 1000;

	private IResource resource;
	private IRefreshResult result;
	private volatile boolean collecting = false;
	private volatile boolean monitoring = true;

	public CollectionRefreshMonitor( IResource resource, IRefreshResult result ) {
		super( "Collection refresh: " + resource.getName() );
		setSystem( true );
		this.resource = resource;
		this.result = result;
	}

	@Override protected IStatus run( IProgressMonitor monitor ) {
		if ( monitoring ) result.refresh( resource );
		if ( collecting && monitoring ) schedule( DELAY );
		return Status.OK_STATUS;
	}

	public void projectEvent( NICProjectEvent event ) {
		NICProjectEventType type = event.getEventType();
		collecting = type == NICProjectEventType.START || type == NICProjectEventType.RESUME;
		if ( type != NICProjectEventType.PAUSE ) schedule();
	}

	public void unmonitor( IResource resource ) {
		monitoring = false;
		cancel();
	}
}
