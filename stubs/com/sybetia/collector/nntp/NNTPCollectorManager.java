/*
 * Stand-in for the maker's collector library: runs collectors on its pool, pauses, resumes and
 * shuts them down, and tells its listeners.
 */
package com.sybetia.collector.nntp;

import com.sybetia.collector.G;
import com.sybetia.collector.K;
import com.sybetia.collector.ShutdownType;
import com.sybetia.collector.U;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NNTPCollectorManager {

	private final List<U> listeners = new CopyOnWriteArrayList<>();
	private NNTPCollectorContext collectorContext;
	private ExecutorService collectorPool;
	private volatile boolean running;
	private boolean paused;

	public void addListener( U listener ) {
		if ( ! listeners.contains( listener ) ) listeners.add( listener );
	}

	public void setCollectorContext( NNTPCollectorContext collectorContext ) {
		this.collectorContext = collectorContext;
	}

	public NNTPCollectorContext getCollectorContext() {
		return collectorContext;
	}

	public synchronized void start() {
		collectorPool = Executors.newCachedThreadPool();
		running = true;
		paused = false;
	}

	public ExecutorService getCollectorPool() {
		return collectorPool;
	}

	public boolean isRunning() {
		return running;
	}

	public synchronized void pause() {
		paused = true;
		fire( K.B, null );
	}

	public synchronized void resume() {
		paused = false;
		notifyAll();
		fire( K.A, null );
	}

	/** Blocks a collector while paused; returns whether to go on. */
	public synchronized boolean proceed() throws InterruptedException {
		while ( paused && running ) wait();
		return running;
	}

	public void shutdown() {
		shutdown( ShutdownType.GRACEFUL );
	}

	public synchronized void shutdown( ShutdownType type ) {
		running = false;
		notifyAll();
		if ( type == ShutdownType.FORCED ) collectorPool.shutdownNow();
		else collectorPool.shutdown();
		fire( K.C, null );
	}

	/** Tells the listeners; a collector that finishes ends the run. */
	public void fire( K type, D collector ) {
		if ( type == K.F ) {
			running = false;
			collectorPool.shutdown();
		}
		for ( U listener : listeners ) listener.collectorManagerEvent( new G( type, collector ) );
	}
}
