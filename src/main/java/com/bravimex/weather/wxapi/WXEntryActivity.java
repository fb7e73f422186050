/*
 * Sends a share or login request to WeChat through its SDK, using what the launching intent's
 * extras describe, then closes itself. onCreate runs initApi, which checks that WeChat is
 * installed and supported, registers the app id and reads the scene and request type into fields.
 * dispatchShare then uses that type to pick one of four senders, which build a request from the
 * remaining extras and send it. Results from WeChat arrive through handleIntent into onResp, which
 * finishes the activity; a successful result with an empty transaction is taken as a login and its
 * code is stored.
 */
package com.bravimex.weather.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bravimex.weather.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Used both to create the API object and to register the app, so both calls must see the same
     * value.
     */
    public static String appId = "YOUR_WECHAT_APP_ID";

    private IWXAPI api;
    /**
     * Maps to a WeChat scene in every sender: 0 chat session, 1 timeline, 2 favorites; any other
     * value leaves req.scene unset by this code.
     */
    private int shareScene = 0;
    /**
     * Starts as "" so that if initApi finishes early without reading extras, dispatchShare matches
     * no branch and only finishes.
     */
    private String sentType = "";
    private String title = "";
    private String sentText = "";
    private String imageUrl = "";
    private Bitmap thumbnail;
    private String webpageUrl = "";
    private Intent intent = null;
    private String authCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 初始化api
        initApi();
        // 初始化按键
        initViews();
        // 分发事件
        dispatchShare();
    }

    protected void initApi() {
        // 将该app注册到微信
        api = WXAPIFactory.createWXAPI(this, appId);
        // Each failed check shows a toast and calls finish, but onCreate still goes on to
        // dispatchShare afterwards.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(this, getString(R.string.toast_install_wechat), Toast.LENGTH_SHORT).show();
            finish();
        } else if (!api.isWXAppSupportAPI()) {
            Toast.makeText(this, getString(R.string.toast_update_wechat), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            api.registerApp(appId);
            // Lets the SDK pass a result already carried by the launching intent to onReq or
            // onResp.
            api.handleIntent(getIntent(), this);
            intent = getIntent();
            // A missing "wxModel" extra gives 0, so the share goes to a chat session.
            shareScene = intent.getIntExtra("wxModel", 0);
            sentType = intent.getStringExtra("sentType");
        }
    }

    protected void initViews() {
    }

    /** 分发操作 */
    protected void dispatchShare() {
        // Any exception from reading extras or building and sending the request is caught here, so
        // the finish call below still runs.
        try {
            if (sentType != null && sentType.equals("text")) {
                // 分享文字
                title = intent.getStringExtra("title");
                sentText = intent.getStringExtra("sentText");
                // getExtras() is dereferenced directly, so a launch with no extras at all throws
                // and falls through to the catch.
                thumbnail = (Bitmap) intent.getExtras().getParcelable("shareImage");
                sendTextMessage();
            } else if (sentType != null && sentType.equals("image")) {
                // 分享图片
                imageUrl = intent.getStringExtra("imageUrl");
                thumbnail = (Bitmap) intent.getExtras().getParcelable("shareImage");
                sendImageMessage();
            } else if (sentType != null && sentType.equals("web")) {
                // 分享网页
                webpageUrl = intent.getStringExtra("url");
                title = intent.getStringExtra("title");
                sentText = intent.getStringExtra("sentText");
                thumbnail = (Bitmap) intent.getExtras().getParcelable("shareImage");
                sendWebpageMessage();
                finish();
            } else if (sentType != null && sentType.equals("login")) {
                // The login branch reads no further extras; the auth request needs only the api
                // registered in initApi.
                sendAuthRequest();
            }
        } catch (Exception e) {
        }

        finish();
    }

    /** 请求授权 */
    private void sendAuthRequest() {
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // WeChat returns the state string in its auth response.
        req.state = "wechat_sdk_demo";
        api.sendReq(req);
    }

    /** 分享图片 */
    private void sendImageMessage() {
        WXImageObject imgObj = new WXImageObject();
        // The URL extra is passed as a local image path, not downloaded here.
        imgObj.imagePath = imageUrl;
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;

        if (thumbnail != null) {
            msg.setThumbImage(thumbnail);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.message = msg;
        if (shareScene == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (shareScene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (shareScene == 2) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        }
        api.sendReq(req);
    }

    /** 分享文字 */
    private void sendTextMessage() {
        // An empty or null text sends nothing; the activity still finishes in dispatchShare.
        if (sentText == null || sentText.length() == 0) {
        } else {
            WXTextObject textObj = new WXTextObject();
            textObj.text = sentText;
            WXMediaMessage msg = new WXMediaMessage();
            msg.mediaObject = textObj;
            msg.title = title;
            msg.description = sentText;

            if (thumbnail != null) {
                msg.setThumbImage(thumbnail);
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // A bare timestamp is non-empty, which is what onResp checks to tell a share result
            // from a login result.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if (shareScene == 0) {
                req.scene = SendMessageToWX.Req.WXSceneSession;
            } else if (shareScene == 1) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;
            } else if (shareScene == 2) {
                req.scene = SendMessageToWX.Req.WXSceneFavorite;
            }
            api.sendReq(req);
        }
    }

    /** 分享网页 */
    private void sendWebpageMessage() {
        WXWebpageObject webObj = new WXWebpageObject();
        webObj.webpageUrl = webpageUrl;
        WXMediaMessage msg = new WXMediaMessage(webObj);
        // A null title becomes "" so the replace call below cannot throw.
        title = (title == null || "".equals(title)) ? "" : title;
        // All spaces are removed, e.g. "Sunny Day" becomes "SunnyDay".
        title = title.replace(" ", "");
        // For timeline and favorites the text is joined onto the title and the description is
        // cleared, e.g. "SunnyDay" plus "25°C" gives title "SunnyDay25°C"; a session share keeps
        // them apart.
        if (shareScene == 1) {
            msg.title = title + sentText;
            msg.description = "";
        } else if (shareScene == 0) {
            msg.title = title;
            msg.description = sentText;
        } else if (shareScene == 2) {
            msg.title = title + sentText;
            msg.description = "";
        }

        if (thumbnail != null) {
            msg.setThumbImage(thumbnail);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        if (shareScene == 0) {
            req.scene = SendMessageToWX.Req.WXSceneSession;
        } else if (shareScene == 1) {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        } else if (shareScene == 2) {
            req.scene = SendMessageToWX.Req.WXSceneFavorite;
        }
        api.sendReq(req);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // WeChat results delivered by a new intent are handed to the SDK, which calls back onReq
        // or onResp here.
        api.handleIntent(intent, this);
        finish();
    }

    public void onClick(View v) {
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {

        // Every branch except a successful login ends with finish.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // 分享成功
                if (!TextUtils.isEmpty(resp.transaction)) {
                    finish();
                }
                // 登录成功
                else {
                    verifyLoginState(resp);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 取消分享
                if (!TextUtils.isEmpty(resp.transaction)) {
                }
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 分享失败
                if (!"".equals(resp.transaction)) {
                }
                finish();
                break;
            default:
                // 分享失败
                finish();
                break;
        }
    }

    /** 登录操作，保存授权返回的code */
    private void verifyLoginState(BaseResp resp) {
        // The cast holds only for an auth response, which this code assumes whenever a success
        // carries no transaction.
        authCode = ((SendAuth.Resp) resp).code;
        if (authCode != null) {
        }

    }

    private String buildTransaction(final String type) {
        // Prefixes the current milliseconds with the type, e.g. "img" and 12345 give "img12345"; a
        // null type gives just the digits.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

}
