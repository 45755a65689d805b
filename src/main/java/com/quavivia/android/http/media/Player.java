package com.quavivia.android.http.media;

import android.media.MediaPlayer;

import com.quavivia.android.http.listener.OnMediaPlayerListener;

/** Plays one local audio file at a time. */
public class Player {
	private static Player instance;
	private MediaPlayer mPlayer;
	private OnMediaPlayerListener mListener;

	public static synchronized Player getInstance() {
		if (instance == null) {
			instance = new Player();
		}
		return instance;
	}

	public void SetOnMediaPlayerListener(OnMediaPlayerListener listener) {
		mListener = listener;
	}

	public boolean GetIsPlaying() {
		return mPlayer != null && mPlayer.isPlaying();
	}

	public void Play(String localPath) {
		Stop();
		mPlayer = new MediaPlayer();
		mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				Stop();
				if (mListener != null) mListener.onPlayComplete();
			}
		});
		mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				Stop();
				if (mListener != null) mListener.onFail("play error " + what);
				return true;
			}
		});
		try {
			mPlayer.setDataSource(localPath);
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Stop();
			if (mListener != null) mListener.onFail(String.valueOf(e.getMessage()));
		}
	}

	public void Stop() {
		if (mPlayer != null) {
			try {
				mPlayer.stop();
			} catch (IllegalStateException e) {
				// not started yet
			}
			mPlayer.release();
			mPlayer = null;
		}
	}
}
