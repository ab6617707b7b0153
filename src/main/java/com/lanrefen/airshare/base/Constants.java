/*
 * Shared constants: FTP login and port, UDP and TCP ports, local folder paths, URL suffixes,
 * broadcast action names, transfer type tags and the default upload path.
 */
package com.lanrefen.airshare.base;

public class Constants {
	/**
	 * With pwd, the login for anonymous FTP access.
	 */
	public static final String userName="anonymous";
	public static final String pwd="user";
	/**
	 * Standard FTP control port.
	 */
	public static final int ftpPort=21;
	/**
	 * 接收发送控制命令端口 *发送udp端口
	 */
	public static final int port=33568;
	/**
	 * udp监听端口
	 */
	public static final int udpListenPort=12600;
	/**
	 * 发送播放命令端口
	 */
	public static final int tcpSendPort=25641;
	/**
	 * ftp下載的內容路徑
	 */
	public static final String workSpace="/AirShare/download/";
	/**
	 * cache路径
	 */
	public static final String cacheSpace="/AirShare/cache/";
	/**
	 * 缩略图的cache
	 */
	public static final String thumbnailCacheSpace="/AirShare/thumbnail/";
	
	/**
	 * 音乐的路径
	 */
	public static final String MUSIC_CATEGORY=":8200/Music";
	/**
	 * 图片的路径
	 */
	public static final String IMAGE_CATEGORY=":8200/Image";
	
	/**
	 * 文本路径
	 */
	public static final String TEXT_CATEGORY=":8200/Text";
	
	/**
	 * 视频的路径
	 */
	public static final String VIDEO_CATEGORY=":8200/Video";
	
	/**
	 * 缩略图的路径
	 */
	public static final String THUMBNAIL_CATEGORY=":8200/Photo";
	/**
	 * URL scheme prefix; each *_CATEGORY value begins with a colon and port number, so it fits
	 * after a host.
	 */
	public static final String TAG="http://";
	
	/**
	 * 音乐的路径
	 */
	public static final String MUSIC_CATEGORY1=":50000/web/music/ushare.html";
	/**
	 * 图片的路径
	 */
	public static final String IMAGE_CATEGORY1=":50000/web/photo/ushare.html";
	
	/**
	 * 文本路径
	 */
	public static final String TEXT_CATEGORY1=":50000/web/text/ushare.html";
	
	/**
	 * 视频的路径
	 */
	public static final String VIDEO_CATEGORY1=":50000/web/video/ushare.html";
	
	/**
	 * 下载百分比
	 */
	public static final String DOWN_PERCENTAGE="com.lanrefen.media.sender.DOWN_PERCENTAGE_CHANGED";
	 
	/**
	 * 上传，下载的标识
	 */
	public static final String TYPE_UPLOAD="TYPE_UPLOAD";
	/**
	 * With TYPE_UPLOAD, the value stored in DownAndUpLoadInfo.type; UploadActivity passes
	 * TYPE_UPLOAD.
	 */
	public static final String TYPE_DOWNLOAD="TYPE_DOWNLOAD";
	
	/**
	 * 默认的upload的路径
	 */
	public static final String DEFAULT_UPLOAD_PATH="/upload/";
	
	/**
	 * 音乐等进度改变
	 */
	public static final String ON_PROGRESS_CHANGED="com.lanrefen.media.sender.ON_PROGRESS_CHANGED";
	
	/**
	 * 播放状态，暂停，播放
	 */
	public static final String ON_PLAYER_STATUS_CHANGED="com.lanrefen.media.sender.ON_PLAYER_STATUS_CHANGED";
}
