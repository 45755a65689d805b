/*
 * Callback pair reporting an Emoji being picked or being deleted.
 */
package com.quavatro.yihengim.utilities;

import com.pelvalor.android.weight.edittext.Emoji;

public interface OnEmojiSelected {
    public void onEmojiSelected(Emoji emoji);

    public void onEmojiDeleted(Emoji emoji);
}
