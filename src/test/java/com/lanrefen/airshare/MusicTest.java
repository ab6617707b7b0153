package com.lanrefen.airshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanrefen.airshare.activity.DlnaActivity;
import com.lanrefen.airshare.activity.MusicPlayerActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.service.MediaPlayerService;
import com.lanrefen.airshare.tools.Util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import router.RouterStandIn;

@RunWith(RobolectricTestRunner.class)
public class MusicTest {
	private RouterStandIn router;
	private ActivityController<DlnaActivity> categories;

	@Before
	public void setUp() throws Exception {
		Lan.wifiAtThisMachine(null);
		// the host's media player is told every song lasts 3:05 (its stand-in for decoding)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(185000, 0));
		File media = Lan.folder("media");
		for (int i = 1; i <= 3; i++) {
			Files.write(new File(media, "song" + i + ".mp3").toPath(), new byte[] { (byte) i });
		}
		router = Lan.router(media, null, "01&AA:BB:CC:00:00:09&127.0.0.1&1.0");
		// The controller is kept instead of only the activity, so a test can pause and resume the
		// categories screen.
		categories = Robolectric.buildActivity(DlnaActivity.class).setup();
		Lan.waitFor(() -> com.lanrefen.airmboiutils.utils.Util.info != null);
	}

	@After
	public void tearDown() {
		router.stop();
		if (MediaPlayerService.getInstance() != null) {
			MediaPlayerService.getInstance().resetPlayer();
		}
	}

	/**
	 * Taps a row in the current list and builds the player screen from the intent that the tap
	 * started.
	 */
	private MusicPlayerActivity tapSong(int position) {
		ListView list = categories.get().findViewById(R.id.contents_listview);
		list.performItemClick(null, position, position);
		Intent intent = shadowOf(categories.get()).getNextStartedActivity();
		return Robolectric.buildActivity(MusicPlayerActivity.class, intent).setup().get();
	}

	/**
	 * Reads the private mediaPlayer field of the service singleton, so it needs a song to have
	 * started the service first.
	 */
	private static ShadowMediaPlayer player() {
		return shadowOf((MediaPlayer) ReflectionHelpers.getField(MediaPlayerService.getInstance(), "mediaPlayer"));
	}

	private static void waitForText(TextView view, String text) throws InterruptedException {
		Lan.waitFor(() -> text.equals(view.getText().toString()));
	}

	/**
	 * The toast's view is cast to TextView, so this only works for toasts built from plain text.
	 */
	private static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}

	@Test
	public void playerScreenControlsARouterSong() throws Exception {
		categories.get().findViewById(R.id.music).performClick();
		// Position 2 is song3.mp3, the last song, so Next wraps round to song1.mp3 and Prev wraps
		// back.
		MusicPlayerActivity screen = tapSong(2);
		TextView title = screen.findViewById(R.id.song_name);
		waitForText(title, "song3.mp3");
		assertEquals(screen.getString(R.string.unknow), ((TextView) screen.findViewById(R.id.singer)).getText().toString());
		assertEquals("03:05", ((TextView) screen.findViewById(R.id.count_time)).getText().toString());
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

		screen.findViewById(R.id.next).performClick();
		waitForText(title, "song1.mp3");
		screen.findViewById(R.id.prev).performClick();
		waitForText(title, "song3.mp3");

		screen.findViewById(R.id.play).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		screen.findViewById(R.id.play).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());

		// Each press moves the play mode on: random, then single, then loop, with a toast naming
		// the new mode.
		screen.findViewById(R.id.play_mode).performClick();
		assertEquals(screen.getString(R.string.random), toast());
		screen.findViewById(R.id.play_mode).performClick();
		assertEquals(screen.getString(R.string.single), toast());
		// In single mode the finished song starts again, so the title stays song3.mp3 and the
		// state is STARTED.
		player().invokeCompletionListener();
		waitForText(title, "song3.mp3");
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
		screen.findViewById(R.id.play_mode).performClick();
		assertEquals(screen.getString(R.string.loop), toast());
		// In loop mode completion moves to the next song, wrapping from song3 to song1.
		player().invokeCompletionListener();
		waitForText(title, "song1.mp3");

		SeekBar progress = screen.findViewById(R.id.play_progress);
		progress.setProgress(60000);
		shadowOf(progress).getOnSeekBarChangeListener().onStopTrackingTouch(progress);
		// Releasing the seek bar seeks the player to the bar's value in ms: 60000 ms shows as
		// 01:00.
		Lan.waitFor(() -> player().getCurrentPositionRaw() == 60000);
		waitForText(screen.findViewById(R.id.curren_time), "01:00");

		screen.findViewById(R.id.sounds_button).performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((SeekBar) popup.getContentView().findViewById(R.id.sounds_progress)).setProgress(3);
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		// The volume popup's bar sets STREAM_MUSIC directly, so a value of 3 becomes volume 3.
		assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// when no song loads any more, Next and Prev try each once and stop
		for (int i = 1; i <= 3; i++) {
			// Every song URL now fails to load with an IOException, and the test only needs the
			// two clicks below to return.
			ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:8200/MediaItems/song" + i + ".mp3"), new IOException("unreachable"));
		}
		screen.findViewById(R.id.next).performClick();
		screen.findViewById(R.id.prev).performClick();

		screen.findViewById(R.id.backtolist).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void miniBarShowsAndDrivesThePlayer() throws Exception {
		categories.get().findViewById(R.id.music).performClick();
		tapSong(0);
		// The service must be running before the pause and resume, so that the resumed categories
		// screen shows the mini bar with the current song.
		Lan.waitFor(() -> MediaPlayerService.getInstance().isRunning());
		categories.pause().resume();
		DlnaActivity activity = categories.get();
		TextView name = activity.findViewById(R.id.music_name);
		waitForText(name, "song1.mp3");

		activity.findViewById(R.id.next).performClick();
		waitForText(name, "song2.mp3");
		// The mini bar's play button pauses the service's player, and the next click starts it
		// again.
		activity.findViewById(R.id.play).performClick();
		assertFalse(MediaPlayerService.getInstance().isPlaying());
		activity.findViewById(R.id.play).performClick();
		SeekBar bar = activity.findViewById(R.id.play_progress);
		// on a 320 dp screen the seek bar has room beside the buttons
		assertTrue(bar.getWidth() > activity.findViewById(R.id.statusbar).getWidth() / 3);
		bar.setProgress(30000);
		// Releasing the mini seek bar seeks the shared player to 30000 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Lan.waitFor(() -> player().getCurrentPositionRaw() == 30000);

		activity.findViewById(R.id.album_picture_mini).performClick();
		Intent open = shadowOf(activity).getNextStartedActivity();
		// The album picture opens the player screen with no extras, and that screen takes
		// song2.mp3 from the running service.
		assertEquals(null, open.getExtras());
		MusicPlayerActivity screen = Robolectric.buildActivity(MusicPlayerActivity.class, open).setup().get();
		assertEquals("song2.mp3", ((TextView) screen.findViewById(R.id.song_name)).getText().toString());
	}

	@Test
	public void downloadedSongsPlayAndCallsPauseAndResume() throws Exception {
		File downloads = new File(Util.getSDCardPath() + "/AirShare/download/");
		Files.write(new File(downloads, "local1.mp3").toPath(), new byte[] { 1 });
		Files.write(new File(downloads, "local2.mp3").toPath(), new byte[] { 2 });
		categories.get().findViewById(R.id.download).performClick();
		// Position 1 in the download list is local2.mp3, and Next wraps round to local1.mp3.
		MusicPlayerActivity screen = tapSong(1);
		TextView title = screen.findViewById(R.id.song_name);
		waitForText(title, "local2.mp3");
		assertEquals(screen.getString(R.string.unknow), ((TextView) screen.findViewById(R.id.singer)).getText().toString());
		screen.findViewById(R.id.next).performClick();
		waitForText(title, "local1.mp3");

		Context app = RuntimeEnvironment.getApplication();
		// An outgoing-call broadcast pauses playback.
		app.sendBroadcast(new Intent("android.intent.action.NEW_OUTGOING_CALL"));
		Lan.waitFor(() -> !MediaPlayerService.getInstance().isPlaying());
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		// Play is pressed again so the ringing check below starts from a playing player.
		screen.findViewById(R.id.play).performClick();

		app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		// Ringing pauses the player, and going back to idle starts it again.
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertEquals(ShadowMediaPlayer.State.STARTED, player().getState());
	}
}
