package com.quavatro.yihengim.adapter.more;

import java.io.Serializable;

public class MoreEntity implements Serializable
{
	private static final long serialVersionUID = 1L;
	public int imageResourceId;
	public int textResourceId;
    public int moreType;
	
	public MoreEntity(int _imageResourceId, int _textResourceId, int _more_type)
	{
		imageResourceId = _imageResourceId;
		textResourceId = _textResourceId;
		moreType = _more_type;
	}
}
