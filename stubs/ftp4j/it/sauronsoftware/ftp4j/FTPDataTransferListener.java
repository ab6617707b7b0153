/*
 * Stand-in for ftp4j, which no registry here serves: only the classes and members the app calls.
 * Told how a transfer goes.
 */
package it.sauronsoftware.ftp4j;

public interface FTPDataTransferListener {
	void started();

	void transferred(int length);

	void completed();

	void aborted();

	void failed();
}
