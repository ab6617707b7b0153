package com.lanrefen.airmboiutils.base;

/**
 * One server found by discovery: its mode code, MAC, IP and firmware version.
 */
public class MacInfo {
	private String mode;
	private String mac;
	private String ip;
	private String version;

	public MacInfo(String mode, String mac, String ip, String version) {
		this.mode = mode;
		this.mac = mac;
		this.ip = ip;
		this.version = version;
	}

	public String getMode() {
		return mode;
	}

	public String getMac() {
		return mac;
	}

	public String getIp() {
		return ip;
	}

	public String getVersion() {
		return version;
	}
}
