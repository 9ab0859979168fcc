/*
 * Holder for the logged-in user's id and phone as returned on login.
 */
package com.wellaza.pcall.bbean;

/**
 * 登录用户：服务器返回的 UserID 与 Phone
 */
public class UserInfo {
    private long userID;
    private String phone;

    public long getUserID() {
        return userID;
    }

    public void setUserID(long userID) {
        this.userID = userID;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
