/*
 * Builds a full-width popup from a layout that has an Alipay row and a WeChat row, both wired to
 * the caller's one click listener, which receives the clicked view. The WeChat row is shown only
 * when the flag is 1. The popup is focusable and dismisses on an outside touch.
 */
package com.wellaza.pcall.bview.popup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.wellaza.pcall.R;

/**
 * 底部弹出的支付方式选择：支付宝，服务器允许时还有微信
 */
public class PayTypePopupWindow extends PopupWindow {

    public PayTypePopupWindow(Context context, int wxPayFlag, View.OnClickListener onClick) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.popup_b_pay_type, null);
        view.findViewById(R.id.ll_alipay).setOnClickListener(onClick);
        View wxPay = view.findViewById(R.id.ll_wxpay);
        wxPay.setOnClickListener(onClick);
        // Any value other than 1 hides the WeChat row with GONE, so it takes no space.
        wxPay.setVisibility(wxPayFlag == 1 ? View.VISIBLE : View.GONE);
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // Outside-touch dismissal depends on a background being set on some Android releases;
        // colour 0 keeps the background fully transparent.
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
