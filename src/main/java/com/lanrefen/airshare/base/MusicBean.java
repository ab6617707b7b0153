/*
 * Holds four strings about one song. The constructor takes id, album id, name and singer in that
 * order, and the getters only return them.
 */
package com.lanrefen.airshare.base;

/**
 * What the media store knows of a local song.
 */
public class MusicBean {
	private String id;
	private String album_id;
	private String name;
	private String singer;

	public MusicBean(String id, String album_id, String name, String singer) {
		this.id = id;
		this.album_id = album_id;
		this.name = name;
		this.singer = singer;
	}

	public String getId() {
		return id;
	}

	public String getAlbum_id() {
		return album_id;
	}

	public String getName() {
		return name;
	}

	public String getSinger() {
		return singer;
	}
}
