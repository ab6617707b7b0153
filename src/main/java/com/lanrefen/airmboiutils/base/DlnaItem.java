package com.lanrefen.airmboiutils.base;

/**
 * One link of a media server page: the resource's URL and the name shown for it.
 */
public class DlnaItem {
	private String resUrl;
	private String fileName;

	public DlnaItem(String resUrl, String fileName) {
		this.resUrl = resUrl;
		this.fileName = fileName;
	}

	public String getResUrl() {
		return resUrl;
	}

	public String getFileName() {
		return fileName;
	}
}
