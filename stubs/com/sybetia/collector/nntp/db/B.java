/*
 * Stand-in for the maker's collector library: the rejection results, the articles of a collection
 * that held no image, in the embedded database.
 */
package com.sybetia.collector.nntp.db;

import com.sybetia.collector.K;
import com.sybetia.collector.P;
import com.sybetia.collector.U;
import com.sybetia.collector.X;
import com.sybetia.collector.content.db.C;
import com.sybetia.collector.content.db.G;
import com.sybetia.collector.nntp.O;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class B implements U, P {

	private static Logger logger = Logger.getLogger( B.class );
	private G embeddedDB;

	public void setEmbeddedDB( G embeddedDB ) {
		this.embeddedDB = embeddedDB;
	}

	public void initialize() throws C {
		embeddedDB.create( "CREATE TABLE IMAGE_REJECTION (GROUP_NAME VARCHAR(256), ARTICLE_NUMBER BIGINT)" );
	}

	/** Clears the results of the last collection. */
	public void D() throws C {
		try {
			embeddedDB.getConnection().createStatement().executeUpdate( "DELETE FROM IMAGE_REJECTION" );
		}
		catch ( SQLException e ) {
			throw new C( "Error clearing rejection results", e );
		}
	}

	public void collectorManagerEvent( com.sybetia.collector.G event ) {
		if ( event.B() == K.E ) event.C().B( this );
	}

	public void collectorEvent( X event ) {
		if ( ! ( event.B() instanceof O ) || ! ( (O) event.B() ).E().getImages().isEmpty() ) return;
		com.sybetia.collector.nntp.G article = ( (O) event.B() ).E();
		try ( PreparedStatement statement = embeddedDB.getConnection().prepareStatement( "INSERT INTO IMAGE_REJECTION VALUES (?, ?)" ) ) {
			statement.setString( 1, article.B().getName() );
			statement.setLong( 2, article.getArticleNumberLong() );
			statement.executeUpdate();
		}
		catch ( Exception e ) {
			logger.error( "Error recording rejected article", e );
		}
	}
}
