// Stand-in for the QQ SDK's error report (empty).
package com.tencent.tauth;

public class UiError {
}
