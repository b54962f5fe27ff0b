/*
 * Stand-in for the maker's project framework: a project tied to an Eclipse project and a bean
 * factory. A opens it, close closes it, and the export holds what save writes.
 */
package com.sybetia.eclipse.core.project;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.w3c.dom.Element;

public abstract class AbstractBeanFactoryProject extends Project implements BeanFactoryProject {

	protected Logger logger = Logger.getLogger( getClass() );
	private ConfigurableListableBeanFactory beanFactory;
	IProject iProject;

	public void setBeanFactory( ConfigurableListableBeanFactory beanFactory ) {
		this.beanFactory = beanFactory;
	}

	public ConfigurableListableBeanFactory getBeanFactory() {
		return beanFactory;
	}

	public IProject getIProject() {
		return iProject;
	}

	protected void A( IProgressMonitor monitor ) throws ProjectException {
		closed = false;
		if ( monitor != null ) monitor.done();
	}

	public void load( Element data, IProgressMonitor monitor ) throws ProjectException {
		if ( monitor != null ) monitor.done();
	}

	public void save( Element data, IProgressMonitor monitor ) throws ProjectException {
		if ( monitor != null ) monitor.done();
	}

	public void close() throws ProjectException {
		closed = true;
	}

	public void exportProject( Element exportData, IProgressMonitor monitor ) throws ProjectException {
		save( exportData, monitor );
	}
}
