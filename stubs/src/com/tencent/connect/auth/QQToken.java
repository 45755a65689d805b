// Stand-in for the QQ SDK's access token (empty: nothing signs in).
package com.tencent.connect.auth;

public class QQToken {
}
