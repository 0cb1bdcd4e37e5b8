/*
 * Holds one passenger's name, mobile number, city and seat number as plain strings, with no checks
 * on them; CustAdapter reads all four to fill a row.
 */
package com.Dorsanex.driver.Model;

public class CustdetailModel {
    private String username, mobile, city, seatno;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getSeatno() {
        return seatno;
    }

    public void setSeatno(String seatno) {
        this.seatno = seatno;
    }
}
