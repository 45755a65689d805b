// Stand-in for the QQ SDK's entry point: the QQ-zone share returns without effect and calls no
// listener; it keeps the last share's params in lastQzoneParams for tests to read.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

public class Tencent {
    public static Bundle lastQzoneParams;

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        lastQzoneParams = params;
    }
}
