/*
 * Stand-in for ftp4j, which no registry here serves: only the classes and members the app calls,
 * handing the work on to commons-net's FTP client.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

public class FTPClient {
	private final org.apache.commons.net.ftp.FTPClient client = new org.apache.commons.net.ftp.FTPClient();
	private volatile boolean aborted;

	public void connect(String host, int port) throws IOException, FTPException {
		client.setConnectTimeout(5000);
		client.connect(host, port);
		check(org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(client.getReplyCode()));
	}

	public void login(String user, String password) throws IOException, FTPException {
		check(client.login(user, password));
		client.enterLocalPassiveMode();
		check(client.setFileType(org.apache.commons.net.ftp.FTP.BINARY_FILE_TYPE));
	}

	public boolean isConnected() {
		return client.isConnected();
	}

	public String currentDirectory() throws IOException, FTPException {
		String path = client.printWorkingDirectory();
		check(path != null);
		return path;
	}

	public void changeDirectory(String path) throws IOException, FTPException {
		check(client.changeWorkingDirectory(path));
	}

	public void changeDirectoryUp() throws IOException, FTPException {
		check(client.changeToParentDirectory());
	}

	public FTPFile[] list() throws IOException, FTPException {
		org.apache.commons.net.ftp.FTPFile[] entries = client.listFiles();
		check(org.apache.commons.net.ftp.FTPReply.isPositiveCompletion(client.getReplyCode()));
		FTPFile[] files = new FTPFile[entries.length];
		for (int i = 0; i < entries.length; i++) {
			org.apache.commons.net.ftp.FTPFile entry = entries[i];
			files[i] = new FTPFile(entry.getName(), entry.isDirectory() ? FTPFile.TYPE_DIRECTORY : FTPFile.TYPE_FILE,
					entry.getSize(), entry.getTimestamp() == null ? new Date(0) : entry.getTimestamp().getTime());
		}
		return files;
	}

	public void deleteFile(String path) throws IOException, FTPException {
		check(client.deleteFile(path));
	}

	public void deleteDirectory(String path) throws IOException, FTPException {
		check(client.removeDirectory(path));
	}

	public void rename(String oldPath, String newPath) throws IOException, FTPException {
		check(client.rename(oldPath, newPath));
	}

	public void createDirectory(String path) throws IOException, FTPException {
		check(client.makeDirectory(path));
	}

	/**
	 * Stores the file in the current directory under its own name.
	 */
	public void upload(File file, FTPDataTransferListener listener) throws IOException, FTPException {
		InputStream in = new FileInputStream(file);
		OutputStream out = client.storeFileStream(file.getName());
		check(out != null);
		transfer(in, out, listener);
	}

	public void download(String remotePath, File file, FTPDataTransferListener listener)
			throws IOException, FTPException {
		InputStream in = client.retrieveFileStream(remotePath);
		check(in != null);
		transfer(in, new FileOutputStream(file), listener);
	}

	/**
	 * Stops the transfer under way; it tells its listener aborted() and throws.
	 */
	public void abortCurrentDataTransfer(boolean sendAbortCommand) {
		// sendAbortCommand is ignored and no ABOR is sent, where ftp4j sends one when it is true;
		// the flag only stops transfer's loop before its next read.
		aborted = true;
	}

	public void disconnect(boolean sendQuitCommand) throws IOException {
		if (sendQuitCommand) {
			client.logout();
		}
		client.disconnect();
	}

	private void transfer(InputStream in, OutputStream out, FTPDataTransferListener listener)
			throws IOException, FTPException {
		aborted = false;
		// A null listener throws NullPointerException here, where ftp4j accepts null.
		listener.started();
		byte[] buffer = new byte[64 * 1024];
		int length;
		try {
			while (!aborted && (length = in.read(buffer)) != -1) {
				out.write(buffer, 0, length);
				listener.transferred(length);
			}
		} catch (IOException e) {
			listener.failed();
			throw e;
		} finally {
			in.close();
			out.close();
		}
		boolean completed = client.completePendingCommand();
		if (aborted) {
			listener.aborted();
			// An abort throws FTPException with code 426, where ftp4j throws FTPAbortedException.
			throw new FTPException(426, "Transfer aborted");
		} else if (completed) {
			listener.completed();
		} else {
			listener.failed();
			check(false);
		}
	}

	private void check(boolean done) throws FTPException {
		if (!done) {
			throw new FTPException(client.getReplyCode(), client.getReplyString());
		}
	}
}
