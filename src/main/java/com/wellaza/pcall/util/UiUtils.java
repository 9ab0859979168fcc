/*
 * Static helpers for toasts, dialogs, the soft keyboard, screen metrics and saving the logged-in
 * user. Dialog builders go through windowContext, so a screen shown inside a tab host attaches its
 * dialog to the host activity's window. The dismiss helpers tolerate null or already-hidden
 * dialogs.
 */
package com.wellaza.pcall.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.wellaza.pcall.R;
import com.wellaza.pcall.bactivity.LoginBActivity;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.bbean.UserInfo;

import java.text.DecimalFormat;

/**
 * 界面工具
 */
public class UiUtils {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToastRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * 标签页里的界面没有自己的窗口令牌，对话框要挂在承载它的 Activity 上
     */
    private static Context windowContext(Context context) {
        // A plain Context, or an Activity with no parent, is returned unchanged.
        if (context instanceof Activity && ((Activity) context).getParent() != null) {
            return ((Activity) context).getParent();
        }
        return context;
    }

    public static AlertDialog.Builder newAlertBuilder(Context context) {
        return new AlertDialog.Builder(windowContext(context));
    }

    public static ProgressDialog showProgressDialogRes(Context context, int resId, boolean cancelable) {
        ProgressDialog dialog = new ProgressDialog(windowContext(context));
        // The message string still comes from the original context; only the window comes from the
        // host.
        dialog.setMessage(context.getString(resId));
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }

    public static Dialog showLoadingDialog(Context context) {
        // The dialog can't be cancelled, so the caller must dismiss it, e.g. with dismissDialog.
        return showProgressDialogRes(context, R.string.str_loading, false);
    }

    public static void dismissDialog(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public static void dismissDialogIfAlive(Dialog dialog, Activity activity) {
        // When the activity is null or finishing, nothing is dismissed.
        if (activity != null && !activity.isFinishing()) {
            dismissDialog(dialog);
        }
    }

    /**
     * 未登录时提示，确定后进入登录界面
     */
    public static void promptLogin(final Context context) {
        newAlertBuilder(context).setMessage(R.string.dialog_login)
                .setPositiveButton(R.string.str_go_login, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // This starts the login screen from the same context the dialog was built
                        // for. The negative button has no listener, so it just closes the dialog.
                        context.startActivity(new Intent(context, LoginBActivity.class));
                    }
                })
                .setNegativeButton(R.string.str_cancel, null)
                .create().show();
    }

    public static void saveUserInfo(Context context, UserInfo userInfo) {
        // commit() writes synchronously, so the stored id and phone can be read back as soon as
        // this returns.
        context.getSharedPreferences(AppConstants.PREF_USERINFO, Context.MODE_PRIVATE).edit()
                .putLong(AppConstants.KEY_USER_ID, userInfo.getUserID())
                .putString(AppConstants.KEY_PHONE, userInfo.getPhone())
                .commit();
    }

    public static void showKeyboardDelayed(final EditText editText) {
        // Runs on the main thread through the view's message queue, 200 ms after posting.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    public static void hideKeyboardFromView(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideKeyboard(Context context) {
        // Without an Activity or a focused view, nothing is hidden.
        if (context instanceof Activity && ((Activity) context).getCurrentFocus() != null) {
            hideKeyboardFromView(context, ((Activity) context).getCurrentFocus());
        }
    }

    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system dimension is looked up by name, and the height is 0 when it is not found.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // A lookup failure yields an empty version string instead of an exception.
            return "";
        }
    }

    /**
     * 取整，如 1990.0000001 得 "1990"
     */
    public static String formatDecimal(double value) {
        // DecimalFormat rounds half-even by default: 2.5 gives "2", 3.5 gives "4" and 1990.6 gives
        // "1991".
        return new DecimalFormat("0").format(value);
    }
}
