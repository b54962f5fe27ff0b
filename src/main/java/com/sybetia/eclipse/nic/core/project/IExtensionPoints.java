/*
 * Holds three string identifiers under the com.sybetia.eclipse.nic namespace, for project,
 * importing and upgrading.
 */
package com.sybetia.eclipse.nic.core.project;

public interface IExtensionPoints {
	public String NIC_PROJECT		= "com.sybetia.eclipse.nic.project";
	public String NIC_PROJECT_IMPORTING	= "com.sybetia.eclipse.nic.importing";
	public String NIC_PROJECT_UPGRADING	= "com.sybetia.eclipse.nic.upgrading";
}
