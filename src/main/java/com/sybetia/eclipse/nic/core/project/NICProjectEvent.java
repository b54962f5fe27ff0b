/*
 * Event object passed to NICProjectListener, carrying the project and the event type. As
 * NICProject fires them, every type except FINISH also carries the collector manager.
 */
package com.sybetia.eclipse.nic.core.project;

import com.sybetia.collector.nntp.NNTPCollectorManager;

public class NICProjectEvent {

	private NICProject project;
	private NNTPCollectorManager manager;
	private NICProjectEventType eventType;

	/**
	 * No-argument form; all fields stay null until the setters fill them.
	 */
	public NICProjectEvent() {
	}

	/**
	 * Used by NICProject for FINISH, which leaves manager null.
	 */
	public NICProjectEvent( NICProject project, NICProjectEventType eventType ) {
		this.project = project;
		this.eventType = eventType;
	}

	public NICProjectEvent( NICProject project, NNTPCollectorManager manager, NICProjectEventType eventType ) {
		this.project = project;
		this.manager = manager;
		this.eventType = eventType;
	}

	public NICProject getProject() {
		return project;
	}

	public void setProject(NICProject project) {
		this.project = project;
	}

	public NICProjectEventType getEventType() {
		return eventType;
	}

	public void setEventType(NICProjectEventType eventType) {
		this.eventType = eventType;
	}

	public NNTPCollectorManager getManager() {
		return manager;
	}

	public void setManager(NNTPCollectorManager manager) {
		this.manager = manager;
	}

}
