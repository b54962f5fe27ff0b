/*
 * Drives a NIC project through the plug-in's classes: arguments host, port and group (default
 * localhost 119 alt.binaries.pictures.test).
 */
package com.sybetia.eclipse.nic.example;

import com.sybetia.collector.nntp.db.A;
import com.sybetia.eclipse.nic.core.operation.GetNewsgroupsOperation;
import com.sybetia.eclipse.nic.core.project.NICProject;
import com.sybetia.eclipse.nic.core.project.NICProjectEventType;
import com.sybetia.eclipse.nic.core.project.NICProjectNature;

import java.util.concurrent.CountDownLatch;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.ProgressProvider;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;

/**
 * Equinox application that opens a new NIC project from its arguments, lists the server's
 * newsgroups, runs one collection with a pause and a resume, then prints the saved images and the
 * repository counts before it closes the project.
 */
public class ExampleApplication implements IApplication {

	public Object start( IApplicationContext context ) throws Exception {
		// Launcher passes the command-line arguments under this key; each missing argument falls
		// back to the default chosen below.
		String[] args = (String[]) context.getArguments().get( "application.args" );
		// Turns on the resources plug-in's auto-refresh preference, so the workspace uses refresh
		// providers such as the one plugin.xml registers.
		InstanceScope.INSTANCE.getNode( ResourcesPlugin.PI_RESOURCES ).putBoolean( ResourcesPlugin.PREF_AUTO_REFRESH, true );
		// Every job's progress monitor prints its task names prefixed with the job's name, so the
		// collector job's progress shows on the console; all other monitor calls do nothing.
		Job.getJobManager().setProgressProvider( new ProgressProvider() {
			public IProgressMonitor createMonitor( Job job ) {
				return new NullProgressMonitor() {
					public void setTaskName( String name ) {
						System.out.println( job.getName() + ": " + name );
					}
				};
			}
		} );
		ExampleProjectManager manager = new ExampleProjectManager();
		// The current time in the name makes each run create a new project; a second argument that
		// is not a number makes Integer.parseInt throw.
		ExampleProject project = open( manager, "example-" + System.currentTimeMillis(), args.length > 0 ? args[0] : "localhost",
			args.length > 1 ? Integer.parseInt( args[1] ) : 119, args.length > 2 ? args[2] : "alt.binaries.pictures.test" );

		// The operation runs on this thread, and a failure is read from getException afterwards
		// rather than thrown.
		GetNewsgroupsOperation operation = new GetNewsgroupsOperation( project.getSettings() );
		operation.run( new NullProgressMonitor() );
		System.out.println( "Newsgroups: " + operation.getGroups().size() + ( operation.getException() != null ? ", " + operation.getException() : "" ) );

		// A FINISH event counts down finished and any other event counts down started; further
		// events leave a latch at zero.
		CountDownLatch started = new CountDownLatch( 1 ), finished = new CountDownLatch( 1 );
		project.addListener( event -> {
			System.out.println( "Project event: " + event.getEventType() );
			( event.getEventType() == NICProjectEventType.FINISH ? finished : started ).countDown();
		} );
		Display display = Display.getDefault();
		// After three seconds whatever shell is active is closed, so a dialog open at that moment
		// does not hold up the run.
		display.timerExec( 3000, () -> { if ( display.getActiveShell() != null ) display.getActiveShell().close(); } );
		project.startCollecting();
		// started is zero here only if an event arrived during startCollecting; otherwise the
		// pause, the resume and the wait for FINISH are skipped, and the 200 ms sleep lets
		// collection get under way before the pause.
		if ( started.getCount() == 0 ) {
			Thread.sleep( 200 );
			project.pauseCollecting();
			project.resumeCollecting();
			finished.await();
		}
		// Gives the workspace refresh time to pick up image files written by the collector before
		// the images folder is listed.
		Thread.sleep( 2000 );

		IFolder images = project.getIProject().getFolder( "images" );
		A repository = (A) project.getIProject().getSessionProperty( NICProject.qImageDataRepo );
		IResource[] saved = images.members();
		for ( IResource image : saved ) System.out.println( "Image: " + image.getFullPath() );
		System.out.println( "Images in the repository: " + repository.count() );
		// The delete goes through the workspace, and the count printed after it shows whether the
		// image's repository record went too.
		if ( saved.length > 0 ) {
			saved[0].delete( true, null );
			System.out.println( "Deleted " + saved[0].getName() + ", images in the repository: " + repository.count() );
		}
		project.close();
		return IApplication.EXIT_OK;
	}

	/** Creates, saves and opens a NIC project in the workspace. */
	public static ExampleProject open( ExampleProjectManager manager, String name, String host, int port, String group ) throws Exception {
		IProject iproject = ResourcesPlugin.getWorkspace().getRoot().getProject( name );
		ExampleProject project = new ExampleProject();
		manager.createProject( project, new String[] { NICProjectNature.ID }, null, iproject, null );
		manager.initialize( project );
		project.getSettings().setHostName( host );
		project.getSettings().setPort( port );
		project.newsgroups.add( group );
		manager.save( project, null );
		manager.openProject( project, iproject, null );
		return project;
	}

	public void stop() {
	}
}
