/*
 * Stand-in for ftp4j, which no registry here serves: only the classes and members the app calls.
 * An FTP reply that refused a command.
 */
package it.sauronsoftware.ftp4j;

public class FTPException extends Exception {
	private final int code;

	public FTPException(int code, String message) {
		super(message);
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
