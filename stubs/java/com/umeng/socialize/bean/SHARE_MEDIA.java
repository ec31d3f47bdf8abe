// Stand-in for Umeng Social 6.x (com.umeng.socialize): the sign-in and share platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    /**
     * Only six platforms here; the library's enum lists many more, such as EMAIL and FACEBOOK.
     */
    QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA, SMS
}
