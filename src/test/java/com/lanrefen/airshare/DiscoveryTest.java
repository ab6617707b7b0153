/*
 * Server discovery by AsynGetServerIp is checked against a RouterStandIn that answers with given
 * reply strings. The static Util.info holds the result and is cleared before each search, so
 * waiting for it to become non-null sees only the new answer. discover returns once either a
 * result or a choice AlertDialog appears, and it always stops its router. The first test runs the
 * categories screen's own search; the others open that screen only to have a context for their own
 * searches.
 */
package com.lanrefen.airshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.lanrefen.airmboiutils.asyn.AsynGetServerIp;
import com.lanrefen.airmboiutils.base.Constants;
import com.lanrefen.airmboiutils.base.MacInfo;
import com.lanrefen.airmboiutils.utils.Util;
import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.tools.FTPUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import router.RouterStandIn;

@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {
	/**
	 * The network's own BSSID. Replies carrying this MAC in upper case still count as the own
	 * access point in the tests below.
	 */
	private static final String BSSID = "aa:bb:cc:00:00:01";
	private DlnaActivity activity;

	@Before
	public void setUp() {
		Lan.wifiAtThisMachine(BSSID);
		Util.info = null;
	}

	private MacInfo discover(String... replies) throws Exception {
		RouterStandIn router = Lan.router(Lan.folder("media"), null, replies);
		try {
			// Cleared again here because opening the categories screen has already filled it.
			Util.info = null;
			new AsynGetServerIp(activity, Util.getBSSIDString(activity)).execute("");
			// When several candidates need a choice, the dialog appears instead of a result and
			// null is returned.
			Lan.waitFor(() -> Util.info != null || ShadowDialog.getLatestDialog() instanceof AlertDialog);
			return Util.info;
		} finally {
			router.stop();
		}
	}

	private void openCategoriesScreen() throws Exception {
		activity = Robolectric.buildActivity(DlnaActivity.class).setup().get();
		// The screen's own search is waited out first, so discover afterwards clears Util.info and
		// starts from nothing.
		Lan.waitFor(() -> Util.info != null);
	}

	@Test
	public void categoriesScreenFindsTheRouterBehindTheWaitingDialogAndLogsIn() throws Exception {
		RouterStandIn router = Lan.router(Lan.folder("media"), Lan.folder("ftp"), "01&AA:BB:CC:00:00:09&127.0.0.1");
		try {
			activity = Robolectric.buildActivity(DlnaActivity.class).setup().get();
			assertTrue(ShadowDialog.getLatestDialog() instanceof com.lanrefen.airmboiutils.custom.CustomDialog);
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			Lan.waitFor(() -> Util.info != null);
			assertEquals("aa:bb:cc:00:00:09", Util.info.getMac());
			assertEquals("127.0.0.1", Util.info.getIp());
			assertTrue(!ShadowDialog.getLatestDialog().isShowing());
			// ON_GET_SERVER_IP reached the screen, which logged in to the router's FTP server
			Lan.waitFor(() -> FTPUtil.getInstance().getFtpClient() != null);
			assertTrue(FTPUtil.getInstance().getFtpClient().isConnected());
		} finally {
			router.stop();
		}
	}

	@Test
	public void aSingleReplyIsReadByItsLength() throws Exception {
		openCategoriesScreen();
		MacInfo none = discover();
		assertEquals(Constants.ROUTER_MODE, none.getMode());
		assertEquals("127.0.0.1", none.getIp());
		assertNull(none.getVersion());

		MacInfo two = discover("02&AA:BB:CC:00:00:02");
		assertEquals("aa:bb:cc:00:00:02", two.getMac());
		assertEquals("127.0.0.1", two.getIp());
		assertEquals("", two.getVersion());

		MacInfo three = discover("02&AA:BB:CC:00:00:03&127.0.0.3");
		assertEquals("127.0.0.3", three.getIp());
		assertEquals("", three.getVersion());

		// With mode 06, the MAC keeps its upper case and the reply's fourth field becomes the
		// version.
		MacInfo repeater = discover("06&AA:BB:CC:00:00:04&127.0.0.4&2.1");
		assertEquals("AA:BB:CC:00:00:04", repeater.getMac());
		assertEquals("127.0.0.4", repeater.getIp());
		assertEquals("2.1", repeater.getVersion());

		MacInfo ownAp = discover("02&AA:BB:CC:00:00:01&127.0.0.5&2.2");
		assertEquals("127.0.0.5", ownAp.getIp());
		assertEquals("2.2", ownAp.getVersion());

		MacInfo otherAp = discover("02&AA:BB:CC:00:00:06&127.0.0.6&2.3");
		assertEquals("127.0.0.1", otherAp.getIp());
		assertNull(otherAp.getVersion());
	}

	@Test
	public void severalRepliesPreferTheOwnApThenTheOnlyRepeaterElseAsk() throws Exception {
		openCategoriesScreen();
		// The own access point's reply wins over a repeater's, and when the 02 reply comes from
		// another MAC, the only repeater is taken.
		assertEquals("127.0.0.7", discover("06&AA:BB:CC:00:00:08&127.0.0.8&1", "02&AA:BB:CC:00:00:01&127.0.0.7&1").getIp());
		assertEquals("127.0.0.8", discover("06&AA:BB:CC:00:00:08&127.0.0.8&1", "02&AA:BB:CC:00:00:07&127.0.0.7&1").getIp());

		// Two repeaters give no result on their own. Picking row 1 of the dialog stores that row's
		// text as the MAC and sends exactly one more broadcast.
		assertNull(discover("06&AA:BB:CC:00:00:08&127.0.0.8&1", "06&AA:BB:CC:00:00:09&127.0.0.9&1"));
		AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
		int broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size();
		String picked = choice.getListView().getAdapter().getItem(1).toString();
		shadowOf(choice).clickOnItem(1);
		assertEquals(picked, Util.info.getMac());
		assertEquals(broadcasts + 1, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}
}
