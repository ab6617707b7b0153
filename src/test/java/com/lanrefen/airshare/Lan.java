package com.lanrefen.airshare;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import com.lanrefen.airshare.activity.DlnaActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import router.RouterStandIn;

/**
 * Test support: the host's Wi-Fi points at this machine, the router stand-in runs on loopback, and
 * waits let background work and the main looper run.
 */
final class Lan {
	private Lan() {
	}

	/** The DHCP gateway, which the app falls back on, is this machine. */
	static void wifiAtThisMachine(String bssid) {
		WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.gateway = 0x0100007f; // 127.0.0.1
		shadowOf(wifi).setDhcpInfo(dhcp);
		shadowOf(wifi.getConnectionInfo()).setBSSID(bssid);
	}

	/** The categories screen, once discovery has picked a server. */
	static DlnaActivity openCategories() throws InterruptedException {
		com.lanrefen.airmboiutils.utils.Util.info = null;
		DlnaActivity activity = Robolectric.buildActivity(DlnaActivity.class).setup().get();
		waitFor(() -> com.lanrefen.airmboiutils.utils.Util.info != null);
		return activity;
	}

	static File folder(String name) throws IOException {
		return Files.createTempDirectory(name).toFile();
	}

	static RouterStandIn router(File media, File ftp, String... replies) throws Exception {
		RouterStandIn router = new RouterStandIn(media, ftp, replies);
		router.start();
		return router;
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			Thread.sleep(50);
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
