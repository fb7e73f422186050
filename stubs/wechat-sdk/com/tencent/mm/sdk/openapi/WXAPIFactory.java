// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.WXAPIFactory. WeChat, the share and
// sign-in service, is not rebuilt: by default it counts as not installed. A test's own call may set
// wxAppInstalled, read the requests the app sent (sentReqs) and build the intent by which WeChat
// answers (responseIntent).
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WXAPIFactory {

    private static final String EXTRA_RESP = "_wxapi_resp_id";

    public static boolean wxAppInstalled = false;
    public static final List<BaseReq> sentReqs = new ArrayList<>();
    private static final Map<String, BaseResp> answers = new HashMap<>();
    private static int answerCount;

    public static IWXAPI createWXAPI(Context context, String appId) {
        // Unlike the real SDK, context and appId are ignored; whether WeChat counts as installed
        // comes only from wxAppInstalled.
        return new Api();
    }

    /** The intent WeChat sends back to the app's entry activity with its answer. */
    public static synchronized Intent responseIntent(BaseResp resp) {
        String id = String.valueOf(++answerCount);
        answers.put(id, resp);
        return new Intent().putExtra(EXTRA_RESP, id);
    }

    private static class Api implements IWXAPI {

        private boolean registered;

        @Override
        public boolean isWXAppInstalled() {
            return wxAppInstalled;
        }

        @Override
        public boolean isWXAppSupportAPI() {
            return wxAppInstalled;
        }

        @Override
        public boolean registerApp(String appId) {
            registered = wxAppInstalled;
            return registered;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            BaseResp resp;
            synchronized (WXAPIFactory.class) {
                resp = intent == null ? null : answers.remove(intent.getStringExtra(EXTRA_RESP));
            }
            if (resp == null) {
                return false;
            }
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            synchronized (WXAPIFactory.class) {
                sentReqs.add(req);
            }
            // No WeChat screen opens, unlike the real SDK; the request is only recorded, and the
            // result follows registerApp.
            return registered;
        }
    }
}
