/*
 * Holder for one contact number, with its name, contact id and the first letter used for grouping.
 * ContactAdapter reads the letter for headers and letter jumps, and the name and number for
 * filtering.
 */
package com.wellaza.pcall.bbean;

/**
 * 联系人：每个号码一条
 */
public class ContactMember {
    private long contactId;
    private String contactName;
    private String phoneNum;
    /**
     * ContactAdapter compares it with equals for headers and reads its first char for jumps, so it
     * must be a non-empty string.
     */
    private String firstLetter;

    public long getContactId() {
        return contactId;
    }

    public void setContactId(long contactId) {
        this.contactId = contactId;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getFirstLetter() {
        return firstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        this.firstLetter = firstLetter;
    }
}
