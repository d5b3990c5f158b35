// Stand-in for the WeChat open SDK: a message to share (title, text, thumbnail, media object).
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
    /** The shared content itself (web page, image, ...). */
    public interface IMediaObject {
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }
}
