package com.lanrefen.airmboiutils.udp;

import com.lanrefen.airmboiutils.base.Constants;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Collects the servers' reply strings arriving on UDP_ACCEPT_PORT until stopAccept is called and
 * the socket is closed.
 */
public class AcceptIpFromService extends Thread {
	private DatagramSocket serverSocket;
	private volatile boolean accepting = true;
	private Set<String> gateways = Collections.synchronizedSet(new HashSet<String>());

	public AcceptIpFromService() {
		// Bound here, before the first query is sent, so no reply is missed.
		try {
			serverSocket = new DatagramSocket(Constants.UDP_ACCEPT_PORT);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void run() {
		byte[] buffer = new byte[1024];
		while (accepting && serverSocket != null) {
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try {
				serverSocket.receive(packet);
				gateways.add(new String(packet.getData(), 0, packet.getLength()).trim());
			} catch (IOException e) {
				// closing the socket ends the wait
				break;
			}
		}
	}

	public DatagramSocket getServerSocket() {
		return serverSocket;
	}

	public void stopAccept() {
		accepting = false;
	}

	/**
	 * Once the socket is closed, waits for this thread to leave receive(): only then is the port
	 * free for the next discovery.
	 */
	public Set<String> getGateways() {
		if (serverSocket != null && serverSocket.isClosed()) {
			try {
				join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		return gateways;
	}
}
