// Stand-in for the WeChat share SDK's web-page payload (plain data; nothing is sent).
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {
    public String webpageUrl;
}
