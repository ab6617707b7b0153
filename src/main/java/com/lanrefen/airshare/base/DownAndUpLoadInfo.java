/*
 * Plain data holder for one file transfer, with no checks or logic. The type field, set from the
 * TYPE_UPLOAD or TYPE_DOWNLOAD constants, tells which path fields apply: an upload fills
 * toUploadPath and needUploadFilePath, a download needDownFilePath. UploadActivity builds one
 * record per chosen file with the download path left null.
 */
package com.lanrefen.airshare.base;

/**
 * 封装向下载，上传的信息的一个类
 */
public class DownAndUpLoadInfo {
	/**
	 * 下载，上传的文件名
	 */
	private String downOrUploadFileName;
	/**
	 * 下载，上传的文件大小
	 */
	private long downOrUploadFileSize;
	/**
	 * 下载类型还是上传类型
	 */
	private String type;
	/**
	 * 上传的话，把文件上传到哪個路径
	 */
	private String toUploadPath;
	
	/**
	 * 需要上传的文件的路径
	 */
	private String needUploadFilePath;
	
	/**
	 * 需要从ftp上下载的的文件在ftp上的的路径
	 */
	private String needDownFilePath;
	
	/**
	 * Leaves every string null and the size 0, for filling through the setters.
	 */
	public DownAndUpLoadInfo() {
	}
	/**
	 * Arguments follow the field order; UploadActivity passes the size from File.length(), in
	 * bytes.
	 */
	public DownAndUpLoadInfo(String downOrUploadFileName,
			long downOrUploadFileSize, String type, String toUploadPath,String needUploadFilePath
			,String needDownFilePath) {
		this.downOrUploadFileName = downOrUploadFileName;
		this.downOrUploadFileSize = downOrUploadFileSize;
		this.type = type;
		this.toUploadPath = toUploadPath;
		this.needUploadFilePath=needUploadFilePath;
		this.needDownFilePath=needDownFilePath;
	}

	public String getDownOrUploadFileName() {
		return downOrUploadFileName;
	}
	public void setDownOrUploadFileName(String downOrUploadFileName) {
		this.downOrUploadFileName = downOrUploadFileName;
	}
	public long getDownOrUploadFileSize() {
		return downOrUploadFileSize;
	}
	public void setDownOrUploadFileSize(long downOrUploadFileSize) {
		this.downOrUploadFileSize = downOrUploadFileSize;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getToUploadPath() {
		return toUploadPath;
	}
	public void setToUploadPath(String toUploadPath) {
		this.toUploadPath = toUploadPath;
	}
	public String getNeedUploadFilePath() {
		return needUploadFilePath;
	}
	public void setNeedUploadFilePath(String needUploadFilePath) {
		this.needUploadFilePath = needUploadFilePath;
	}
	public String getNeedDownFilePath() {
		return needDownFilePath;
	}
	public void setNeedDownFilePath(String needDownFilePath) {
		this.needDownFilePath = needDownFilePath;
	}
}
