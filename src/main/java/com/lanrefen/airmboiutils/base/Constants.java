package com.lanrefen.airmboiutils.base;

public class Constants {
	/**
	 * Mode codes arrive as the first "&" field of a reply. ROUTER_MODE is also the fallback when
	 * no reply names a server.
	 */
	public static final String ROUTER_MODE = "01";
	public static final String AP_MODE = "02";
	public static final String REPEATER_MODE = "06";
	public static final int UDP_CONNECT_PORT = 45454;
	public static final int UDP_ACCEPT_PORT = 54545;
	/**
	 * This is appended right after the host IP, so it starts with the port.
	 */
	public static final String refreshAddress = ":50000/web/ushare.cgi?action=apprefresh";

	public static final String ON_GET_SERVER_IP = "com.lanrefen.airmboiutils.ON_GET_SERVER_IP";
	public static final String REFRESH_LISTVIEW = "com.lanrefen.airmboiutils.REFRESH_LISTVIEW";
}
