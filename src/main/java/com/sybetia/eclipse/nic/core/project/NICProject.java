/*
 * Abstract project that ties an Eclipse project to a bean factory holding collector settings, an
 * NNTPCollectorManager, an embedded database and an article cache. A opens the database in the
 * .imagedb folder and keeps two repositories as session properties. load and save move the
 * settings between project XML and the manager's context, and close shuts the database down.
 * startCollecting registers listeners on the manager and schedules a CollectorJob. stopCollecting,
 * pauseCollecting and resumeCollecting act on the same manager bean and broadcast NICProjectEvents
 * to registered listeners. Subclasses supply the group indexes to collect.
 */
package com.sybetia.eclipse.nic.core.project;

import com.sybetia.H.N;
import com.sybetia.collector.K;
import com.sybetia.collector.ShutdownType;
import com.sybetia.collector.U;
import com.sybetia.collector.content.db.G;
import com.sybetia.collector.content.db.H;
import com.sybetia.collector.content.db.I;
import com.sybetia.collector.nntp.E;
import com.sybetia.collector.nntp.NNTPCollectorContext;
import com.sybetia.collector.nntp.NNTPCollectorManager;
import com.sybetia.collector.nntp.NNTPCollectorSettings;
import com.sybetia.collector.nntp.db.A;
import com.sybetia.collector.nntp.db.B;
import com.sybetia.eclipse.core.project.AbstractBeanFactoryProject;
import com.sybetia.eclipse.core.project.DerbyInstanceException;
import com.sybetia.eclipse.core.project.ProjectException;
import com.sybetia.eclipse.nic.core.jobs.CollectorJob;
import com.sybetia.eclipse.nic.core.resources.CollectionRefreshMonitor;
import com.sybetia.eclipse.nic.core.resources.CollectionRefreshProvider;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.net.nntp.NewsgroupInfo;
import org.eclipse.core.internal.refresh.PollingMonitor;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Represents a NIC project.
 */
public abstract class NICProject extends AbstractBeanFactoryProject implements U {

	/**
	 * Format version reported by getVersion.
	 */
	private final static int VERSION = 1;

	/**
	 * SETTINGS and BEAN_SETTINGS share one value, so the bean name and the XML element name used
	 * by load, save and exportProject are the same string.
	 */
	public final static String SETTINGS				= "collectorSettings";
	public final static String BEAN_SETTINGS		= "collectorSettings";
	public final static String BEAN_MANAGER			= "manager";
	public final static String BEAN_EMBEDDED_DB		= "embeddedDB";
	public final static String BEAN_ARTICLE_CACHE	= "articleCache";

	/**
	 * Persistent property that startCollecting sets to the start time, written as decimal
	 * milliseconds.
	 */
	public final static QualifiedName qLastSearchTime			= new QualifiedName( "com.sybetia.eclipse.core", "LAST_SEARCH_TIMESTAMP" );
	/**
	 * Session property holding the A repository created in A(monitor); startCollecting reads it
	 * back and adds it to the manager's listeners.
	 */
	public final static QualifiedName qImageDataRepo   			= new QualifiedName( "com.sybetia.eclipse.core", "IMAGE_DATA_REPO" );
	/**
	 * Session property holding the B repository; startCollecting registers it with the manager and
	 * calls its D.
	 */
	public final static QualifiedName qImageRejectionResultRepo	= new QualifiedName( "com.sybetia.eclipse.core", "IMAGE_REJECTION_RESULT_REPO" );

	public final static String DB_NAME = ".imagedb";
	public final static String ARTICLE_CACHE_FILE = ".articlecache";

	private NNTPCollectorSettings collectorSettings;
	private List<NICProjectListener> nicProjectListeners = new ArrayList<NICProjectListener>();
	/**
	 * Backs isPaused; set by pauseCollecting and cleared by stopCollecting and resumeCollecting,
	 * whether or not the manager is running.
	 */
	private boolean paused = false;
	/**
	 * Time of the last pauseCollecting call; resumeCollecting compares it against a two-minute
	 * limit.
	 */
	private long pausedTime = 0;
	private final List<NewsgroupInfo> groups = new ArrayList<>();

	public int getVersion() {
		return VERSION;
	}

	/**
	 * A listener that is already present (by equals) is ignored, so each listener is notified once
	 * per event.
	 */
	public void addListener( NICProjectListener nicProjectListener ) {
		if ( ! nicProjectListeners.contains( nicProjectListener ) ) {
			nicProjectListeners.add( nicProjectListener );
		}
	}

	/**
	 * Returns false when the listener was not registered.
	 */
	public boolean removeListener( NICProjectListener nicProjectListener ) {
		return nicProjectListeners.remove( nicProjectListener );
	}

	/**
	 * Database and repository setup runs only while the embedded DB is still closed, so a later
	 * call skips it and only starts folder monitoring again. super.A runs only after this setup
	 * succeeds.
	 */
	@Override protected void A( IProgressMonitor monitor ) throws ProjectException {
		SubMonitor subMonitor = SubMonitor.convert( monitor, "Initializing project", 2000 );
		try {

			// get the database
			IProject iProject = getIProject();
			// The database lives in the project's .imagedb folder, and that folder's filesystem
			// location becomes the DB name.
			IFolder dbFolder = iProject.getFolder( iProject.getProjectRelativePath().append( DB_NAME ) );

			G embeddedDB = (G) getBeanFactory().getBean( BEAN_EMBEDDED_DB );
			if ( ! embeddedDB.isOpen() ) {
				embeddedDB.setDbName( dbFolder.getLocation().toString() );

				E articleCache = (E) getBeanFactory().getBean( BEAN_ARTICLE_CACHE );
				// The cache is linked to the same embedded DB and initialized only when it is an
				// H; other cache types are left as the bean factory built them.
				if ( articleCache instanceof H ) {
					( (H) articleCache ).setEmbeddedDB( embeddedDB );
					( (H) articleCache ).initialize();
				}

				subMonitor.worked( 500 );

				// set the image data repo
				A imageRepo = null;
				// The null check keeps a repository created earlier in the workspace session
				// instead of replacing it.
				if ( iProject.getSessionProperty( qImageDataRepo ) == null ) {
					imageRepo = new  A();
					imageRepo.setEmbeddedDB( embeddedDB );
					imageRepo.initialize();
					iProject.setSessionProperty( qImageDataRepo, imageRepo );
				}
				subMonitor.worked( 500 );

				// set the rejected image repo
				B imageRejectionResultRepo = null;
				if ( iProject.getSessionProperty( qImageRejectionResultRepo ) == null ) {
					imageRejectionResultRepo = new B();
					imageRejectionResultRepo.setEmbeddedDB( embeddedDB );
					imageRejectionResultRepo.initialize();
					iProject.setSessionProperty( qImageRejectionResultRepo, imageRejectionResultRepo );
				}
				subMonitor.worked( 500 );
			}

			// start monitoring database folder...
			new PollingMonitor( ((Workspace)iProject.getWorkspace()).getRefreshManager() ).monitor( dbFolder );

		}
		catch ( I e ) {
			throw new DerbyInstanceException( "Another instance of the program is accessing the project database. Please close the other instance before opening this project.", e );
		}
		catch ( Exception e ) {
			throw new ProjectException( "Error initializing project", e );
		}
		super.A( new SubProgressMonitor( subMonitor, 500 ) );
	}

	/**
	 * Loads the collector settings and applies them to the collector manager.
	 */
	@Override public void load( Element data, IProgressMonitor monitor ) throws ProjectException {
		// The settings must be read before the context gets them, so that the connection pool is
		// reset with the values just loaded.
		SubMonitor subMonitor = SubMonitor.convert( monitor, "Initializing bean factory", 2000 );
		try {

			// load the bean factory settings...
			collectorSettings = getSettings();
			// Reads the collectorSettings child of the project data; the same object returned by
			// getSettings receives the values, together with the bean factory.
			Element root = N.C( data, BEAN_SETTINGS );
			new com.sybetia.F.B( root, collectorSettings, getBeanFactory() ).D();
			subMonitor.worked( 500 );

			// reset connection pool using settings...
			NNTPCollectorManager manager = (NNTPCollectorManager)getBeanFactory().getBean( BEAN_MANAGER );
			// The cast assumes the manager's context is an NNTPCollectorContext; if it is not, the
			// failure surfaces as "Error loading project".
			NNTPCollectorContext context = (NNTPCollectorContext) manager.getCollectorContext();
			context.setCollectorSettings( collectorSettings );
			context.resetConnectionPoolSettings();
			subMonitor.worked( 500 );

		}
		catch ( Exception e ) {
			throw new ProjectException( "Error loading project", e );
		}
		super.load( data, new SubProgressMonitor( subMonitor, 1000 ) );
	}

	/**
	 * Saves the collector settings and resets the connection pool settings.
	 */
	@Override public void save( Element root, IProgressMonitor monitor ) throws ProjectException {
		// Writes the settings under a collectorSettings element of root and then resets the pool.
		// Unlike load, it does not pass collectorSettings to the context again, so the context
		// must already hold this instance.
		SubMonitor subMonitor = SubMonitor.convert( monitor, "Saving project settings", 2000 );
		try {

			// save the collector settings..
			com.sybetia.F.A beanSettings = new com.sybetia.F.B( root, collectorSettings );
			beanSettings.A( root, BEAN_SETTINGS );
			beanSettings.C();
			subMonitor.worked( 500 );

			// reset connection pool using new settings...
			NNTPCollectorManager manager = (NNTPCollectorManager)getBeanFactory().getBean( BEAN_MANAGER );
			NNTPCollectorContext context = (NNTPCollectorContext) manager.getCollectorContext();
			context.resetConnectionPoolSettings();
			subMonitor.worked( 500 );

		}
		catch ( Exception e ) {
			throw new ProjectException( "Error saving project", e );
		}
		super.save( root, new SubProgressMonitor( subMonitor, 1000 ) );
	}

	/**
	 * Shuts down the embedded database for the project and closes the project.
	 */
	@Override public void close() throws ProjectException {
		// The connection is closed and the database shut down before the singletons that own it
		// are destroyed. The recursive refresh afterwards brings the workspace in sync with the
		// files the database changed in .imagedb.
		try {

			// shutdown database
			G embeddedDB = (G) getBeanFactory().getBean( BEAN_EMBEDDED_DB );
			if ( embeddedDB.isOpen() ) {
				embeddedDB.closeConnection();
				embeddedDB.shutdown();
			}

			// release bean factory singletons...
			getBeanFactory().destroySingletons();

			// refresh the database folder
			IProject iProject = getIProject();
			IFolder dbFolder = iProject.getFolder( iProject.getProjectRelativePath().append( DB_NAME ) );
			dbFolder.refreshLocal( IResource.DEPTH_INFINITE, null );
		}
		catch ( Exception e ) {
			throw new ProjectException( "Error closing project", e );
		}
		super.close();
	}

	/**
	 * Subclasses can override. Default is to remove the file root path from the export.
	 */
	@Override public void exportProject( Element exportData, IProgressMonitor monitor ) throws ProjectException {
		// The base export runs first so that the settings element is present. Then the text of
		// collectorSettings/fileSettings/fileRootPath is cleared, and any failure to locate these
		// nodes is reported as "Error exporting project".
		super.exportProject( exportData, monitor );
		try {
			Node settingsNode = N.A( exportData, BEAN_SETTINGS );
			Node fileSettingsNode = N.A( settingsNode, "fileSettings" );
			Node rootPathNode = N.A( fileSettingsNode, "fileRootPath" );
			rootPathNode.setTextContent( null );
		}
		catch ( Exception e ) {
			throw new ProjectException( "Error exporting project", e );
		}
	}

	/**
	 * Returns the NNTPCollectorSettings, loading them from the bean factory on first use.
	 */
	public NNTPCollectorSettings getSettings() throws ProjectException {
		// The first call caches the bean, so load, save and later callers all share one settings
		// instance.
		if ( collectorSettings == null ) {
			try {
				collectorSettings = (NNTPCollectorSettings) getBeanFactory().getBean( BEAN_SETTINGS );
			}
			catch ( Exception e ) {
				throw new ProjectException( "Error loading settings from bean factory.", e );
			}
		}
		return collectorSettings;
	}

	/**
	 * Steps in order: record the start time, register this project and both repositories as
	 * manager listeners, get the group indexes from the subclass, then fire START and schedule the
	 * job. An empty index list shows a warning and returns without firing START or scheduling a
	 * job, and the listeners added before that stay registered.
	 */
	public void startCollecting() throws Exception {
		logger.info( "Starting collection project: " + getName() );

		// add the refresh monitor..
		try {
			IProject iProject = getIProject();
			// A missing session property adds no listener; one of another type is only logged, and
			// collection still starts.
			CollectionRefreshMonitor refreshMonitor = (CollectionRefreshMonitor) iProject.getSessionProperty( CollectionRefreshProvider.PROPERTY_NAME );
			if ( refreshMonitor != null ) addListener( refreshMonitor );
		} catch ( Exception e ) {
			logger.error( "Error initializing collection refresh monitor.", e );
		}

		try {

			// set last search time
			long currentTimestamp = System.currentTimeMillis();
			IProject iProject = getIProject();
			iProject.setPersistentProperty( qLastSearchTime, String.valueOf( currentTimestamp ) );
			NNTPCollectorManager manager = (NNTPCollectorManager)getBeanFactory().getBean( BEAN_MANAGER );
			manager.addListener( this );

			// add image data repo as listener...
			final A imageDataRepo = (A) iProject.getSessionProperty( qImageDataRepo );
			manager.addListener( imageDataRepo );

			// add rejected image data repo as listener...
			final B imageRejectionResultRepo = (B) iProject.getSessionProperty( qImageRejectionResultRepo );
			manager.addListener( imageRejectionResultRepo );
			imageRejectionResultRepo.D();

			List<com.sybetia.collector.nntp.B> groupIndexes = getGroupIndexes( manager );
			if ( groupIndexes.size() == 0 ) {
				// Opening an SWT dialog needs the UI thread, so startCollecting must be called
				// from it.
				MessageDialog.openWarning(
					Display.getDefault().getActiveShell(),
					"Collection Aborted",
					"There were no articles found on the server for the specified groups." );
				return;
			}

			// notify listeners
			fireStart( manager );

			// start job
			CollectorJob collectorJob = new CollectorJob( this, manager, groupIndexes );
			collectorJob.schedule();
		}
		catch ( Throwable e ) {
			throw new Exception( "Error starting collection pool", e );
		}
	}

	/**
	 * The forced shutdown and the STOP event happen only while the manager is running; paused is
	 * cleared either way.
	 */
	public void stopCollecting() throws Exception {
		paused = false;
		logger.info( "Stopping collection project: " + getName() );
		try {
			NNTPCollectorManager manager = (NNTPCollectorManager)getBeanFactory().getBean( BEAN_MANAGER );
			if ( manager.isRunning() ) {
				manager.shutdown( ShutdownType.FORCED );
				fireStop( manager );
			}
		}
		catch ( Throwable e ) {
			throw new Exception( "Error stopping collection pool", e );
		}
	}

	/**
	 * pausedTime is recorded even when the manager is not running, but the manager is paused and
	 * PAUSE is fired only when it is running.
	 */
	public void pauseCollecting() throws Exception {
		paused = true;
		logger.info( "Pausing collection project: " + getName() );
		try {
			pausedTime = System.currentTimeMillis();
			NNTPCollectorManager manager = (NNTPCollectorManager)getBeanFactory().getBean( BEAN_MANAGER );
			if ( manager.isRunning() ) {
				manager.pause();
				firePause( manager );
			}
		}
		catch ( Throwable e ) {
			throw new Exception( "Error pausing collection pool", e );
		}
	}

	public void resumeCollecting() throws Exception {
		paused = false;
		logger.info( "Resuming collection project: " + getName() );
		try {
			NNTPCollectorManager manager = (NNTPCollectorManager)getBeanFactory().getBean( BEAN_MANAGER );
			if ( manager.isRunning() ) {
				long currentTime = System.currentTimeMillis();
				// paused longer than two minutes
				if ( currentTime - pausedTime > 120000 ) {
					NNTPCollectorContext ctx = (NNTPCollectorContext) manager.getCollectorContext();
					ctx.getConnectionPool().I();
				}
				manager.resume();
				fireResume( manager );
			}
		}
		catch ( Throwable e ) {
			throw new Exception( "Error resuming collection pool", e );
		}
	}

	/**
	 * Called from collectorManagerEvent on K.F; a listener failure is logged so that it does not
	 * propagate back to the manager.
	 */
	public void finishedCollecting() {
		logger.info( "Completed collection project: " + getName() );
		try {
			fireFinish();
		}
		catch ( Throwable e ) {
			logger.error( "Error saving cache data.", e );
		}
	}

	/**
	 * Subclass hook returning the indexes to collect; an empty list makes startCollecting stop
	 * before the job is created.
	 */
	protected abstract List<com.sybetia.collector.nntp.B> getGroupIndexes( NNTPCollectorManager manager ) throws Exception;

	/**
	 * Each listener gets its own event carrying this project, the manager and START. A listener
	 * that adds or removes listeners while being notified triggers a
	 * ConcurrentModificationException from the ArrayList iterator.
	 */
	protected void fireStart( NNTPCollectorManager manager ) {
		Iterator<NICProjectListener> it = nicProjectListeners.iterator();
		while ( it.hasNext() ) {
			NICProjectListener listener = it.next();
			NICProjectEvent event = new NICProjectEvent( this, manager, NICProjectEventType.START );
			listener.projectEvent( event );
		}
	}

	protected void fireStop( NNTPCollectorManager manager ) {
		Iterator<NICProjectListener> it = nicProjectListeners.iterator();
		while ( it.hasNext() ) {
			NICProjectListener listener = it.next();
			NICProjectEvent event = new NICProjectEvent( this, manager, NICProjectEventType.STOP );
			listener.projectEvent( event );
		}
	}

	protected void firePause( NNTPCollectorManager manager ) {
		Iterator<NICProjectListener> it = nicProjectListeners.iterator();
		while ( it.hasNext() ) {
			NICProjectListener listener = it.next();
			NICProjectEvent event = new NICProjectEvent( this, manager, NICProjectEventType.PAUSE );
			listener.projectEvent( event );
		}
	}

	protected void fireResume( NNTPCollectorManager manager ) {
		Iterator<NICProjectListener> it = nicProjectListeners.iterator();
		while ( it.hasNext() ) {
			NICProjectListener listener = it.next();
			NICProjectEvent event = new NICProjectEvent( this, manager, NICProjectEventType.RESUME );
			listener.projectEvent( event );
		}
	}

	/**
	 * FINISH events are built without a manager, so getManager on them returns null.
	 */
	protected void fireFinish() {
		Iterator<NICProjectListener> it = nicProjectListeners.iterator();
		while ( it.hasNext() ) {
			NICProjectListener listener = it.next();
			NICProjectEvent event = new NICProjectEvent( this, NICProjectEventType.FINISH );
			listener.projectEvent( event );
		}
	}

	public boolean isPaused() {
		return paused;
	}

	/**
	 * Only K.F is handled here; the CollectorJob reacts to the other manager events.
	 */
	@Override public void collectorManagerEvent( com.sybetia.collector.G event ) {
		if ( event.B() == K.F ) finishedCollecting();
	}

	public List<NewsgroupInfo> getGroups() {
		return groups;
	}
}
