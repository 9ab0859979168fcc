/*
 * Holder for the user's phone and the remaining count kept as an int.
 */
package com.wellaza.pcall.bbean;

/**
 * 我的信息：手机号与剩余通话次数
 */
public class MyInfo {
    private String phone;
    private int timesNow;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getTimesNow() {
        return timesNow;
    }

    public void setTimesNow(int timesNow) {
        this.timesNow = timesNow;
    }
}
