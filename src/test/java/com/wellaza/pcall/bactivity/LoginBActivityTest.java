/*
 * Drives the SMS-code login screen against a local BackendServer. Typing goes one character at a
 * time so the phone field formats as it goes, and the get-code key starts a countdown. A wrong
 * code is rejected with a toast, and the right code stores the user and opens the main tabs. The
 * second test covers an empty phone and an unreachable server.
 */
package com.wellaza.pcall.bactivity;

import static com.wellaza.pcall.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.wellaza.pcall.R;
import com.wellaza.pcall.TestSupport;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.standin.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginBActivityTest {
    private BackendServer server;
    private LoginBActivity activity;
    private EditText phoneEdit;
    private TextView getCodeView;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.startBackend();
        activity = Robolectric.buildActivity(LoginBActivity.class).setup().get();
        phoneEdit = activity.findViewById(R.id.et_phonenum);
        getCodeView = activity.findViewById(R.id.tv_get_code);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void type(EditText edit, String text) {
        // Appending each character fires text changes one keystroke at a time, as real typing
        // would, and the formatted "138 1234 5678" depends on that.
        for (char c : text.toCharArray()) edit.append(String.valueOf(c));
    }

    @Test
    public void smsCodeLoginSavesUserAndOpensMainTabs() throws Exception {
        type(phoneEdit, "13812345678");
        assertEquals("138 1234 5678", phoneEdit.getText().toString());
        getCodeView.performClick();
        // The countdown shows 30 at its first tick and may already show 29 by the time the looper
        // is idled, so either is accepted.
        waitFor(() -> getCodeView.getText().toString().equals(activity.getString(R.string.get_code_with_time, 30L))
                || getCodeView.getText().toString().equals(activity.getString(R.string.get_code_with_time, 29L)));
        assertFalse(getCodeView.isEnabled());

        String code = server.sentCode("13812345678");
        EditText codeEdit = activity.findViewById(R.id.et_code);
        // Adding one modulo 1000000 gives a different six-digit code for any six-digit code, e.g.
        // 123456 becomes 123457 and 999999 becomes 000000.
        type(codeEdit, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        activity.findViewById(R.id.tv_login).performClick();
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());

        // setText replaces the wrong code in one step, since only the field's final content
        // matters here.
        codeEdit.setText(code);
        activity.findViewById(R.id.tv_login).performClick();
        waitFor(activity::isFinishing);
        assertEquals(MainTabBActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("13812345678", activity.getSharedPreferences(AppConstants.PREF_USERINFO, Context.MODE_PRIVATE)
                .getString(AppConstants.KEY_PHONE, null));
    }

    @Test
    public void getCodeNeedsPhoneAndShowsConnectionError() throws Exception {
        getCodeView.performClick();
        // This is checked without waiting, because the empty phone is refused before any request
        // is made.
        assertEquals(activity.getString(R.string.input_phone_hint), ShadowToast.getTextOfLatestToast());

        type(phoneEdit, "13812345678");
        // With the server stopped the request fails. That must end in the connection-error toast
        // and leave the key enabled, with no countdown started.
        server.stop();
        getCodeView.performClick();
        waitFor(() -> activity.getString(R.string.connct_error).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(getCodeView.isEnabled());
    }
}
