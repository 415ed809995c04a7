/*
 * Order submission details built in one step by a constructor that copies its 22 arguments into
 * public fields and derives isArayacak from shippingMethod. Because this constructor is declared,
 * the class has no no-argument constructor.
 */
package com.beldabex.zukelai.bean;

/**
 * 获取订单
 */
public class MemberOrderInfo {

    public String address;
    public String areaName;
    public String consignee;
    public String phone;
    public String area;
    public String zipCode;
    public Double fee;
    public Double freight;
    public Double amountPaid;
    public int shippingMethod; //配送方式id
    public String shippingMethodName; //配送方式名称
    public int isArayacak;
    public long couponCode;
    public int is_install;
    public int isInvoice;
    public int shippingStatus;
    public int isAllocatedStock;
    public int isInstall;
    public String invoiceTitle;
    public String paymentMethodName;
    public int paymentMethod;
    public String memo;
    public int used_score;

    /**
     * Arguments are positional, and several adjacent ones are ints, such as is_install, isInvoice,
     * shippingStatus, isAllocatedStock and isInstall, so a swapped pair compiles without error.
     * is_install and isInstall come from separate arguments and are stored separately.
     */
    public MemberOrderInfo(String address, String areaName, String consignee, String phone,
                           String area, String zipCode, Double fee,
                           Double freight, Double amountPaid, int shippingMethod, String shippingMethodName, long couponCode,
                           int is_install, int isInvoice, int shippingStatus, int isAllocatedStock,
                           int isInstall, String invoiceTitle, String paymentMethodName, int paymentMethod, String memo, int used_score) {

        this.address = address;
        this.areaName = areaName;
        this.consignee = consignee;
        this.phone = phone;
        this.area = area;
        this.zipCode = zipCode;
        // fee, freight and amountPaid are boxed Doubles stored as given, so null arguments stay
        // null.
        this.fee = fee;
        this.freight = freight;
        this.amountPaid = amountPaid;
        this.shippingMethod = shippingMethod;
        this.shippingMethodName = shippingMethodName;

        // isArayacak is never passed in: shippingMethod 0 gives 1, and any other value, for
        // example 2 or -1, gives 0.
        if (shippingMethod == 0) this.isArayacak = 1;
        else this.isArayacak = 0;

        this.couponCode = couponCode;
        this.is_install = is_install;
        this.isInvoice = isInvoice;
        this.shippingStatus = shippingStatus;
        this.isAllocatedStock = isAllocatedStock;
        this.isInstall = isInstall;
        this.invoiceTitle = invoiceTitle;
        this.paymentMethodName = paymentMethodName;
        this.paymentMethod = paymentMethod;
        this.memo = memo;
        this.used_score = used_score;
    }

}
