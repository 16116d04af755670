// Stand-in for the Umeng share SDK's SHARE_MEDIA platform enum.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE, QQ, QZONE, SINA;

    public SnsPlatform toSnsPlatform() {
        SnsPlatform p = new SnsPlatform();
        p.mPlatform = this;
        return p;
    }

    public static class SnsPlatform {
        public SHARE_MEDIA mPlatform;
    }
}
