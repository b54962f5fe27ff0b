/*
 * Stand-in for the maker's collector library: an embedded Derby database.
 */
package com.sybetia.collector.content.db;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

import org.apache.derby.iapi.jdbc.AutoloadedDriver;

public class G {

	private final AutoloadedDriver driver = new AutoloadedDriver();
	private String dbName;
	private Connection connection;

	public boolean isOpen() {
		return connection != null;
	}

	public void setDbName( String dbName ) {
		this.dbName = dbName;
	}

	/** Opens the database on first use; I when another instance holds it. */
	public synchronized Connection getConnection() throws C {
		if ( connection == null ) {
			try {
				connection = driver.connect( "jdbc:derby:" + dbName + ";create=true", new Properties() );
			}
			catch ( SQLException e ) {
				for ( SQLException next = e; next != null; next = next.getNextException() ) {
					if ( "XSDB6".equals( next.getSQLState() ) ) throw new I( "Database " + dbName + " is in use", e );
				}
				throw new C( "Error opening database " + dbName, e );
			}
		}
		return connection;
	}

	/** Creates a table unless it is there. */
	public void create( String ddl ) throws C {
		try {
			getConnection().createStatement().execute( ddl );
		}
		catch ( SQLException e ) {
			if ( ! "X0Y32".equals( e.getSQLState() ) ) throw new C( "Error creating table", e );
		}
	}

	public synchronized void closeConnection() throws SQLException {
		connection.close();
		connection = null;
	}

	public void shutdown() {
		try {
			driver.connect( "jdbc:derby:" + dbName + ";shutdown=true", new Properties() );
		}
		catch ( SQLException e ) {
			// 08006: the database has shut down
		}
	}
}
