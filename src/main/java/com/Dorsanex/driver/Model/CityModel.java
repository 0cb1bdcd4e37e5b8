/*
 * Holds one city with its id and rate, all as strings; DriverCustAdapter shows the city and writes
 * edited rates back through setRate.
 */
package com.Dorsanex.driver.Model;

public class CityModel {
    private String ids, city, rate;

    public String getIds() {
        return ids;
    }

    public void setIds(String ids) {
        this.ids = ids;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }
}
