/*
 * Stand-in for the maker's collector library: the collector that fetches each indexed article over
 * NNTP, writes its base64 image attachments under the file root path and tells its listeners.
 */
package com.sybetia.collector.nntp;

import com.sybetia.collector.K;
import com.sybetia.collector.P;
import com.sybetia.collector.X;

import java.io.BufferedReader;
import java.io.File;
import java.io.Reader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class D implements Runnable {

	private static Logger logger = Logger.getLogger( D.class );

	private final NNTPCollectorManager manager;
	private final List<B> groupIndexes;
	private final List<P> listeners = new CopyOnWriteArrayList<>();

	public D( NNTPCollectorManager manager, List<B> groupIndexes ) {
		this.manager = manager;
		this.groupIndexes = groupIndexes;
	}

	public void B( P listener ) {
		listeners.add( listener );
	}

	public void run() {
		manager.fire( K.E, this );
		try {
			NNTPCollectorContext context = manager.getCollectorContext();
			File root = new File( context.getCollectorSettings().getFileSettings().getFileRootPath() );
			com.sybetia.net.nntp.D client = context.getConnectionPool().A();
			for ( B index : groupIndexes ) {
				client.selectNewsgroup( index.getName() );
				for ( long number = index.getFirst(); number <= index.getLast(); number++ ) {
					if ( ! manager.proceed() ) return;
					Reader reader = client.retrieveArticle( number );
					if ( reader == null ) continue;
					List<String> lines = new BufferedReader( reader ).lines().collect( java.util.stream.Collectors.toCollection( ArrayList::new ) );
					Map<String, String> headers = headers( lines );
					G article = new G( index, number, headers.get( "subject" ) );
					content( headers, lines, article, root );
					for ( P listener : listeners ) listener.collectorEvent( new X( new O( article ) ) );
				}
			}
		}
		catch ( Exception e ) {
			logger.error( "Error collecting articles", e );
		}
		finally {
			if ( manager.isRunning() ) manager.fire( K.F, this );
		}
	}

	/** Takes the header lines and the blank line after them off lines. */
	private static Map<String, String> headers( List<String> lines ) {
		Map<String, String> headers = new HashMap<>();
		String last = null;
		while ( ! lines.isEmpty() ) {
			String line = lines.remove( 0 );
			if ( line.isEmpty() ) break;
			if ( Character.isWhitespace( line.charAt( 0 ) ) && last != null ) headers.merge( last, line.trim(), ( a, b ) -> a + " " + b );
			else if ( line.indexOf( ':' ) > 0 ) {
				last = line.substring( 0, line.indexOf( ':' ) ).trim().toLowerCase();
				headers.put( last, line.substring( line.indexOf( ':' ) + 1 ).trim() );
			}
		}
		return headers;
	}

	private void content( Map<String, String> headers, List<String> body, G article, File root ) throws Exception {
		String type = headers.getOrDefault( "content-type", "text/plain" );
		String boundary = parameter( type, "boundary" );
		if ( type.toLowerCase().startsWith( "multipart/" ) && boundary != null ) {
			List<String> part = null;
			for ( String line : body ) {
				if ( line.startsWith( "--" + boundary ) ) {
					if ( part != null ) content( headers( part ), part, article, root );
					part = line.startsWith( "--" + boundary + "--" ) ? null : new ArrayList<>();
				}
				else if ( part != null ) part.add( line );
			}
			return;
		}
		String name = parameter( headers.getOrDefault( "content-disposition", "" ), "filename" );
		if ( name == null ) name = parameter( type, "name" );
		if ( ! type.toLowerCase().startsWith( "image/" ) || ! "base64".equalsIgnoreCase( headers.get( "content-transfer-encoding" ) ) ) return;
		File file = new File( root, name != null ? new File( name ).getName() : article.getArticleNumberLong() + "." + type.substring( 6 ) );
		Files.write( file.toPath(), Base64.getMimeDecoder().decode( String.join( "", body ) ) );
		article.getImages().add( file.getPath() );
	}

	private static String parameter( String header, String name ) {
		Matcher matcher = Pattern.compile( "(?<![\\w-])" + name + "=\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE ).matcher( header );
		return matcher.find() ? matcher.group( 1 ) : null;
	}
}
