package com.pelvalor.android.weight.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView whose layout can be held while its adapter changes, so the rows do not jump when
 * older messages are put on top.
 */
public class BlockingListView extends ListView {
	private boolean blockLayoutChildren;

	public BlockingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBlockLayoutChildren(boolean block) {
		blockLayoutChildren = block;
	}

	@Override
	protected void layoutChildren() {
		if (!blockLayoutChildren) {
			super.layoutChildren();
		}
	}
}
