/*
 * Stand-in for the maker's collector library: the NNTP server and where images are written.
 */
package com.sybetia.collector.nntp;

public class NNTPCollectorSettings {

	private String hostName = "localhost";
	private int port = 119;
	private String loginName;
	private String loginPassword;
	private FileSettings fileSettings = new FileSettings();

	public static class FileSettings {
		private String fileRootPath;

		public String getFileRootPath() {
			return fileRootPath;
		}

		public void setFileRootPath( String fileRootPath ) {
			this.fileRootPath = fileRootPath;
		}
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName( String hostName ) {
		this.hostName = hostName;
	}

	public int getPort() {
		return port;
	}

	public void setPort( int port ) {
		this.port = port;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName( String loginName ) {
		this.loginName = loginName;
	}

	public String getLoginPassword() {
		return loginPassword;
	}

	public void setLoginPassword( String loginPassword ) {
		this.loginPassword = loginPassword;
	}

	public FileSettings getFileSettings() {
		return fileSettings;
	}

	public void setFileSettings( FileSettings fileSettings ) {
		this.fileSettings = fileSettings;
	}
}
