/*
 * Fetches the whole newsgroup list from the NNTP server named in the collector settings, as a
 * runnable for a progress dialog. run never throws a fetch failure; it stores the exception
 * instead. Callers must therefore check getException before trusting getGroups.
 */
package com.sybetia.eclipse.nic.core.operation;

import com.sybetia.collector.nntp.NNTPCollectorSettings;
import com.sybetia.eclipse.core.project.ProjectException;
import com.sybetia.net.nntp.B;
import com.sybetia.net.nntp.D;
import com.sybetia.net.nntp.NNTPGroup;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.nntp.NewsgroupInfo;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class GetNewsgroupsOperation implements IRunnableWithProgress {

	/**
	 * Never cleared, so each further call to run appends to what earlier calls fetched.
	 */
	private List<NNTPGroup> groups = new ArrayList<NNTPGroup>();
	private Exception e;

	private NNTPCollectorSettings settings;

	public GetNewsgroupsOperation( NNTPCollectorSettings settings ) {
		this.settings = settings;
	}

	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		monitor.beginTask( "Downloading newsgroups", IProgressMonitor.UNKNOWN  );
		try {
			// On failure, groups is left unchanged, because fetchGroups builds its own list and
			// addAll runs only after it returns.
			groups.addAll( fetchGroups() );
		}
		catch ( Exception e ) {
			this.e = e;
		}
		monitor.done();
	}

	private List<NNTPGroup> fetchGroups() throws ProjectException, SocketException, IOException, B {

		List<NNTPGroup> groups = new ArrayList<>();

		// Opens a new D per call from host, port, login name and password; H is called on it
		// before listing.
		D client = new D( settings.getHostName(), settings.getPort(), settings.getLoginName(), settings.getLoginPassword() );
		try {
			client.H();
			NewsgroupInfo[] nntpInfoGroups = client.listNewsgroups();
			for ( NewsgroupInfo nntpInfoGroup : nntpInfoGroups ) {
				// Each NewsgroupInfo becomes an NNTPGroup holding its name and its article count
				// boxed as a Long.
				groups.add( new NNTPGroup( nntpInfoGroup.getNewsgroup(), Long.valueOf( nntpInfoGroup.getArticleCountLong() ) ) );
			}
		}
		finally {
			client.disconnect();
		}

		return groups;
	}

	public List<NNTPGroup> getGroups() {
		return groups;
	}

	public Exception getException() {
		return e;
	}
}
