package com.lanrefen.airshare.base;

/**
 * A downloaded file: where it lies, the server folder it came from, and its modification time in
 * milliseconds, as a decimal string, when it was last in step with the server.
 */
public class ServerFile {
	private String localPath;
	private String serverPath;
	private String modificationOnServer;

	public ServerFile(String localPath, String serverPath, String modificationOnServer) {
		this.localPath = localPath;
		this.serverPath = serverPath;
		this.modificationOnServer = modificationOnServer;
	}

	public String getLocalPath() {
		return localPath;
	}

	public String getServerPath() {
		return serverPath;
	}

	public String getModificationOnServer() {
		return modificationOnServer;
	}
}
