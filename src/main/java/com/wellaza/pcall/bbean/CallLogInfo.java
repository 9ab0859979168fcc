/*
 * Plain holder for one call log row: the number dialled and when.
 */
package com.wellaza.pcall.bbean;

/**
 * 通话记录：目标号码与拨打时间
 */
public class CallLogInfo {
    private String number;
    /**
     * Milliseconds since the epoch; CallLogAdapter formats it for display.
     */
    private long date;

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }
}
