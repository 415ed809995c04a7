/*
 * Home page item whose private fields sit behind getters and setters that store and return values
 * without checks. Numeric fields start at 0, except isMarketable and isActive, which start at -1.
 */
package com.beldabex.zukelai.bean;

/**
 * 首页数据
 */
public class HomeInfor {
    /**
     * id is a long while product_id is an int; the two are set separately and nothing here links
     * them.
     */
    private long id;
    private int product_id;
    private int page_type;
    private int model_type;
    private int show_order;
    private int port_type;
    private String fullname;
    private String prod_title;
    private String subhead;
    private String rentinfo;
    private String detail_url;
    private String show_img;
    /**
     * The three prices are doubles, so a value such as 0.1 is held in binary floating point and
     * sums of prices may not come out exact.
     */
    private double rentprice;
    private double market_price;
    private double price;
    /**
     * These start at -1 rather than 0, so a caller can tell a field that was never set from one
     * set to 0. Because a setter can still store -1, a stored -1 reads the same as a field that
     * was never set.
     */
    private int isMarketable = -1;
    private int isActive = -1;

    public int getIsActive() {
        return isActive;
    }

    /**
     * Stores the value as given, with no range check, so passing -1 makes the field look unset
     * again.
     */
    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public int getIsMarketable() {
        return isMarketable;
    }

    /**
     * Stores any int as given, so passing -1 makes isMarketable look unset again, just as with
     * isActive.
     */
    public void setIsMarketable(int isMarketable) {
        this.isMarketable = isMarketable;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getProduct_id() {
        return product_id;
    }

    public void setProduct_id(int product_id) {
        this.product_id = product_id;
    }

    public int getPage_type() {
        return page_type;
    }

    public void setPage_type(int page_type) {
        this.page_type = page_type;
    }

    public int getModel_type() {
        return model_type;
    }

    public void setModel_type(int model_type) {
        this.model_type = model_type;
    }

    public int getShow_order() {
        return show_order;
    }

    public void setShow_order(int show_order) {
        this.show_order = show_order;
    }

    public int getPort_type() {
        return port_type;
    }

    public void setPort_type(int port_type) {
        this.port_type = port_type;
    }

    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public String getProd_title() {
        return prod_title;
    }

    public void setProd_title(String prod_title) {
        this.prod_title = prod_title;
    }

    public String getSubhead() {
        return subhead;
    }

    public void setSubhead(String subhead) {
        this.subhead = subhead;
    }

    public String getRentinfo() {
        return rentinfo;
    }

    public void setRentinfo(String rentinfo) {
        this.rentinfo = rentinfo;
    }

    public String getDetail_url() {
        return detail_url;
    }

    /**
     * Stored as given, with no check that the text is a well-formed URL; the same holds for
     * show_img.
     */
    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }

    public String getShow_img() {
        return show_img;
    }

    public void setShow_img(String show_img) {
        this.show_img = show_img;
    }

    public double getRentprice() {
        return rentprice;
    }

    public void setRentprice(double rentprice) {
        this.rentprice = rentprice;
    }

    public double getMarket_price() {
        return market_price;
    }

    public void setMarket_price(double market_price) {
        this.market_price = market_price;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
