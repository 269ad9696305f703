/*
 * Holds five string fields of the WeChat token and user info replies, each with a getter and
 * setter and null until set.
 */
package com.ct.bluetooth.wxapi;

/**
 * 微信 access_token 与 userinfo 接口的返回
 */
public class WxBean {
    private String access_token;
    private String openid;
    private String unionid;
    private String nickname;
    private String headimgurl;

    /**
     * The accessor names keep the field's underscore, as in getAccess_token.
     */
    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadimgurl() {
        return headimgurl;
    }

    public void setHeadimgurl(String headimgurl) {
        this.headimgurl = headimgurl;
    }
}
