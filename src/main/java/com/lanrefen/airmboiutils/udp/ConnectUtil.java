/*
 * Finds servers by broadcasting the text "@getmac" five times, half a second apart (about 2.5 s in
 * all), to UDP_CONNECT_PORT. acceptIpFromService is started before the first send and stopped
 * after the last. Its socket and the sending socket are then closed, and the set of strings it
 * gathered is returned.
 */
package com.lanrefen.airmboiutils.udp;

import com.lanrefen.airmboiutils.base.Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.Set;

public class ConnectUtil {
	/**
	 * The field is static, so every instance shares it. closeSocket sets it to null after each
	 * query round, and the next call creates a fresh socket.
	 */
	private static MulticastSocket multicastSocket;
	private DatagramPacket dataPacket;
	private AcceptIpFromService acceptIpFromService;
	private InetAddress address;

	public Set<String> getServiceIpAddress() {
		int time = 0;
		if (acceptIpFromService == null) {
			acceptIpFromService = new AcceptIpFromService();
		}
		acceptIpFromService.start();
		try {
			multicastSocket = new MulticastSocket();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// 广播5次查询请求，被中断的等待不计入次数
		while (time < 5) {
			sendIpToService();
			try {
				Thread.sleep(500);
				time++;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// 关闭接收线程
		if (acceptIpFromService.getServerSocket() != null) {
			try {
				acceptIpFromService.stopAccept();
				acceptIpFromService.getServerSocket().close();
				closeSocket();
				System.gc();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return acceptIpFromService.getGateways();
	}

	private void sendIpToService() {
		String string = "@getmac"; // 对服务器说的话
		try {
			byte data[] = string.getBytes();
			// A limited broadcast reaches only the local subnet. The system property
			// airshare.broadcastAddress points the query elsewhere, e.g. at this machine in tests.
			address = InetAddress.getByName(System.getProperty("airshare.broadcastAddress", "255.255.255.255"));
			dataPacket = new DatagramPacket(data, data.length, address,
					Constants.UDP_CONNECT_PORT);
			multicastSocket.send(dataPacket);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void closeSocket() {
		multicastSocket.disconnect();
		multicastSocket.close();
		multicastSocket = null;
	}

}
