/*
 * The caller's NICProject: one index per chosen newsgroup that has articles.
 */
package com.sybetia.eclipse.nic.example;

import com.sybetia.collector.nntp.B;
import com.sybetia.collector.nntp.NNTPCollectorManager;
import com.sybetia.collector.nntp.NNTPCollectorSettings;
import com.sybetia.eclipse.nic.core.project.NICProject;
import com.sybetia.net.nntp.D;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.nntp.NewsgroupInfo;

public class ExampleProject extends NICProject {

	public final List<String> newsgroups = new ArrayList<>();

	/**
	 * Connects with the project's settings and selects each chosen newsgroup; a group the server
	 * does not select, or one with no articles, gets no index, so the list can be empty. For
	 * example, a group with articles 5 to 9 gives an index from 5 to 9.
	 */
	@Override protected List<B> getGroupIndexes( NNTPCollectorManager manager ) throws Exception {
		NNTPCollectorSettings settings = getSettings();
		D client = new D( settings.getHostName(), settings.getPort(), settings.getLoginName(), settings.getLoginPassword() );
		client.H();
		List<B> indexes = new ArrayList<>();
		for ( String newsgroup : newsgroups ) {
			NewsgroupInfo info = new NewsgroupInfo();
			if ( client.selectNewsgroup( newsgroup, info ) && info.getArticleCountLong() > 0 ) {
				indexes.add( new B( newsgroup, info.getFirstArticleLong(), info.getLastArticleLong() ) );
			}
		}
		client.disconnect();
		return indexes;
	}
}
