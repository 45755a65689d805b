package com.quavatro.yihengim.adapter.more;

public interface IMoreOnClickListener {
	public void onMoreClick(int type);
}
