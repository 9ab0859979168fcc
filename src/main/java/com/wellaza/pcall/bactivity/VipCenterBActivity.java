/*
 * Lists VIP items fetched from the server, lets the user pick one, then creates an order and
 * passes it to AlipayHelper or WxPayHelper. The list has a header (banner image) and a footer (pay
 * button and two texts), and neither can be selected, so list positions are one ahead of adapter
 * indices. loadVipItems fills vipBuyInfos, vipBuyExtInfo and wxPayFlag, which set the default
 * selection and feed the payment-type popup. createOrder reads selectedIndex and payType from the
 * click handlers. After a successful payment the activity sets RESULT_OK and finishes.
 */
package com.wellaza.pcall.bactivity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.bumptech.glide.Glide;
import com.wellaza.pcall.R;
import com.wellaza.pcall.adapter.VipBuyAdapter;
import com.wellaza.pcall.bapplication.AppConstants;
import com.wellaza.pcall.bbean.PayInfo;
import com.wellaza.pcall.bbean.VipBuyExtInfo;
import com.wellaza.pcall.bbean.VipBuyInfo;
import com.wellaza.pcall.bview.popup.PayTypePopupWindow;
import com.wellaza.pcall.pay.alipay.AlipayHelper;
import com.wellaza.pcall.pay.wxpay.WxPayHelper;
import com.wellaza.pcall.util.HttpCallback;
import com.wellaza.pcall.util.HttpUtils;
import com.wellaza.pcall.util.RequestSigner;
import com.wellaza.pcall.util.UiUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * vip中心
 */
public class VipCenterBActivity extends BaseBActivity {

    private VipBuyAdapter adapter;
    private ListView vipListView;
    private View headerView, footerView;
    private TextView payButton, footerDesText, footerDesText1;
    private ImageView vipPicView;

    /**
     * Index into the adapter's data, not a ListView position; set by item clicks or by the server
     * default.
     */
    private int selectedIndex;
    private List<VipBuyInfo> vipBuyInfos;
    private VipBuyExtInfo vipBuyExtInfo;
    private int payType = 1; //支付类型  1：支付宝 2：微信
    /**
     * Passed to PayTypePopupWindow; it stays 0 until a reply's ext object supplies getWXPay().
     */
    private int wxPayFlag = 0; //微信是否支持

    private PayTypePopupWindow payDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b_vip_center);
        initViews();
        setListeners();

        loadVipItems();
    }

    private void initViews() {
        toolbar_title.setText(R.string.str_member_center);
        toolbar_iv_left.setVisibility(View.VISIBLE);
        vipListView = (ListView) findViewById(R.id.lv_vipcenter);
        headerView = LayoutInflater.from(mContext).inflate(R.layout.view_b_vipcenter_header, null);
        vipPicView = (ImageView) headerView.findViewById(R.id.iv_vip_pic);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vipPicView.getLayoutParams();
        // Banner height is 3/5 of the screen width, e.g. 1080 px gives 648 px; multiplying first
        // avoids losing precision in integer division.
        layoutParams.height = UiUtils.getScreenWidth(mContext) * 3 / 5;
        vipPicView.setLayoutParams(layoutParams);
        footerView = LayoutInflater.from(mContext).inflate(R.layout.view_b_vipcenter_footer, null);
        payButton = (TextView) footerView.findViewById(R.id.tv_pay);
        footerDesText = (TextView) footerView.findViewById(R.id.tv_footer_des);
        footerDesText1 = (TextView) footerView.findViewById(R.id.tv_footer_des1);

        // vipBuyInfos is still null at this point; the items arrive later through adapter.setData.
        adapter = new VipBuyAdapter(mContext, vipBuyInfos);
        // Header and footer are added before setAdapter and marked not selectable, so clicks on
        // them are not reported as item clicks.
        vipListView.addHeaderView(headerView, null, false);
        vipListView.addFooterView(footerView, null, false);
        vipListView.setAdapter(adapter);
    }

    private void setListeners() {
        toolbar_iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        vipListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position counts the header, so position 1 maps to index 0; a computed -1 (the
                // header) is ignored.
                selectedIndex = position - 1;
                if (selectedIndex < 0) {
                    return;
                }

                adapter.setSelected(selectedIndex);
            }
        });

        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new popup is built on every tap. Its one listener closes the popup, then uses
                // the clicked view's id to set payType and start createOrder.
                payDialog = new PayTypePopupWindow(mContext, wxPayFlag, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (payDialog != null) {
                            payDialog.dismiss();
                        }
                        switch (v.getId()) {
                            case R.id.ll_alipay:
                                //支付宝
                                payType = 1;
                                createOrder();
                                break;
                            case R.id.ll_wxpay:
                                //微信
                                payType = 2;
                                createOrder();
                                break;
                        }
                    }
                });
                payDialog.showAtLocation(view, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

            }
        });
    }

    //获取会员列表
    private void loadVipItems() {
        // Uses the same timestamp, userid and signWithCounter token as the other requests on this
        // screen.
        long curtime = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", curtime + "");
        params.put("userid", mUserId + "");
        params.put("token", RequestSigner.signWithCounter(mUserId, curtime));
        HttpUtils.post(mContext, "DCGetVipItem.ashx", params, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                // -999 marks a reply that could not be parsed and leads to the connct_error toast.
                // A code of 0 or below from the server shows its "des" text instead.
                int errorCode = -999;
                String errorMsg = "";
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    errorCode = jsonObject.optInt("code", 1);
                    errorMsg = jsonObject.optString("des");
                    // If anything here throws, errorCode keeps the value already read and the
                    // fields after the failing step keep their previous values.
                    vipBuyExtInfo = JSON.parseObject(jsonObject.optString("ext"), VipBuyExtInfo.class);
                    vipBuyInfos = JSON.parseArray(jsonObject.optString("result"), VipBuyInfo.class);
                    wxPayFlag = vipBuyExtInfo.getWXPay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (errorCode > 0) {
                        payButton.setVisibility(View.VISIBLE);
                        adapter.setData(vipBuyInfos);
                        // The server default is used as an adapter index, just like a clicked
                        // item, so it also picks the item createOrder will order.
                        selectedIndex = vipBuyExtInfo.getDefaultID();
                        adapter.setSelected(selectedIndex);
                        // Des2 and Des4 fill the two footer texts and Des3 is an image URL for the
                        // banner. Each one that is empty hides its view.
                        if (!TextUtils.isEmpty(vipBuyExtInfo.getDes2())) {
                            footerDesText.setText(vipBuyExtInfo.getDes2());
                            footerDesText.setVisibility(View.VISIBLE);
                        } else {
                            footerDesText.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(vipBuyExtInfo.getDes3())) {
                            vipPicView.setVisibility(View.VISIBLE);
                            // Glide loads the banner as a bitmap, center-cropped, with no fade-in.
                            Glide.with(mContext).load(vipBuyExtInfo.getDes3()).asBitmap().centerCrop().dontAnimate().into(vipPicView);
                        } else {
                            vipPicView.setVisibility(View.GONE);
                        }

                        if (!TextUtils.isEmpty(vipBuyExtInfo.getDes4())) {
                            footerDesText1.setText(vipBuyExtInfo.getDes4());
                            footerDesText1.setVisibility(View.VISIBLE);
                        } else {
                            footerDesText1.setVisibility(View.GONE);
                        }
                    } else if (errorCode == -999) {
                        UiUtils.showToastRes(mContext, R.string.connct_error);
                    } else if (!TextUtils.isEmpty(errorMsg)) {
                        UiUtils.showToast(mContext, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void createOrder() {
        // Uses the last clicked item or the server default.
        final VipBuyInfo vipBuyInfo = adapter.getData().get(selectedIndex);
        // Final so the callback can use the same timestamp to recompute the money token.
        final long curtime = new Date().getTime();
        Map<String, String> params = new HashMap<>();
        params.put("timestamp", curtime + "");
        params.put("userid", mUserId + "");
        params.put("itemid", vipBuyInfo.getVipID());
        params.put("paytype", payType + "");
        params.put("token", RequestSigner.signWithCounter(mUserId, curtime));
        HttpUtils.post(mContext, "DCAddVipOrder.ashx", params, new HttpCallback() {
            @Override
            public void onSuccess(String json) {
                int errorCode = -999;
                String errorMsg = "";
                PayInfo payInfo = null;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    errorCode = jsonObject.optInt("code", 1);
                    errorMsg = jsonObject.optString("des");
                    payInfo = JSON.parseObject(jsonObject.optString("result"), PayInfo.class);
                    // The WXID is saved before the money token is checked, so it is stored even
                    // when no payment starts.
                    mPreferences_setting.edit().putString(AppConstants.prefWxIdKey, payInfo.getWXID()).commit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    // RequestSigner.sign over the request timestamp and the returned price must
                    // equal MoneyToken. A mismatch forces -999, so no payment starts and
                    // connct_error is shown. A null payInfo throws here and is only logged.
                    String token = RequestSigner.sign(curtime + "", payInfo.getPrice());
                    if (!token.equals(payInfo.getMoneyToken())) {
                        errorCode = -999;
                    }
                    if (errorCode > 0) {
                        String orderid = payInfo.getOrderID();
                        String privateKey = payInfo.getPrivateKey();
                        String partner = payInfo.getPartner();
                        String seller = payInfo.getSeller();
                        String wxPartner = payInfo.getWXPartner();
                        String wxKey = payInfo.getWXKey();
                        // payType 1 passes the private key, partner, seller, item title, order id
                        // and price string to AlipayHelper; the success listener is attached right
                        // after pay() is called.
                        if (payType == 1) {
                            //支付宝
                            AlipayHelper alipay = new AlipayHelper((Activity) mContext, privateKey, partner, seller, vipBuyInfo.getVipTitle(), orderid, payInfo.getPrice());
                            alipay.pay();
                            alipay.setOnPaySuccessListener(new AlipayHelper.OnPaySuccessListener() {
                                @Override
                                public void onPaySuccess() {
                                    UiUtils.showToastRes(mContext, R.string.pay_success);
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });
                        } else if (payType == 2) {
                            //微信
                            double price;
                            // An unparseable price becomes 0. The amount passed on is price * 100,
                            // e.g. "12.5" gives 1250.0, formatted by UiUtils.formatDecimal.
                            try {
                                price = Double.parseDouble(payInfo.getPrice());
                            } catch (NumberFormatException e) {
                                price = 0;
                                e.printStackTrace();
                            }
                            WxPayHelper wxPay = new WxPayHelper((Activity) mContext, wxPartner, wxKey, vipBuyInfo.getVipTitle(), orderid, UiUtils.formatDecimal(price * 100), true);
                            // The listener is set on the WxPayHelper class, not the instance, and
                            // before pay() is called.
                            WxPayHelper.setOnPaySuccessListener(new WxPayHelper.OnPaySuccessListener() {
                                @Override
                                public void onPaySuccess() {
                                    UiUtils.showToast(mContext, getResources().getString(R.string.pay_success));
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });
                            wxPay.pay();
                        }
                    } else if (errorCode == -999) {
                        UiUtils.showToastRes(mContext, R.string.connct_error);
                    } else if (!TextUtils.isEmpty(errorMsg)) {
                        UiUtils.showToast(mContext, errorMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
