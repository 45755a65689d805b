// Stand-in for the QQ SDK's share result listener (never called by these stand-ins).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
