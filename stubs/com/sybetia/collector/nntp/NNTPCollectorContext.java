/*
 * Stand-in for the maker's collector library: the settings and the NNTP connection pool built
 * from them.
 */
package com.sybetia.collector.nntp;

import com.sybetia.net.nntp.D;

import java.io.IOException;

public class NNTPCollectorContext {

	private NNTPCollectorSettings collectorSettings;
	private final ConnectionPool connectionPool = new ConnectionPool();

	/** Hands out one connected client, made anew after I. */
	public class ConnectionPool {
		private D client;

		public synchronized D A() throws Exception {
			if ( client == null ) {
				NNTPCollectorSettings s = collectorSettings;
				client = new D( s.getHostName(), s.getPort(), s.getLoginName(), s.getLoginPassword() );
				client.H();
			}
			return client;
		}

		/** Drops the connections, so the next A connects again. */
		public synchronized void I() {
			if ( client != null ) {
				try {
					client.disconnect();
				}
				catch ( IOException e ) {
					// already gone
				}
			}
			client = null;
		}
	}

	public NNTPCollectorSettings getCollectorSettings() {
		return collectorSettings;
	}

	public void setCollectorSettings( NNTPCollectorSettings collectorSettings ) {
		this.collectorSettings = collectorSettings;
	}

	public void resetConnectionPoolSettings() {
		connectionPool.I();
	}

	public ConnectionPool getConnectionPool() {
		return connectionPool;
	}
}
