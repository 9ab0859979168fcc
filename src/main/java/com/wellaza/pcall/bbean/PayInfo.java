/*
 * Holds the fields of one purchase: order id and price, a token, and payment settings for Alipay
 * (private key, partner, seller) and WeChat. The Alipay fields line up with AlipayHelper's
 * constructor arguments. There are getters and setters only, and no checks, so any field may be
 * null until set.
 */
package com.wellaza.pcall.bbean;

/**
 * 订单支付信息
 */
public class PayInfo {
    private String orderID;
    private String price;
    private String moneyToken;
    /**
     * If it is passed to AlipayHelper, it must be Base64 text of a PKCS#8 RSA key, because that is
     * how sign decodes it.
     */
    private String privateKey;
    private String partner;
    private String seller;
    private String wXPartner;
    private String wXKey;
    private String wXID;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getMoneyToken() {
        return moneyToken;
    }

    public void setMoneyToken(String moneyToken) {
        this.moneyToken = moneyToken;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    public String getPartner() {
        return partner;
    }

    public void setPartner(String partner) {
        this.partner = partner;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getWXPartner() {
        return wXPartner;
    }

    public void setWXPartner(String wXPartner) {
        this.wXPartner = wXPartner;
    }

    public String getWXKey() {
        return wXKey;
    }

    public void setWXKey(String wXKey) {
        this.wXKey = wXKey;
    }

    public String getWXID() {
        return wXID;
    }

    public void setWXID(String wXID) {
        this.wXID = wXID;
    }
}
