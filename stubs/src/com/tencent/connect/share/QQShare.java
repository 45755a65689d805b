// Stand-in for the QQ SDK's share to QQ friends: the share call returns without effect and calls no
// listener; it keeps the last share's params in lastParams for tests to read.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QQShare {
    public static Bundle lastParams;

    public QQShare(Context context, QQToken token) {
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastParams = params;
    }
}
