/*
 * Integration tests of NIC projects that run inside the Launcher's Equinox framework against an
 * NNTP server on localhost port 119. Each test opens a project with a new name through
 * ExampleApplication.open, and a listener records the project's event types in events, which await
 * polls. Tests that collect first post articles to the test group, so the collector has images to
 * fetch. Job progress task names are gathered in one static list shared by all tests.
 */
package com.sybetia.eclipse.nic.core;

import static org.junit.Assert.*;

import com.sybetia.collector.K;
import com.sybetia.collector.nntp.NNTPCollectorManager;
import com.sybetia.collector.nntp.db.A;
import com.sybetia.eclipse.core.project.DerbyInstanceException;
import com.sybetia.eclipse.nic.core.jobs.CollectorJob;
import com.sybetia.eclipse.nic.core.operation.GetNewsgroupsOperation;
import com.sybetia.eclipse.nic.core.project.NICProject;
import com.sybetia.eclipse.nic.core.project.NICProjectEventType;
import com.sybetia.eclipse.nic.core.project.NICProjectNature;
import com.sybetia.eclipse.nic.core.resources.CollectionRefreshProvider;
import com.sybetia.eclipse.nic.example.ExampleApplication;
import com.sybetia.eclipse.nic.example.ExampleProject;
import com.sybetia.eclipse.nic.example.ExampleProjectManager;

import java.io.File;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Driver;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.net.nntp.NNTPClient;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.ProgressProvider;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.widgets.Display;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.w3c.dom.Element;

/**
 * The runner loads this class through the example bundle, so the plug-in's classes come from the
 * running framework.
 */
@RunWith( OSGiRunner.class )
public class NICProjectTest {

	static final String GROUP = "alt.binaries.pictures.test";
	static final ExampleProjectManager manager = new ExampleProjectManager();
	/**
	 * Static and shared by every test, filled by the progress monitors of all jobs.
	 */
	static final List<String> taskNames = new CopyOnWriteArrayList<>();
	/**
	 * JUnit makes a new instance for each test, so this list starts empty in each one.
	 */
	final List<NICProjectEventType> events = new CopyOnWriteArrayList<>();

	@BeforeClass public static void setUp() throws Exception {
		InstanceScope.INSTANCE.getNode( ResourcesPlugin.PI_RESOURCES ).putBoolean( ResourcesPlugin.PREF_AUTO_REFRESH, true );
		Job.getJobManager().setProgressProvider( new ProgressProvider() {
			public IProgressMonitor createMonitor( Job job ) {
				return new NullProgressMonitor() {
					public void setTaskName( String name ) {
						taskNames.add( name );
					}
				};
			}
		} );
	}

	ExampleProject open( String group ) throws Exception {
		// The nanosecond time keeps each project name unique, which collectorJob relies on to tell
		// one project's job from another's.
		ExampleProject project = ExampleApplication.open( manager, "test-" + System.nanoTime(), "localhost", 119, group );
		project.addListener( event -> events.add( event.getEventType() ) );
		return project;
	}

	static String post( String image ) throws Exception {
		NNTPClient client = new NNTPClient();
		client.connect( "localhost", 119 );
		Writer writer = client.postArticle();
		// One multipart article with a text part and a base64 image part named after the image;
		// collectAndDelete compares the saved file with the decoded content of that part.
		writer.write( "From: test@example.com\r\nNewsgroups: " + GROUP + "\r\nSubject: " + image + "\r\nMIME-Version: 1.0\r\n"
			+ "Content-Type: multipart/mixed; boundary=\"b\"\r\n\r\n--b\r\nContent-Type: text/plain\r\n\r\nan image\r\n--b\r\n"
			+ "Content-Type: image/png; name=\"" + image + "\"\r\nContent-Transfer-Encoding: base64\r\n\r\niVBORw0KGgo=\r\n--b--\r\n" );
		writer.close();
		// completePendingCommand is true only when the server accepted the article.
		assertTrue( client.completePendingCommand() );
		client.disconnect();
		return image;
	}

	void await( NICProjectEventType type ) throws Exception {
		// Polls up to 300 times at 100 ms intervals, about 30 seconds, then fails with the events
		// seen so far.
		for ( int i = 0; i < 300 && ! events.contains( type ); i++ ) Thread.sleep( 100 );
		assertTrue( type + " in " + events, events.contains( type ) );
	}

	/** The project has its nature, files and folders; the settings, database and repositories are in place. */
	@Test public void createAndOpen() throws Exception {
		ExampleProject project = open( GROUP );
		IProject iproject = project.getIProject();
		assertTrue( iproject.hasNature( NICProjectNature.ID ) );
		assertTrue( iproject.getFile( ".nicdata" ).exists() && iproject.getFolder( "images" ).exists() && iproject.getFolder( ".thumbs" ).exists() );
		NNTPCollectorManager collectorManager = (NNTPCollectorManager) project.getBeanFactory().getBean( NICProject.BEAN_MANAGER );
		// assertSame checks that the collector manager from the bean factory uses the project's
		// own settings object, not an equal one.
		assertSame( project.getSettings(), collectorManager.getCollectorContext().getCollectorSettings() );
		assertTrue( new File( iproject.getLocation().toFile(), NICProject.DB_NAME ).isDirectory() );
		assertNotNull( iproject.getSessionProperty( NICProject.qImageDataRepo ) );
		assertNotNull( iproject.getSessionProperty( NICProject.qImageRejectionResultRepo ) );
	}

	/** The settings come back from .nicdata; the export leaves out the file root path. */
	@Test public void saveLoadAndExport() throws Exception {
		ExampleProject project = open( GROUP );
		project.getSettings().setLoginName( "reader" );
		manager.save( project, null );
		ExampleProject loaded = new ExampleProject();
		// initialize before load gives the new project the settings objects that load fills in.
		manager.initialize( loaded );
		loaded.load( DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( project.getIProject().getFile( ".nicdata" ).getContents() ).getDocumentElement(), null );
		assertEquals( "reader", loaded.getSettings().getLoginName() );
		assertEquals( "localhost", loaded.getSettings().getHostName() );
		assertEquals( 119, loaded.getSettings().getPort() );
		// The saved settings hold the file system location of the images folder, while the export
		// below writes an empty fileRootPath.
		assertEquals( project.getIProject().getFolder( "images" ).getLocation().toOSString(), loaded.getSettings().getFileSettings().getFileRootPath() );

		Element export = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement( "export" );
		project.exportProject( export, null );
		assertEquals( "reader", export.getElementsByTagName( "loginName" ).item( 0 ).getTextContent() );
		assertEquals( "", export.getElementsByTagName( "fileRootPath" ).item( 0 ).getTextContent() );
	}

	/** Close shuts the database down, a reopen works; a database held by another instance does not open. */
	@Test public void closeReopenAndDerbyInstance() throws Exception {
		ExampleProject project = open( GROUP );
		project.close();
		String db = project.getIProject().getLocation().append( NICProject.DB_NAME ).toString();
		File lib = new File( "target/classes/lib" );
		// A second Derby engine, loaded in its own class loader over the platform loader, shares
		// no classes with the plug-in's engine, so it can only boot the database once close has
		// shut it down.
		ClassLoader other = new URLClassLoader( new URL[] { new File( lib, "derby.jar" ).toURI().toURL(), new File( lib, "derbyshared.jar" ).toURI().toURL() }, ClassLoader.getPlatformClassLoader() );
		Driver driver = (Driver) other.loadClass( "org.apache.derby.iapi.jdbc.AutoloadedDriver" ).getConstructor().newInstance();
		driver.connect( "jdbc:derby:" + db, new Properties() ).close();
		try {
			// While the other engine holds the database, opening the project must throw
			// DerbyInstanceException.
			manager.openProject( new ExampleProject(), project.getIProject(), null );
			fail( "opened a database another instance holds" );
		}
		catch ( DerbyInstanceException e ) {
			// expected
		}
		try {
			// A Derby shutdown URL reports success by throwing an SQLException, hence the catch.
			driver.connect( "jdbc:derby:" + db + ";shutdown=true", new Properties() );
		}
		catch ( java.sql.SQLException e ) {
			// shut down
		}
		// With the other engine shut down, the same project opens again.
		manager.openProject( new ExampleProject(), project.getIProject(), null );
	}

	/** The server's groups, or the failure. */
	@Test public void newsgroups() throws Exception {
		ExampleProject project = open( GROUP );
		GetNewsgroupsOperation operation = new GetNewsgroupsOperation( project.getSettings() );
		operation.run( new NullProgressMonitor() );
		assertNull( operation.getException() );
		assertTrue( operation.getGroups().stream().anyMatch( group -> group.getName().equals( GROUP ) ) );
		// Port 1 is expected to refuse the connection; the failure shows in getException and run
		// does not throw.
		project.getSettings().setPort( 1 );
		operation = new GetNewsgroupsOperation( project.getSettings() );
		operation.run( new NullProgressMonitor() );
		assertNotNull( operation.getException() );
	}

	/** Images land in the folder, the repository and the workspace; deleting one removes its record. */
	@Test public void collectAndDelete() throws Exception {
		// Posted before the project is opened, so the group holds at least this article when
		// collecting starts.
		String image = post( "image" + System.nanoTime() + ".png" );
		ExampleProject project = open( GROUP );
		project.startCollecting();
		await( NICProjectEventType.FINISH );
		// Progress task names may lag behind FINISH, so this waits up to three seconds; a matching
		// name looks like "alt.binaries.pictures.test - image123.png (4)".
		for ( int i = 0; i < 30 && taskNames.isEmpty(); i++ ) Thread.sleep( 100 );
		assertTrue( taskNames.toString(), taskNames.stream().anyMatch( name -> name.matches( GROUP + " - image\\d+\\.png \\(\\d+\\)" ) ) );
		IFile file = project.getIProject().getFolder( "images" ).getFile( image );
		// Read straight from disk, since the workspace may not yet know the file.
		assertArrayEquals( new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' }, java.nio.file.Files.readAllBytes( file.getLocation().toFile().toPath() ) );
		// exists becomes true only once a refresh brings the file into the workspace, waited for
		// up to ten seconds.
		for ( int i = 0; i < 100 && ! file.exists(); i++ ) Thread.sleep( 100 );
		assertTrue( "refreshed into the workspace", file.exists() );
		A repository = (A) project.getIProject().getSessionProperty( NICProject.qImageDataRepo );
		int count = repository.count();
		assertTrue( count > 0 );
		file.delete( true, null );
		// The record is checked right after the delete, so its removal has to happen before delete
		// returns.
		assertEquals( count - 1, repository.count() );
	}

	/** Starts collecting with each article pausing the collection, and waits for the first pause. */
	NNTPCollectorManager startPausing( ExampleProject project ) throws Exception {
		NNTPCollectorManager collectorManager = (NNTPCollectorManager) project.getBeanFactory().getBean( NICProject.BEAN_MANAGER );
		collectorManager.addListener( event -> {
			if ( event.B() == K.E ) event.C().B( articleEvent -> {
				try {
					project.pauseCollecting();
				}
				catch ( Exception e ) {
					// The callback cannot throw a checked exception, so the failure is wrapped.
					throw new RuntimeException( e );
				}
			} );
		} );
		project.startCollecting();
		await( NICProjectEventType.PAUSE );
		return collectorManager;
	}

	static Job collectorJob( ExampleProject project ) {
		for ( Job job : Job.getJobManager().find( null ) ) {
			// Each test uses a new project name, so the name suffix tells this project's collector
			// job from those of earlier tests.
			if ( job instanceof CollectorJob && job.getName().endsWith( project.getName() ) ) return job;
		}
		return null;
	}

	/** Pause, resume and cancelling the job (which stops) reach the manager and the listeners, also with no refresh monitor set. */
	@Test public void pauseResumeStop() throws Exception {
		// Two articles, so the collection pauses once before the resume and once more after it.
		post( "image" + System.nanoTime() + ".png" );
		post( "image" + System.nanoTime() + ".png" );
		ExampleProject project = open( GROUP );
		// Clearing the refresh monitor property runs pause, resume and stop with no monitor
		// listening.
		project.getIProject().setSessionProperty( CollectionRefreshProvider.PROPERTY_NAME, null );
		NNTPCollectorManager collectorManager = startPausing( project );
		project.resumeCollecting();
		// Waits up to 30 seconds for four events: START, PAUSE, RESUME and the second PAUSE.
		for ( int i = 0; i < 300 && events.size() < 4; i++ ) Thread.sleep( 100 );
		// Cancelling the collector job is expected to stop the manager and send STOP as the fifth
		// event.
		collectorJob( project ).cancel();
		assertFalse( collectorManager.isRunning() );
		assertEquals( List.of( NICProjectEventType.START, NICProjectEventType.PAUSE, NICProjectEventType.RESUME, NICProjectEventType.PAUSE, NICProjectEventType.STOP ), events );
	}

	/** Error path: interrupting the job stops the collection and reports it cancelled. */
	@Test public void interrupted() throws Exception {
		post( "image" + System.nanoTime() + ".png" );
		ExampleProject project = open( GROUP );
		NNTPCollectorManager collectorManager = startPausing( project );
		Job job = collectorJob( project );
		// Interrupts the job's thread while the collection is paused; join waits until the job has
		// ended, so its result is set.
		job.getThread().interrupt();
		job.join();
		assertEquals( IStatus.CANCEL, job.getResult().getSeverity() );
		assertFalse( collectorManager.isRunning() );
	}

	/** Error path: no group indexes show the warning and start nothing. */
	@Test public void noArticles() throws Exception {
		ExampleProject project = open( "alt.binaries.pictures.none" );
		Display display = Display.getDefault();
		// startCollecting is expected to show a warning and return only after it closes; the timer
		// closes it after a second.
		display.timerExec( 1000, () -> display.getActiveShell().close() );
		project.startCollecting();
		// No group indexes means no project event at all, not even START.
		assertEquals( List.of(), events );
	}
}
