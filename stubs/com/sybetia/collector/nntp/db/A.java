/*
 * Stand-in for the maker's collector library: the image data repository in the embedded database,
 * recording each image a collector saves.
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
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.log4j.Logger;

public class A implements U, P {

	private static Logger logger = Logger.getLogger( A.class );
	private G embeddedDB;

	public void setEmbeddedDB( G embeddedDB ) {
		this.embeddedDB = embeddedDB;
	}

	public void initialize() throws C {
		embeddedDB.create( "CREATE TABLE IMAGE_DATA (PATH VARCHAR(1024) PRIMARY KEY, GROUP_NAME VARCHAR(256), ARTICLE_NUMBER BIGINT)" );
	}

	public void collectorManagerEvent( com.sybetia.collector.G event ) {
		if ( event.B() == K.E ) event.C().B( this );
	}

	public void collectorEvent( X event ) {
		if ( ! ( event.B() instanceof O ) ) return;
		com.sybetia.collector.nntp.G article = ( (O) event.B() ).E();
		for ( String path : article.getImages() ) {
			try ( PreparedStatement statement = embeddedDB.getConnection().prepareStatement( "INSERT INTO IMAGE_DATA VALUES (?, ?, ?)" ) ) {
				A( new com.sybetia.collector.content.file.image.B( path ) );
				statement.setString( 1, path );
				statement.setString( 2, article.B().getName() );
				statement.setLong( 3, article.getArticleNumberLong() );
				statement.executeUpdate();
			}
			catch ( Exception e ) {
				logger.error( "Error recording image " + path, e );
			}
		}
	}

	/** Removes the image's record. */
	public void A( com.sybetia.collector.content.file.image.B image ) throws C {
		try ( PreparedStatement statement = embeddedDB.getConnection().prepareStatement( "DELETE FROM IMAGE_DATA WHERE PATH = ?" ) ) {
			statement.setString( 1, image.getPath() );
			statement.executeUpdate();
		}
		catch ( SQLException e ) {
			throw new C( "Error deleting image " + image.getPath(), e );
		}
	}

	public int count() throws C {
		try ( ResultSet result = embeddedDB.getConnection().createStatement().executeQuery( "SELECT COUNT(*) FROM IMAGE_DATA" ) ) {
			result.next();
			return result.getInt( 1 );
		}
		catch ( SQLException e ) {
			throw new C( "Error counting images", e );
		}
	}
}
