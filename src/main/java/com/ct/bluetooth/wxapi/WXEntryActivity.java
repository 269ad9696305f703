/*
 * Completes a WeChat login that the app started elsewhere: the SDK delivers the authorization
 * result to this activity, which trades it for a profile and then for the app's own session token.
 * Control runs through a chain of asynchronous calls: handleIntent leads to onResp, which calls
 * appLogin(code) to exchange the code for an access token and openid. getUserInfo then fetches the
 * profile, and third posts its unionid, nickname and avatar to the app backend. The token from the
 * backend is saved and MainActivity is opened. Each call starts only from the previous call's
 * success callback, and several failure branches finish the activity.
 */
package com.ct.bluetooth.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.ct.bluetooth.activitys.MainActivity;
import com.ct.bluetooth.http.HttpCallback;
import com.ct.bluetooth.http.HttpClient;
import com.ct.bluetooth.http.HttpUrl;
import com.ct.bluetooth.utils.SpUtil;
import com.ct.bluetooth.utils.ToastUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public static String WX_APPID = "YOUR_WX_APPID";
    public static String WX_APP_SECRET = "YOUR_WX_APP_SECRET";
    /**
     * Read once at class load from the system property wx.base, falling back to the public API
     * host; every request URL here is built on it.
     */
    public static String WX_URL = System.getProperty("wx.base", "https://api.weixin.qq.com");
    private Button checkBtn, regBtn, gotoBtn, launchBtn, favButton, payBtn;
    /**
     * Set in onCreate; onNewIntent uses it and so depends on onCreate having run first.
     */
    private IWXAPI api;
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    // IWXAPI 是第三方app和微信通信的openapi接口

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, WX_APPID, false);
        // handleIntent dispatches the launching intent back into onReq or onResp on this handler.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes later getIntent calls return this newest intent rather
        // than the one the activity was created with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // Every request type falls to the default branch, so an incoming request is ignored and
        // the activity is not finished here.
        switch (req.getType()) {
            default:
                break;
        }
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // The returned type is discarded; the branch depends only on errCode.
        resp.getType();
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // The cast assumes that a successful response is an authorization response, whose
                // one-time code is passed straight to the token exchange.
                SendAuth.Resp  response = (SendAuth.Resp) resp;
                String code = response.code;
                appLogin(code);
                break;
            // Cancel, denial and any other error code all finish the activity without making a
            // network request.
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                finish();
                break;
            default:
                finish();
                break;
        }
    }

    private void appLogin(String code) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("code", code);
        // All inputs travel in the query string as concatenated; grant_type authorization_code
        // selects the code-for-token exchange.
        String url = WX_URL + "/sns/oauth2/access_token?appid=" + WX_APPID + "&secret=" + WX_APP_SECRET + "&code=" + code + "&grant_type=authorization_code";

        OkGo.<WxBean>get(url).headers("Connection", "keep-alive")
                .tag("appLogin")
                .execute(new AbsCallback<WxBean>() {
                    @Override
                    public WxBean convertResponse(Response response) throws Throwable {
                        // Success and error bodies are both mapped into WxBean by field name, so
                        // an error reply still reaches onSuccess.
                        return JSON.parseObject(response.body().string(), WxBean.class);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<WxBean> response) {
                        WxBean wxBean = response.body();
                        // An error body (an expired or reused code) carries no token.
                        if (wxBean.getAccess_token() == null) {
                            finish();
                            return;
                        }
                        // The openid from this same reply is paired with its token for the profile
                        // request.
                        getUserInfo(wxBean.getAccess_token(), wxBean.getOpenid());
                    }
                });

    }

    /**
     * Queries the profile endpoint with a token and openid, then passes the token from that reply,
     * with the caller's openid, on to getUserInfo.
     */
    private void appLogin(String ACCESS_TOKEN, String OPENID) {
        Map<String, String> map = new HashMap<String, String>();
        String url = WX_URL + "/sns/userinfo?access_token=" + ACCESS_TOKEN + "&openid=" + OPENID;

        OkGo.<WxBean>get(url).headers("Connection", "keep-alive")
                .tag("appLogin")
                .execute(new AbsCallback<WxBean>() {
                    @Override
                    public WxBean convertResponse(Response response) throws Throwable {
                        return JSON.parseObject(response.body().string(), WxBean.class);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<WxBean> response) {
                        WxBean wxBean = response.body();
                        getUserInfo(wxBean.getAccess_token(), OPENID);
                    }
                });
    }

    private void getUserInfo(String accessToken, String openId) {
        Map<String, String> map = new HashMap<String, String>();
        String url = WX_URL + "/sns/userinfo?access_token=" + accessToken + "&openid=" + openId;


        OkGo.<WxBean>get(url).headers("Connection", "keep-alive")
                .tag("userinfo")
                .execute(new AbsCallback<WxBean>() {

                    @Override
                    public WxBean convertResponse(Response response) throws Throwable {

                        String body = response.body().string();
                        // The raw body is read once into a local because an OkHttp body can only
                        // be consumed a single time.
                        Log.e("hg", "onResponse: " + body);
                        return JSON.parseObject(body, WxBean.class);
                    }

                    @Override
                    public void onSuccess(com.lzy.okgo.model.Response<WxBean> response) {
                        WxBean wxBean = response.body();
                        // Fields are passed on without a null check, so a profile error body
                        // forwards null values to the backend.
                        third(wxBean.getUnionid(), wxBean.getNickname(), wxBean.getHeadimgurl());
                    }
                });
    }

    private void third(String unionid, String nickname, String headimgurl) {
        Map<Object, Object> params = new HashMap<>();
        params.put("platform", "wechat");
        params.put("unionid", unionid);
        params.put("nickname", nickname);
        params.put("avatar", headimgurl);
        // Posts the profile as JSON through the shared HttpClient instance to the backend's
        // third-party login endpoint.
        HttpClient.Companion.getInstance().postUpJson(HttpUrl.INSTANCE.getThird(), params, "sendCode")
                .execute(new HttpCallback(this) {
                    @Override
                    public void onRequestFailed(Throwable e) {
                        // Failure only shows a toast and leaves this activity open.
                        ToastUtil.INSTANCE.show("网络异常，请稍后再试");
                    }

                    @Override
                    public void onSuccess(int code, String message, String data) {
                        JSONObject jsonObject = JSON.parseObject(data);
                        // The same constant serves as the JSON field name and the preference key,
                        // so the backend field must match the stored key name.
                        String token = jsonObject.getString(SpUtil.Companion.getTOKEN());
                        SpUtil.Companion.getInstance().setStringValue(SpUtil.Companion.getTOKEN(), token);
                        // Finishing after forwarding takes this activity off the back stack, so
                        // pressing back from MainActivity does not return here.
                        MainActivity.Companion.forward(WXEntryActivity.this);
                        WXEntryActivity.this.finish();
                    }
                });
    }

}
