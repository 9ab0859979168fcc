/*
 * Holder for one membership plan. VipBuyAdapter shows its title, price and description, and the id
 * is not displayed.
 */
package com.wellaza.pcall.bbean;

/**
 * 会员套餐
 */
public class VipBuyInfo {
    private String vipID;
    private String vipTitle;
    /**
     * Kept as text and put into the vip_price string resource unchanged.
     */
    private String vipPrice;
    private String vipDes;

    public String getVipID() {
        return vipID;
    }

    public void setVipID(String vipID) {
        this.vipID = vipID;
    }

    public String getVipTitle() {
        return vipTitle;
    }

    public void setVipTitle(String vipTitle) {
        this.vipTitle = vipTitle;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public String getVipDes() {
        return vipDes;
    }

    public void setVipDes(String vipDes) {
        this.vipDes = vipDes;
    }
}
