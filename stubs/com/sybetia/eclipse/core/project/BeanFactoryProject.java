/*
 * Stand-in for the maker's project framework: a project holding a Spring bean factory.
 */
package com.sybetia.eclipse.core.project;

import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;

public interface BeanFactoryProject {
	public void setBeanFactory( ConfigurableListableBeanFactory beanFactory );
	public ConfigurableListableBeanFactory getBeanFactory();
}
