/*
 * Music player screen that drives the MediaPlayerService singleton and mirrors its state. onCreate
 * inflates the views, stretches the window and calls setParams. setParams either hands the service
 * a track and playlist from the launch extras or, with no extras, reattaches to the service that
 * is already playing. The service reports back through the handler: code 4 moves the progress bar
 * and elapsed time, and code 5 refreshes the title, artist, artwork and duration for a new track.
 * One Listener class serves every button and both seek bars by switching on the view id.
 */
package com.lanrefen.airshare.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airshare.base.MusicBean;
import com.lanrefen.airshare.custom.adapter.DlnaContentsAdapter;
import com.lanrefen.airshare.custom.adapter.LocalContentsAdapter;
import com.lanrefen.airshare.service.MediaPlayerService;
import com.lanrefen.airshare.tools.ImageUtil;
import com.lanrefen.airshare.tools.Util;

import java.io.File;
import java.util.List;

public class MusicPlayerActivity extends Activity {

	private TextView songName;
	private TextView singer;
	private SeekBar playProgress;
	private Button playMode;
	private Button last;
	private Button play;
	private Button next;
	private ImageView album_icon;
	private TextView currenTime;
	private TextView countTime;
	private Button back;
	private Button soundsButton;

	public AudioManager audiomanage;

	/**
	 * Owned by this activity: it is recycled before new artwork is loaded and again in onDestroy.
	 */
	private Bitmap albumBitmap;
	private int playmodeType;// 0 循环播放 1 随机播放 2 单曲播放
	private String[] playModeTexts;
	private Integer[] playModePictures;
	private List<File> localMusics;
	private List<DlnaItem> contents;
	/**
	 * Index into contents of the entry whose resource URL equals playURI; it keeps its previous
	 * value when no entry matches.
	 */
	private int serverContentPosition;
	private String playURI;
	private boolean isUriFromLocal;
	/**
	 * Index into localMusics of the file whose absolute path equals playURI; it keeps its previous
	 * value when no file matches.
	 */
	private int position;
	private LayoutInflater mInflater;
	private View onview;
	private PopupWindow pw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		init();
		getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		setParams();
	}

	/**
	 * Both ids go to ImageUtil.getArtwork, and when that returns null the default album picture is
	 * shown instead.
	 */
	public void setAlbumBitmap(long songid, long albumid) {
		if (albumBitmap != null) {
			albumBitmap.recycle();
			albumBitmap = null;
		}
		albumBitmap = ImageUtil.getArtwork(this, songid, albumid, true);
		if (albumBitmap != null) {
			album_icon.setImageBitmap(albumBitmap);
		} else {
			album_icon.setImageResource(R.drawable.album_picture);
		}
	}

	void init() {
		setContentView(R.layout.activity_musicplayer);
		audiomanage = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		playProgress = (SeekBar) findViewById(R.id.play_progress);
		playProgress.setOnSeekBarChangeListener(new Listener());
		last = (Button) findViewById(R.id.prev);
		last.setOnClickListener(new Listener());
		play = (Button) findViewById(R.id.play);
		play.setOnClickListener(new Listener());
		next = (Button) findViewById(R.id.next);
		next.setOnClickListener(new Listener());

		album_icon = (ImageView) findViewById(R.id.album_picture);
		currenTime = (TextView) findViewById(R.id.curren_time);
		countTime = (TextView) findViewById(R.id.count_time);
		back = (Button) findViewById(R.id.backtolist);
		back.setOnClickListener(new Listener());
		soundsButton = (Button) findViewById(R.id.sounds_button);
		soundsButton.setOnClickListener(new Listener());
		playMode = (Button) findViewById(R.id.play_mode);
		playMode.setOnClickListener(new Listener());
		songName = (TextView) findViewById(R.id.song_name);
		singer = (TextView) findViewById(R.id.singer);
		onview = findViewById(R.id.foot_bar);
		// Both arrays are indexed by playmodeType, so their order must stay loop, random, single
		// to match the values 0, 1 and 2.
		playModePictures = new Integer[] { R.drawable.loop_selector, R.drawable.random_selector,
				R.drawable.single_cycle_selector };
		playModeTexts = new String[] { getString(R.string.loop), getString(R.string.random), getString(R.string.single) };
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public void setParams() {
		Intent intent = getIntent();
		if (intent.getExtras() != null) {

			playURI = intent.getStringExtra("playURI");
			isUriFromLocal = intent.getBooleanExtra("isUriFromLocal", false);
			// Exactly one list is set: contents for remote items, localMusics for local files. The
			// position search over the null list returns at once.
			contents = isUriFromLocal ? null : DlnaContentsAdapter.getMusics();
			localMusics = isUriFromLocal ? LocalContentsAdapter.getMusics() : null;
			setCurrenServerContentPosition();
			setlocalMusicPosition();
			// When the service is not running it is started and the mode button keeps its layout
			// image. When it is running, each setter replaces the old track, lists and handler
			// before startPlay, and the current mode is read back into playmodeType.
			MediaPlayerService mediaplayServer = MediaPlayerService.getInstance(playURI, position, contents, localMusics,
					isUriFromLocal, serverContentPosition, handler, MusicPlayerActivity.this);
			if (!mediaplayServer.isRunning()) {
				mediaplayServer.start();
			} else {
				mediaplayServer.setHandler(handler);
				mediaplayServer.setServerContentPosition(serverContentPosition);
				mediaplayServer.setPlayURI(playURI);
				mediaplayServer.setPosition(position);
				mediaplayServer.setUriFromLocal(isUriFromLocal);
				mediaplayServer.setContext(MusicPlayerActivity.this);
				mediaplayServer.setContents(contents);
				mediaplayServer.setLocalMusics(localMusics);
				mediaplayServer.startPlay();
				playmodeType = mediaplayServer.getPlayMode();
				playMode.setBackgroundResource(playModePictures[playmodeType]);
			}
			mediaplayServer.startListener();
		} else {
			// With no extras, only a service that already exists can be shown, so a null instance
			// leaves the screen at its layout defaults.
			MediaPlayerService mediaplayServer = MediaPlayerService.getInstance();
			if (mediaplayServer == null) {
				return;
			}
			mediaplayServer.setHandler(handler);

			setPlayingStatus(mediaplayServer.getDuration());
			// Chosen by the service's isPlaying: while playing it shows play_selector, otherwise
			// pause_selector.
			int playPic = mediaplayServer.isPlaying() ? R.drawable.play_selector : R.drawable.pause_selector;
			play.setBackgroundResource(playPic);
			playmodeType = mediaplayServer.getPlayMode();
			playMode.setBackgroundResource(playModePictures[playmodeType]);
			mediaplayServer.startListener();
		}

	}

	/**
	 * mode must be 0 to 2 because it indexes playModeTexts.
	 */
	public void showToast(int mode) {
		Toast toast = new Toast(this);
		TextView view = (TextView) mInflater.inflate(R.layout.toast_view, null);
		view.setText(playModeTexts[mode]);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Linear search in which the first match wins when several entries share a URL.
	 */
	public void setCurrenServerContentPosition() {
		if (contents == null || contents.size() == 0) {
			return;
		}
		int index = 0;
		for (DlnaItem item : contents) {
			if (item.getResUrl().equals(playURI)) {
				serverContentPosition = index;
				return;
			}
			index++;
		}
	}

	public void setlocalMusicPosition() {
		if (localMusics == null || localMusics.size() == 0) {
			return;
		}
		int index = 0;
		for (File file : localMusics) {
			if (file.getAbsolutePath().equals(playURI)) {
				position = index;
				return;
			}
			index++;
		}
	}

	public void showPopwindows() {
		View layout = getLayoutInflater().inflate(R.layout.sounds_progress_view, null);
		pw = new PopupWindow(layout, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Fully transparent background with alpha 0.
		ColorDrawable cd = new ColorDrawable(0x00000000);
		pw.setBackgroundDrawable(cd);
		pw.update();
		layout.setFocusableInTouchMode(true);

		pw.setTouchable(true);

		pw.setOutsideTouchable(true);

		pw.setFocusable(true);

		// 监听控制根布局事件
		pw.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A touch outside the popup dismisses it and is consumed; every other event goes
				// on to the popup's views.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					pw.dismiss();
					return true;
				}
				return false;
			}
		});
		// Anchored on the foot bar, offset right by the bar's width and up by its height.
		pw.showAsDropDown(onview, onview.getWidth(), -onview.getHeight());
		SeekBar soundsProgressBar = (SeekBar) layout.findViewById(R.id.sounds_progress);
		// The range follows the music stream, so a maximum of 15 gives steps 0 to 15. Each move is
		// applied in onProgressChanged.
		soundsProgressBar.setMax(audiomanage.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		soundsProgressBar.setProgress(audiomanage.getStreamVolume(AudioManager.STREAM_MUSIC));
		soundsProgressBar.setOnSeekBarChangeListener(new Listener());
	}

	/**
	 * contentPosition is used only for remote items and position only for local ones.
	 */
	public void setTitle(boolean isUriFromLocal, int position, List<DlnaItem> contents, List<File> localMusics,
			int contentPosition) {
		if (isUriFromLocal) {
			songName.setText(localMusics.get(position).getName());
		} else {
			songName.setText(contents.get(contentPosition).getFileName());
		}
	}

	/**
	 * max is the track duration reported by the service and also fills the total-time label. For
	 * local tracks the MusicBean id and album id strings are parsed as longs to fetch artwork.
	 */
	public void setPlayingStatus(int max) {
		playProgress.setMax(max);
		playProgress.setProgress(0);
		MediaPlayerService mediaplayServer = MediaPlayerService.getInstance();
		setTitle(mediaplayServer.isUriFromLocal(), mediaplayServer.getPosition(), mediaplayServer.getContents(),
				mediaplayServer.getLocalMusics(), mediaplayServer.getServerContentPosition());
		countTime.setText(Util.long2DateString(max));
		if (mediaplayServer.isUriFromLocal()) {
			MusicBean music = Util.getMusicBean(this, mediaplayServer);
			if (music == null) {
				singer.setText(R.string.unknow);
				album_icon.setImageResource(R.drawable.album_picture);
			} else {
				singer.setText(music.getSinger());
				setAlbumBitmap(Long.parseLong(music.getId()), Long.parseLong(music.getAlbum_id()));
			}
		} else {
			// Remote items get no metadata lookup, so artist and artwork always fall back to the
			// defaults.
			singer.setText(R.string.unknow);
			album_icon.setImageResource(R.drawable.album_picture);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (albumBitmap != null) {
			albumBitmap.recycle();
		}
		if (pw != null) {
			pw.dismiss();
		}
	}

	class Listener implements android.view.View.OnClickListener, android.widget.SeekBar.OnSeekBarChangeListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.backtolist:
				MusicPlayerActivity.this.finish();
				break;
			case R.id.sounds_button:
				showPopwindows();
				break;
			case R.id.play_mode:
				// Cycles 0 to 1 to 2 and back to 0; from 2 the sum 3 wraps to 0.
				playmodeType = playmodeType + 1;
				playmodeType = playmodeType == 3 ? 0 : playmodeType;
				MediaPlayerService.getInstance().setPlayMode(playmodeType);
				playMode.setBackgroundResource(playModePictures[playmodeType]);
				showToast(playmodeType);
				break;
			case R.id.play:
				MediaPlayerService.getInstance().doPlayOrStop(MusicPlayerActivity.this, play);
				break;
			case R.id.prev:
				MediaPlayerService.getInstance().doLast(MusicPlayerActivity.this);
				break;
			case R.id.next:
				MediaPlayerService.getInstance().doNext(MusicPlayerActivity.this);
				break;
			default:
				break;
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Only the volume bar acts here, because progress set by the handler also fires this
			// callback for play_progress and must not seek.
			if (seekBar.getId() == R.id.sounds_progress) {
				// Flag 0 changes the volume without showing the system volume panel.
				audiomanage.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {

		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Seeking waits until the finger is lifted, so a drag sends one seek instead of one
			// per step.
			if (seekBar.getId() == R.id.play_progress) {
				MediaPlayerService.getInstance().seek(seekBar.getProgress());
			}
		}
	}

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// The data keys must match what the service writes: "currenPosition" for code 4 and
			// "max" for code 5. Other codes are ignored.
			case 4:// 当前播放时间
				playProgress.setProgress(msg.getData().getInt("currenPosition"));
				currenTime.setText(Util.long2DateString(msg.getData().getInt("currenPosition")));
				break;
			case 5:// 切换到新的曲目
				setPlayingStatus(msg.getData().getInt("max"));
				break;
			}
			return false;
		}
	});
}
