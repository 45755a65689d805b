package com.quavivia.android.http.adapter;

import android.widget.BaseAdapter;

public abstract class QuaviViaAdapter extends BaseAdapter {
}
