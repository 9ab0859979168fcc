/*
 * Helpers shared by the activity tests. startBackend runs BackendServer on a free port and points
 * AppConstants.serverUrl at it, so every request the app makes goes there. waitFor and
 * clickPositive drive the Robolectric main looper, where HttpUtils delivers its replies. post and
 * login call the server directly from the test thread.
 */
package com.wellaza.pcall;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lzy.okgo.request.base.Request;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.bbean.UserInfo;
import com.wellaza.pcall.openudid.DeviceId;
import com.wellaza.pcall.standin.BackendServer;
import com.wellaza.pcall.util.UiUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Starts the backend stand-in for a test and points the app at it; waits on the main looper. */
public final class TestSupport {
    private TestSupport() {}

    public static BackendServer startBackend() throws Exception {
        // Port 0 lets the system pick a free port, which getPort reads back for the URL.
        BackendServer server = BackendServer.start(0);
        AppConstants.serverUrl = "http://127.0.0.1:" + server.getPort() + "/";
        // what StartAppBActivity does behind its signature check
        DeviceId.init(RuntimeEnvironment.getApplication());
        return server;
    }

    /** Idles the main looper until the condition holds (at most 5 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Each round idles the looper before checking, so replies posted to it run first. 500
        // rounds with a 10 ms sleep give the 5 s bound, plus the time spent idling.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in 5 s");
    }

    /** Presses the dialog's button; the dialog hands the click on through the main looper. */
    public static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static JSONObject post(String api, String... keyValues) throws Exception {
        Map<String, String> params = new HashMap<>();
        // Arguments are key, value pairs; an odd count throws when the missing value is read.
        for (int i = 0; i < keyValues.length; i += 2) params.put(keyValues[i], keyValues[i + 1]);
        return JSON.parseObject(new Request(AppConstants.serverUrl + api, params).execute());
    }

    /** Registers the phone on the stand-in through its SMS code and stores the user as login does. */
    public static long login(BackendServer server, String phone) throws Exception {
        // The code request must come first, since sentCode reads the code the server generated for
        // this phone.
        post("DCSetMobileCode.ashx", "phone", phone);
        UserInfo user = post("DCRegister.ashx", "phone", phone, "code", server.sentCode(phone))
                .getObject("result", UserInfo.class);
        Context app = RuntimeEnvironment.getApplication();
        UiUtils.saveUserInfo(app, user);
        return user.getUserID();
    }
}
