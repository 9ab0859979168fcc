/*
 * Holder for the extra data that comes with the plan list: a WeChat pay flag, a default selection
 * id and three text fields for the page.
 */
package com.wellaza.pcall.bbean;

/**
 * 会员列表附加信息：微信支付开关、默认选中项、页脚文字和头图
 */
public class VipBuyExtInfo {
    /**
     * When passed as wxPayFlag to PayTypePopupWindow, only the value 1 shows the WeChat option.
     */
    private int wXPay;
    private int defaultID;
    private String des2;
    private String des3;
    private String des4;

    public int getWXPay() {
        return wXPay;
    }

    public void setWXPay(int wXPay) {
        this.wXPay = wXPay;
    }

    public int getDefaultID() {
        return defaultID;
    }

    public void setDefaultID(int defaultID) {
        this.defaultID = defaultID;
    }

    public String getDes2() {
        return des2;
    }

    public void setDes2(String des2) {
        this.des2 = des2;
    }

    public String getDes3() {
        return des3;
    }

    public void setDes3(String des3) {
        this.des3 = des3;
    }

    public String getDes4() {
        return des4;
    }

    public void setDes4(String des4) {
        this.des4 = des4;
    }
}
