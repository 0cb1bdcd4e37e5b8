/*
 * Holds one ride order as received from the server, covering rider, driver, car, route, fare and
 * cancellation details as plain strings. Every value is set once through the constructor and read
 * through getters. There are no setters, so an order changes only by building a new object.
 */
package com.Dorsanex.driver.Classes;

public class ListPojoOrders {

    /**
     * Each value is kept as the String passed in. Numbers such as distance, amount, cash and
     * wallet, and the four coordinates, are neither parsed nor checked here, so empty or null
     * values reach callers unchanged.
     */
    private String orderid, userid, pickupaddress, dropaddress, startlatitude, startlongitude, endlatitude, endlongitude, distance, amount, orderdatetime, username, usermobileno, useremail, userfirebasetoken, packageid, driverid, drivername, driverimage, drivermobileno, driverfirebasetoken, driveremail, status, carimagename, category, subcategory, carname, carcolor, carno, carid, departtime, minute, otp, canceltype, startstatus, cash, wallet, promocode;

    /**
     * All 38 parameters are Strings assigned by position. Two swapped arguments still compile and
     * silently store each value under the other's name, so callers must follow this exact order.
     */
    public ListPojoOrders(String orderid, String userid, String pickupaddress, String dropaddress, String startlatitude, String startlongitude, String endlatitude, String endlongitude, String distance, String amount, String orderdatetime, String username, String usermobileno, String useremail, String userfirebasetoken, String packageid, String driverid, String drivername, String driverimage, String drivermobileno, String driverfirebasetoken, String driveremail, String status, String carimagename, String category, String subcategory, String carname, String carcolor, String carno, String carid, String departtime, String minute, String otp, String canceltype, String startstatus, String cash, String wallet, String promocode) {
        this.orderid = orderid;
        this.userid = userid;
        this.pickupaddress = pickupaddress;
        this.dropaddress = dropaddress;
        this.startlatitude = startlatitude;
        this.startlongitude = startlongitude;
        this.endlatitude = endlatitude;
        this.endlongitude = endlongitude;
        this.distance = distance;
        this.amount = amount;
        this.orderdatetime = orderdatetime;
        this.username = username;
        this.usermobileno = usermobileno;
        this.useremail = useremail;
        this.userfirebasetoken = userfirebasetoken;
        this.packageid = packageid;
        this.driverid = driverid;
        this.drivername = drivername;
        this.driverimage = driverimage;
        this.drivermobileno = drivermobileno;
        this.driverfirebasetoken = driverfirebasetoken;
        this.driveremail = driveremail;
        this.status = status;
        this.carimagename = carimagename;
        this.category = category;
        this.subcategory = subcategory;
        this.carname = carname;
        this.carcolor = carcolor;
        this.carno = carno;
        this.carid = carid;
        this.departtime = departtime;
        this.minute = minute;
        this.otp = otp;
        this.canceltype = canceltype;
        this.startstatus = startstatus;
        this.cash = cash;
        this.wallet = wallet;
        this.promocode = promocode;
    }

    /**
     * Getter names mix lowercase ones like this with capitalised ones such as getCanceltype, so
     * each must be called by its exact spelling.
     */
    public String getorderid() {
        return orderid;
    }

    public String getcategory() {
        return category;
    }

    public String getsubcategory() {
        return subcategory;
    }

    public String getorderdatetime() {
        return orderdatetime;
    }

    public String getpickupaddress() {
        return pickupaddress;
    }

    public String getdropaddress() {
        return dropaddress;
    }

    public String getstatus() {
        return status;
    }

    public String getCanceltype() {
        return canceltype;
    }

    /**
     * Coordinates come back as text; a caller must parse them and handle an empty value before
     * using them as numbers.
     */
    public String getstartlatitude() {
        return startlatitude;
    }

    public String getstartlongitude() {
        return startlongitude;
    }

    public String getendlatitude() {
        return endlatitude;
    }

    public String getendlongitude() {
        return endlongitude;
    }

    public String getdriverimage() {
        return driverimage;
    }

    public String getusername() {
        return username;
    }

    public String getcarimagename() {
        return carimagename;
    }

    public String getdistance() {
        return distance;
    }

    /**
     * The fare is returned unformatted, exactly as given to the constructor.
     */
    public String getamount() {
        return amount;
    }

    public String getcarname() {
        return carname;
    }

    public String getcarno() {
        return carno;
    }

    public String getcarcolor() {
        return carcolor;
    }

    public String getcarid() {
        return carid;
    }

    public String getuserfirebasetoken() {
        return userfirebasetoken;
    }

    public String getdriverfirebasetoken() {
        return driverfirebasetoken;
    }

    public String getdeparttime() {
        return departtime;
    }

    public String getminute() {
        return minute;
    }

    /**
     * Kept as text, so a code such as 0421 keeps its leading zero.
     */
    public String getotp() {
        return otp;
    }

    public String getStartstatus() {
        return startstatus;
    }

    /**
     * Cash, wallet and promocode are separate fields and no total is computed here, so any sum is
     * left to the caller.
     */
    public String getCash() {
        return cash;
    }

    public String getWallet() {
        return wallet;
    }

    public String getPromocode() {
        return promocode;
    }
}
