/*
 * MIME type strings: one full type for Word documents and four top-level type prefixes.
 */
package com.lanrefen.airshare.base;

public class FileType {
	public static final String wordFile="application/msword";
	public static final String imageFile="image";
	public static final String audioFile="audio";
	public static final String videoFile="video";
	public static final String txtFile="text";
}
