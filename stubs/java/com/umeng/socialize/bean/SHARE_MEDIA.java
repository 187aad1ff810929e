// Stand-in for UMeng's share platforms (share and sign-in service): the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, SINA, WEIXIN, WEIXIN_CIRCLE, QZONE
}
