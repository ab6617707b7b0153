package com.lanrefen.airshare.base;

/**
 * Int codes for which view to show and for error or exit states; both groups reuse 1 to 3.
 */
public class Type {
	public static final int showCategoriesView=1;
	public static final int showContentsListView=2;
	public static final int showUploadView=3;
	/**
	 * 连接失败
	 */
	public static final int loginFtpError=1;
	public static final int loginDlnaError=2;
	public static final int isExit=3;
	public static final int ftpInterrupt=4;
	public static final int dlnaInterrupt=5;
}
