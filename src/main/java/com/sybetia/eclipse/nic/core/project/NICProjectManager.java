/*
 * Abstract manager for the newsgroupImageCollector project type, whose data file is .nicdata.
 * initialize builds a Spring bean factory from the XML at the URL returned by B and attaches it to
 * the project. NICProject then looks up its settings, manager and database beans in that factory.
 * createProject adds the images and .thumbs folders after the base creation, and save points the
 * file root path at the images folder before the base save runs.
 */
package com.sybetia.eclipse.nic.core.project;

import com.sybetia.eclipse.core.project.AbstractBeanFactoryProjectManager;
import com.sybetia.eclipse.core.project.BeanFactoryProject;
import com.sybetia.eclipse.core.project.Project;
import com.sybetia.eclipse.core.project.ProjectException;

import java.net.URL;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.UrlResource;

public abstract class NICProjectManager extends AbstractBeanFactoryProjectManager {

	public final static String PROJECT_FILE = ".nicdata";
	public final static String PROJECT_TYPE = "newsgroupImageCollector";

	public NICProjectManager( String name, String description ) {
		super( name, PROJECT_FILE, PROJECT_TYPE, description );
	}

	/**
	 * A new factory is built on each call and replaces the project's previous one. The project
	 * must be a BeanFactoryProject; otherwise the cast fails and is reported as "Error loading
	 * bean factory".
	 */
	public void initialize( Project project ) throws ProjectException {
		if ( logger.isDebugEnabled() )
			logger.debug( "Initializing bean factory" );
		try {
			URL configUrl = new URL( B() );
			BeanFactoryProject beanProject = (BeanFactoryProject)project;

			UrlResource res = new UrlResource( configUrl );

			// the DefaultListableBeanFactory serves as the bean definition registry for the reader
			DefaultListableBeanFactory factory = new DefaultListableBeanFactory();
			XmlBeanDefinitionReader reader = new XmlBeanDefinitionReader( factory );
			// Validation is switched off, so the XML is parsed without DTD or schema checks.
			reader.setValidationMode( XmlBeanDefinitionReader.VALIDATION_NONE );
			reader.loadBeanDefinitions( res );
			beanProject.setBeanFactory( factory );
		}
		catch ( Exception e ) {
			throw new ProjectException( "Error loading bean factory.", e );
		}
	}

	@Override public void createProject(Project project, String[] natures, IProjectDescription description, IProject iproject, IProgressMonitor monitor) throws CoreException, OperationCanceledException {
		// The 3000 progress units split as 1000 for the base creation and 1000 for each folder.
		// The name is copied from the Eclipse project first so the base creation sees it.
		SubMonitor subMonitor = SubMonitor.convert( monitor, "Creating project " + iproject.getName(), 3000 );
		project.setName( iproject.getName() );
		super.createProject(project, natures, description, iproject, new SubProgressMonitor( subMonitor, 1000 ) );
		// create(true, true, ...) forces creation and marks the folder as local.
		iproject.getFolder( new Path( "images" ) ).create(true, true, new SubProgressMonitor( subMonitor, 1000 ) );
		iproject.getFolder( new Path( ".thumbs" ) ).create(true, true, new SubProgressMonitor( subMonitor, 1000 ) );
	}

	@Override public void save( Project project, IProgressMonitor monitor ) throws CoreException, ProjectException {
		SubMonitor subMonitor = SubMonitor.convert( monitor, "Saving project " + project.getName(), 1000 );
		try {
			NICProject nicProject = (NICProject)project;
			IProject iproject = nicProject.getIProject();
			// The absolute OS path of images is written into the settings on every save, so it
			// follows a moved project; NICProject.exportProject clears it again in exports.
			nicProject.getSettings().getFileSettings().setFileRootPath( iproject.getFolder( new Path( "images" ) ).
				getLocation().toOSString() );
		} catch ( ProjectException e ) {
			// A ProjectException from getSettings passes through unchanged; any other failure is
			// replaced by a new ProjectException that has no cause attached.
			throw e;
		} catch ( Exception e ) {
			throw new ProjectException( "Error setting image file root path" );
		}
		super.save( project, new SubProgressMonitor( subMonitor, 1000 ) );
	}
}
