/*
 * Handles the mini player bar. Each click first asks MediaPlayerService for its instance and, with
 * none, does nothing. Otherwise the click's view id picks the action: previous, next, play or
 * pause with the play button handed over, or opening the player screen.
 */
package com.lanrefen.airshare.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;

import com.lanrefen.airshare.activity.MusicPlayerActivity;
import com.lanrefen.airshare.activity.R;
import com.lanrefen.airshare.service.MediaPlayerService;

/**
 * The mini player bar of the music list: previous, play or pause, next, seek on release, and the
 * album picture opening the player screen on the running player.
 */
public class ControlBarListener implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	private Context context;
	private Button play;

	public ControlBarListener(Context context, Button play) {
		this.context = context;
		this.play = play;
	}

	@Override
	public void onClick(View v) {
		MediaPlayerService player = MediaPlayerService.getInstance();
		if (player == null) {
			// No running player: every button, the album picture included, is ignored.
			return;
		}
		switch (v.getId()) {
		case R.id.prev:
			player.doLast(context);
			break;
		case R.id.next:
			player.doNext(context);
			break;
		case R.id.play:
			player.doPlayOrStop(context, play);
			break;
		case R.id.album_picture_mini:
			context.startActivity(new Intent(context, MusicPlayerActivity.class));
			break;
		}
	}

	/**
	 * Dragging changes nothing. Only the release below seeks, so the player is not sent a seek for
	 * each step.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		MediaPlayerService player = MediaPlayerService.getInstance();
		if (player != null) {
			// The bar's position is passed to seek as it stands.
			player.seek(seekBar.getProgress());
		}
	}
}
