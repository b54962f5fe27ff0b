/*
 * Runs one collection pass as an Eclipse background job. run starts the manager, submits a D built
 * from the manager and the group indexes to the manager's collector pool, and then polls every 500
 * ms until finished is set. The constructor registers the job as a manager listener. After that,
 * collectorEvent sets the text that the loop shows as the task name, and collectorManagerEvent
 * sets the finished and paused flags read by the loop and by the message logic. Cancelling,
 * whether from the monitor or through canceling, goes through the project's stopCollecting.
 */
package com.sybetia.eclipse.nic.core.jobs;

import com.sybetia.collector.K;
import com.sybetia.collector.P;
import com.sybetia.collector.U;
import com.sybetia.collector.X;
import com.sybetia.collector.nntp.B;
import com.sybetia.collector.nntp.D;
import com.sybetia.collector.nntp.G;
import com.sybetia.collector.nntp.NNTPCollectorManager;
import com.sybetia.collector.nntp.O;
import com.sybetia.eclipse.nic.core.Activator;
import com.sybetia.eclipse.nic.core.project.NICProject;

import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CollectorJob extends Job implements U, P {

	private static Logger logger = Logger.getLogger( CollectorJob.class );

	private NICProject project;
	private NNTPCollectorManager manager;
	private String processingMessage;
	private List<B> groupIndexes;
	/**
	 * Set by collectorManagerEvent on K.F or K.C; this is the only way the loop in run ends
	 * without cancellation or an exception.
	 */
	private volatile boolean finished = false;
	private volatile boolean paused = false;

	public CollectorJob( NICProject project, NNTPCollectorManager manager, List<B> groupIndexes ) {
		super( "Image collection progress: " + project.getName() );
		this.project = project;
		this.manager = manager;
		this.groupIndexes = groupIndexes;

		// The job registers before it is scheduled, so events fired as soon as run calls start are
		// already received.
		manager.addListener( this );
	}

	@Override
	protected IStatus run( IProgressMonitor monitor ) {
		try {

			monitor.beginTask( "Processing articles", IProgressMonitor.UNKNOWN );
			manager.start();
			manager.getCollectorPool().execute( new D( manager, groupIndexes ) );

			// The loop polls rather than blocks, so cancellation and the latest processingMessage
			// are picked up about twice a second.
			while ( ! finished ) {
				if ( monitor.isCanceled() ) {
					// On monitor cancel, the project's stopCollecting shuts down its manager bean
					// if it is running and fires STOP.
					project.stopCollecting();
					return Status.CANCEL_STATUS;
				}
				Thread.sleep( 500 );
				if ( Thread.interrupted() ) {
					manager.shutdown();
					project.stopCollecting();
					return Status.CANCEL_STATUS;
				}
				if ( processingMessage != null ) monitor.setTaskName( processingMessage );
				else monitor.setTaskName( "Processing newsgroups" );
			}

		}
		catch ( Exception e ) {
			logger.error( "Error processing newsgroups", e );
			canceling();
			return e instanceof InterruptedException ? Status.CANCEL_STATUS : new Status( IStatus.ERROR, Activator.PLUGIN_ID, "Error processing newsgroups", e );
		}
		finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	@Override public void collectorEvent( X event ) {
		// While paused, every event replaces the message with the pause notice; article details
		// return only after K.A clears paused.
		if ( paused ) {
			processingMessage = "Paused collection process...";
		}
		else if ( event.B() instanceof O ) {
			O articleEvent = (O) event.B();
			G article = articleEvent.E();
			// Builds text such as "alt.test - Hello (12345)" from the name of article.B(), the
			// subject and the article number.
			StringBuffer buffer = new StringBuffer( article.B().getName() );
			buffer.append( " - " );
			buffer.append( article.getSubject() );
			buffer.append( " (" );
			buffer.append( article.getArticleNumberLong() );
			buffer.append( ")" );
			processingMessage = buffer.toString();
		}
	}

	@Override public void collectorManagerEvent( com.sybetia.collector.G event ) {
		if ( event.B() == K.E ) {
			event.C().B( this );
		}
		else if ( event.B() == K.F ) {
			finished = true;
		}
		else if ( event.B() == K.C ) {
			finished = true;
		}
		else if ( event.B() == K.B ) {
			paused = true;
		}
		else if ( event.B() == K.A ) {
			paused = false;
		}
	}

	/**
	 * Stops collection when Eclipse cancels the job, or when run fails; a failure is logged
	 * instead of thrown, so super.canceling still runs.
	 */
	@Override protected void canceling() {
		try {
			project.stopCollecting();
		}
		catch ( Exception e ) {
			logger.error( "Error stopping collection", e );
		}
		super.canceling();
	}
}
