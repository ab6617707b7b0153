/*
 * Plays music from one of two lists on a single shared MediaPlayer: remote DlnaItem entries by
 * URL, or local File entries by path. isUriFromLocal chooses which list and index is in use.
 * getInstance creates the one instance, run prepares and starts the first URI, and playNext,
 * playPrev and the completion callback step through the list in order or at random according to
 * playMode. Progress reaches the UI only through the handler: message 5 carries the duration, and
 * ChangeSeekBarThread sends message 4 with the position each second. resetPlayer or destroy
 * releases the player and clears the instance, so the next getInstance builds a fresh one.
 */
package com.lanrefen.airshare.service;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Button;

import com.lanrefen.airmboiutils.base.DlnaItem;
import com.lanrefen.airshare.activity.R;

import java.io.File;
import java.util.List;
import java.util.Random;

public class MediaPlayerService extends Thread implements MediaPlayer.OnCompletionListener{

	private String playURI;
	/**
	 * Index into localMusics, used only when isUriFromLocal is true.
	 */
	private int position;
	private boolean isUriFromLocal;
	private MediaPlayer mediaPlayer;
	/**
	 * Starts true, so playNext and playPrev start the new track unless playback was paused.
	 * doPlayOrStop, onCalling and onBreakCall change it.
	 */
	private boolean isPlaying = true;
	/**
	 * Index into contents, used only when isUriFromLocal is false.
	 */
	private int serverContentPosition;
	private Handler handler;
	private boolean isRunning;
	private ChangeSeekBarThread seekBarChangeListener;
	private boolean isExit = false;
	private List<DlnaItem> contents;
	private Context context;
	private List<File> localMusics;
	private Random rand;
	/**
	 * 0 steps through the list in order and 1 picks a random track. Any other value leaves playURI
	 * unchanged.
	 */
	private int playMode = 0;
	/**
	 * Counts load failures in a row, so playNext and playPrev stop retrying once each track has
	 * been tried.
	 */
	private int skipped;
	
	private static MediaPlayerService mediaServer;
	
	private MediaPlayerService(String playURI, int position, List<DlnaItem> contents,
			List<File> localMusics, boolean isUriFromLocal, int serverContentPosition,Handler handler,Context context){
		this.playURI = playURI;
		this.position = position;
		this.serverContentPosition = serverContentPosition;
		this.handler = handler;
		this.context = context;
		this.contents = contents;
		this.localMusics = localMusics;
		this.isUriFromLocal = isUriFromLocal;
		this.mediaPlayer = new MediaPlayer();
		rand = new Random();
	}
	
	public static MediaPlayerService getInstance(String playURI, int position, List<DlnaItem> contents,
			List<File> localMusics, boolean isUriFromLocal, int serverContentPosition,Handler handler,Context context){
		// The arguments are used only when no instance exists. Later calls get the existing one
		// unchanged until resetPlayer or destroy clears it.
		if(mediaServer == null){
			mediaServer = new MediaPlayerService(playURI, position, contents,
					localMusics, isUriFromLocal, serverContentPosition,handler,context);
		}
		return mediaServer;
	}
	
	public static MediaPlayerService getInstance(){
		return mediaServer;
	}
	
	
	public void run() {
		super.run();
		try {
			isRunning = true;
			// prepare is synchronous. Any failure, such as a bad URI, is only printed and leaves
			// isRunning true.
			mediaPlayer.setDataSource(playURI);
			mediaPlayer.prepare();
			mediaPlayer.start();
			// The completion listener is the shared instance, so a finished track moves on through
			// onCompletion.
			mediaPlayer.setOnCompletionListener(mediaServer);
			setProgressMaxValue();
			isPlaying = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startListener(){
		// Starts the progress thread at most once per instance.
		if(seekBarChangeListener==null){
			seekBarChangeListener = new ChangeSeekBarThread();
			seekBarChangeListener.start();
		}
	}
	
	public void doLast(Context context){
		playPrev();
	}
	
	public void doNext(Context context){
		playNext();
	}
	
	public void doPlayOrStop(Context context,Button play){
			// When playing, pauses and shows the pause drawable; otherwise resumes and shows the
			// play drawable. Either way the duration is then resent.
			if(isPlaying){
				if(play!=null){
					play.setBackgroundResource(R.drawable.pause_selector);
				}
				isPlaying = false;
				mediaPlayer.pause();
			}else{
				if(play!=null){
					play.setBackgroundResource(R.drawable.play_selector);
				}
				isPlaying = true;
				mediaPlayer.start();
			}
			setProgressMaxValue();
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
		playNext();
	}
	
	public void playNext(){
		try {
			// The index is advanced before the old track is stopped. A failure therefore leaves it
			// on the failed track, and the retry moves past it.
			getNextPlayURI();
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(playURI);
			mediaPlayer.prepare();
			if(isPlaying){
				mediaPlayer.start();
				setProgressMaxValue();
			}
		} catch (Exception e) {
			// A track that fails to load is skipped by moving on to the following one, until every
			// track of the list has failed once.
			e.printStackTrace();
			if (++skipped < (isUriFromLocal ? localMusics : contents).size()) {
				playNext();
			}
			// Cleared at every level as the retries unwind, so the next failure counts from zero.
			skipped = 0;
		}
	}
	
	public void startPlay(){
		try {
			mediaPlayer.stop();
			mediaPlayer.reset();
			// Plays the playURI already set without moving the index, for example after
			// setPlayURI.
			mediaPlayer.setDataSource(playURI);
			mediaPlayer.prepare();
			mediaPlayer.start();
			isPlaying = true;
			setProgressMaxValue();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void playPrev(){
		try {
			getLastPlayURI();
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.setDataSource(playURI);
			mediaPlayer.prepare();
			if(isPlaying){
				mediaPlayer.start();
				setProgressMaxValue();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Same skip rule as playNext, stepping backwards.
			if (++skipped < (isUriFromLocal ? localMusics : contents).size()) {
				playPrev();
			}
			skipped = 0;
		}
	}
	
	public String getLastPlayURI(){
		switch(playMode){
		// 顺序播放
		case 0:
			if(!isUriFromLocal){
				serverContentPosition--;
				// Wraps from the first track to the last: with five tracks, index 0 becomes -1 and
				// then 4. An empty list gives -1 here, get throws, and playPrev catches it.
				if(serverContentPosition==-1){
					serverContentPosition = contents.size()-1;
				}
				playURI = contents.get(serverContentPosition).getResUrl();
			}else{
				position--;
				if(position==-1){
					position = localMusics.size()-1;
				}
				playURI = localMusics.get(position).getAbsolutePath();
			}
			break;
		// 随机播放
		case 1:
			if(!isUriFromLocal){
				// nextInt throws on an empty list, which playPrev catches. The current track may
				// be picked again.
				serverContentPosition = rand.nextInt(contents.size());
				playURI = contents.get(serverContentPosition).getResUrl();
			}else{
				position = rand.nextInt(localMusics.size());
				playURI = localMusics.get(position).getAbsolutePath();
			}
			break;
		}
		return playURI;
	}
	
	public String getNextPlayURI(){
		switch(playMode){
		// 顺序播放
		case 0:
			if(!isUriFromLocal){
				serverContentPosition ++;
				// Wraps from the last track to the first: with five tracks, index 4 becomes 5 and
				// then 0.
				if(serverContentPosition==contents.size()){
					serverContentPosition = 0;
				}
				playURI = contents.get(serverContentPosition).getResUrl();
			}else{
				position++;
				if(position==localMusics.size()){
					position=0;
				}
				playURI = localMusics.get(position).getAbsolutePath();
			}
			break;
		// 随机播放
		case 1:
			if(!isUriFromLocal){
				serverContentPosition = rand.nextInt(contents.size());
				playURI = contents.get(serverContentPosition).getResUrl();
			}else{
				position = rand.nextInt(localMusics.size());
				playURI = localMusics.get(position).getAbsolutePath();
			}
			break;
		}
		return playURI;
	}
	
	public void setProgressMaxValue(){
		Message msg = new Message();
		// Message 5 gives the handler the track length in milliseconds under "max". Nothing is
		// sent when no handler is set.
		msg.what = 5;
		Bundle data = new Bundle();
		data.putInt("max", mediaPlayer.getDuration());
		msg.setData(data);
		if(handler!=null){
			handler.sendMessage(msg);
		}
	}
	
	public int getDuration(){
		// Returns 0 only when no player object exists.
		return mediaPlayer==null?0:mediaPlayer.getDuration();
	}
	
	/**
	 * Once a second while playing, sends message 4 with the position in "currenPosition". It ends
	 * once destroy or resetPlayer sets isExit.
	 */
	class ChangeSeekBarThread extends Thread {
		
		public void run(){
			super.run();
			try{
				while(!isExit){
					sleep(1000);
					// No position is sent while paused, so the seek bar stays where it is.
					if(isPlaying){
						if(handler!=null){
							Message msg = new Message();
							msg.what = 4;
							Bundle data = new Bundle();
							data.putInt("currenPosition", mediaPlayer.getCurrentPosition());
							msg.setData(data);
							handler.sendMessage(msg);
						}
					}
				}
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}
	}
	/**
	 * 来电或拨出电话时调用
	 */
	public void onCalling(){
		// Clears isPlaying before pausing, so the progress thread stops reporting.
		isPlaying = false;
		mediaPlayer.pause();
	}
	
	/***
	 * 电话挂断时调用
	 */
	public void onBreakCall(){
		// Resumes only when isPlaying is false, which is the state onCalling leaves.
		if(!isPlaying){
			isPlaying = true;
			mediaPlayer.start();
		}
	}
	
	/**
	 * 停止并释放播放器
	 */
	public void resetPlayer(){
		if(mediaPlayer!=null){
			isPlaying = false;
			// Unlike destroy, this also marks playback stopped and resets the player before
			// releasing it.
			mediaPlayer.stop();
			mediaPlayer.reset();
			mediaPlayer.release();
			// Ends the progress thread, as destroy does.
			isExit = true;
			// Clearing the singleton makes the next getInstance build a new service with a new
			// MediaPlayer.
			mediaServer = null;
		}
	}
	public void destroy(){
		System.out.println("media player service destory");
		mediaPlayer.stop();
		// Once released, this player is not reused, so later callers need a new instance from
		// getInstance.
		mediaPlayer.release();
		isExit = true;
		mediaServer = null;
	}

	public void seek(int position){
		// The position is in milliseconds, as MediaPlayer.seekTo takes it.
		mediaPlayer.seekTo(position);
	}
	public String getPlayURI() {
		return playURI;
	}

	public void setPlayURI(String playURI) {
		this.playURI = playURI;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public boolean isUriFromLocal() {
		return isUriFromLocal;
	}

	public void setUriFromLocal(boolean isUriFromLocal) {
		this.isUriFromLocal = isUriFromLocal;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}

	public int getServerContentPosition() {
		return serverContentPosition;
	}

	public void setServerContentPosition(int serverContentPosition) {
		this.serverContentPosition = serverContentPosition;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	public List<DlnaItem> getContents() {
		return contents;
	}

	public void setContents(List<DlnaItem> contents) {
		this.contents = contents;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public List<File> getLocalMusics() {
		return localMusics;
	}

	public void setLocalMusics(List<File> localMusics) {
		this.localMusics = localMusics;
	}

	public int getPlayMode() {
		return playMode;
	}

	public void setPlayMode(int playMode) {
		this.playMode = playMode;
	}
	
	
}
