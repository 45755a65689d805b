/*
 * Receives a SendFileResult together with a flag that tells whether the operation failed.
 */
package com.quavatro.yihengim.invokeitems.talk;

import com.quavatro.yihengim.entities.SendFileResult;

public interface OnAttachedListener {
	void onAttached(SendFileResult result, boolean failed);
}
