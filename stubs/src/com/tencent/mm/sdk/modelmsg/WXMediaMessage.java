// Stand-in for the WeChat share SDK's shared message (plain data; nothing is sent).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    public String title;
    public String description;
    public byte[] thumbData;

    /**
     * The media object is dropped; the WeChat SDK keeps it in the message's mediaObject field.
     */
    public WXMediaMessage(WXWebpageObject mediaObject) {
    }
}
