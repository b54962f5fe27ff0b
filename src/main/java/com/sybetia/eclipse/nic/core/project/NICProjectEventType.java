/*
 * Lifecycle stages NICProject reports to its listeners, one for each of its fire methods.
 */
package com.sybetia.eclipse.nic.core.project;

public enum NICProjectEventType {
	START, STOP, PAUSE, RESUME, FINISH
}
