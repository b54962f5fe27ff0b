/*
 * Stand-in for the maker's project framework: creates Eclipse projects with their natures, writes
 * the project data as XML into the project file and opens a project from it (initialize, load, A).
 */
package com.sybetia.eclipse.core.project;

import com.sybetia.eclipse.core.resources.IProjectUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class AbstractBeanFactoryProjectManager extends ProjectManager {

	protected Logger logger = Logger.getLogger( getClass() );
	private final String name, projectFile, projectType, description;

	public AbstractBeanFactoryProjectManager( String name, String projectFile, String projectType, String description ) {
		this.name = name;
		this.projectFile = projectFile;
		this.projectType = projectType;
		this.description = description;
		IProjectUtils.managers.add( this );
	}

	/** Returns the URL of the beans XML. */
	protected abstract String B();

	public abstract void initialize( Project project ) throws ProjectException;

	public void createProject( Project project, String[] natures, IProjectDescription description, IProject iproject, IProgressMonitor monitor ) throws CoreException, OperationCanceledException {
		if ( description == null ) description = iproject.getWorkspace().newProjectDescription( iproject.getName() );
		description.setNatureIds( natures );
		description.setComment( this.description );
		iproject.create( description, monitor );
		iproject.open( monitor );
		( (AbstractBeanFactoryProject) project ).iProject = iproject;
		projects.put( iproject, project );
		write( iproject, newDocument() );
	}

	public void save( Project project, IProgressMonitor monitor ) throws CoreException, ProjectException {
		AbstractBeanFactoryProject beanProject = (AbstractBeanFactoryProject) project;
		Document document = newDocument();
		beanProject.save( document.getDocumentElement(), monitor );
		write( beanProject.getIProject(), document );
	}

	/** Opens the project from its project file: initialize, load, then A. */
	public void openProject( Project project, IProject iproject, IProgressMonitor monitor ) throws CoreException, ProjectException {
		AbstractBeanFactoryProject beanProject = (AbstractBeanFactoryProject) project;
		beanProject.iProject = iproject;
		project.setName( iproject.getName() );
		Element data;
		try {
			data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( iproject.getFile( projectFile ).getContents() ).getDocumentElement();
		}
		catch ( Exception e ) {
			throw new ProjectException( "Error reading " + projectFile + " of " + name, e );
		}
		initialize( project );
		beanProject.load( data, monitor );
		beanProject.A( monitor );
		projects.put( iproject, project );
	}

	public boolean owns( IProject iproject ) {
		return iproject.getFile( projectFile ).exists();
	}

	private Document newDocument() {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			document.appendChild( document.createElement( projectType ) );
			return document;
		}
		catch ( Exception e ) {
			throw new IllegalStateException( e );
		}
	}

	private void write( IProject iproject, Document document ) throws CoreException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			TransformerFactory.newInstance().newTransformer().transform( new DOMSource( document ), new StreamResult( out ) );
		}
		catch ( Exception e ) {
			throw new IllegalStateException( e );
		}
		IFile file = iproject.getFile( projectFile );
		if ( file.exists() ) file.setContents( new ByteArrayInputStream( out.toByteArray() ), true, false, null );
		else file.create( new ByteArrayInputStream( out.toByteArray() ), true, null );
	}
}
