/*
 * The playing flag guards both calls. startPlay swaps in play_record_anim and starts its
 * AnimationDrawable; stopPlay stops it and shows record_wave_3.
 */
package com.quavatro.yihengim.views;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quavatro.yihengim.R;

/**
 * A voice message's sound icon: animated while the message plays, the still frame otherwise.
 * Rows call startPlay or stopPlay on every bind, so a repeated call changes nothing.
 */
public class PlayRecordView extends ImageView {
	private boolean playing;

	public PlayRecordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** received tells a received row from a sent one; both use the same frames. */
	public void startPlay(boolean received) {
		if (playing) {
			return;
		}
		playing = true;
		setImageResource(R.drawable.play_record_anim);
		((AnimationDrawable) getDrawable()).start();
	}

	public void stopPlay(boolean received) {
		if (!playing) {
			return;
		}
		// The cast on the next line needs the image to still be play_record_anim, which startPlay
		// set before playing became true. It holds as long as nothing else replaces the image
		// while playing is true.
		playing = false;
		((AnimationDrawable) getDrawable()).stop();
		setImageResource(R.drawable.record_wave_3);
	}
}
