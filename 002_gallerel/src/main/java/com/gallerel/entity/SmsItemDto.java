package com.gallerel.entity;

/**
 * One sent SMS code: the mobile it went to and its date (a row of the uxsms table).
 */
public class SmsItemDto {
    private final String mobile;
    private final String date;

    public SmsItemDto(String mobile, String date) {
        this.mobile = mobile;
        this.date = date;
    }

    public String getMobile() {
        return mobile;
    }

    public String getDate() {
        return date;
    }
}
