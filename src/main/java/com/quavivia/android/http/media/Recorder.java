package com.quavivia.android.http.media;

import android.media.MediaRecorder;

import com.quavivia.android.http.listener.OnMediaRecoderListener;

/** Records AMR audio from the microphone into one file. */
public class Recorder {
	private static Recorder instance;
	private MediaRecorder mRecorder;
	private OnMediaRecoderListener mListener;

	public static synchronized Recorder getInstance() {
		if (instance == null) {
			instance = new Recorder();
		}
		return instance;
	}

	public Recorder SetOnMediaRecoderListener(OnMediaRecoderListener listener) {
		mListener = listener;
		return this;
	}

	/** maxFileSizeBytes 0 = no limit. */
	public void Start(String path, final int maxDurationMs, final int maxFileSizeBytes) {
		Stop();
		try {
			mRecorder = new MediaRecorder();
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.setMaxDuration(maxDurationMs);
			if (maxFileSizeBytes > 0) mRecorder.setMaxFileSize(maxFileSizeBytes);
			mRecorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (mListener == null) return;
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
						mListener.onOverDuration(maxDurationMs);
					} else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
						mListener.onOverMaxFileSize(maxFileSizeBytes);
					}
				}
			});
			mRecorder.prepare();
			mRecorder.start();
			if (mListener != null) mListener.onStart();
		} catch (Exception e) {
			Stop();
			if (mListener != null) mListener.onFail(String.valueOf(e.getMessage()));
		}
	}

	/** Current amplitude, 0..32767; 0 when idle. */
	public int GetVisualizer() {
		try {
			return mRecorder == null ? 0 : mRecorder.getMaxAmplitude();
		} catch (Exception e) {
			return 0;
		}
	}

	public void Stop() {
		if (mRecorder != null) {
			try {
				mRecorder.stop();
			} catch (RuntimeException e) {
				// nothing was recorded
			}
			mRecorder.release();
			mRecorder = null;
		}
	}
}
