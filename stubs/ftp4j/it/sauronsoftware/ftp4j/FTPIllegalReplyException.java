/*
 * Stand-in for ftp4j, which no registry here serves: only the classes and members the app calls.
 * A reply the client could not read.
 */
package it.sauronsoftware.ftp4j;

public class FTPIllegalReplyException extends Exception {
}
