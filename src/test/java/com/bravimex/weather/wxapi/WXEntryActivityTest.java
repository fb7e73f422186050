/*
 * Launches WXEntryActivity under Robolectric with a text-share intent and checks what reaches
 * WeChat through WXAPIFactory's static install flag and list of sent requests. Each test sets the
 * flag before create(), because the activity decides during creation whether to send or to show a
 * toast. tearDown resets both statics. The second test also answers the sent request through
 * onNewIntent to check that a cancel closes the screen.
 */
package com.bravimex.weather.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bravimex.weather.R;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    /**
     * The wxModel extra selects the scene: the second test passes 1 and expects req.scene to be
     * WXSceneTimeline, while the first passes 0 and never reaches sending.
     */
    private static Intent share(String text, int scene) {
        return new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class)
                .putExtra("sentType", "text").putExtra("wxModel", scene)
                .putExtra("title", "Beijing").putExtra("sentText", text);
    }

    @After
    public void tearDown() {
        // Static state outlives a test, so a leftover flag or request would change what the next
        // test sees.
        WXAPIFactory.wxAppInstalled = false;
        WXAPIFactory.sentReqs.clear();
    }

    @Test
    public void withoutWeChatTheInstallToastShowsAndNothingIsSent() {
        // With WeChat reported missing, create() alone must show the install toast and finish the
        // activity without queuing any request.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, share("Sunny 25", 0))
                .create().get();

        assertEquals(activity.getString(R.string.toast_install_wechat), ShadowToast.getTextOfLatestToast());
        assertTrue(WXAPIFactory.sentReqs.isEmpty());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void textShareGoesToTheChosenSceneAndCancelClosesTheScreen() {
        WXAPIFactory.wxAppInstalled = true;
        ActivityController<WXEntryActivity> controller =
                Robolectric.buildActivity(WXEntryActivity.class, share("Sunny 25", 1)).create();

        assertEquals(1, WXAPIFactory.sentReqs.size());
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.sentReqs.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("Sunny 25", ((WXTextObject) req.message.mediaObject).text);
        assertEquals("Beijing", req.message.title);

        // WeChat answers through onNewIntent: the user cancelled the share.
        BaseResp resp = new BaseResp() { };
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // Copying the request's transaction ties this answer to the share the activity sent.
        resp.transaction = req.transaction;
        Intent answer = WXAPIFactory.responseIntent(resp);
        controller.newIntent(answer);

        assertTrue(controller.get().isFinishing());
        assertEquals(answer, controller.get().getIntent());
    }
}
