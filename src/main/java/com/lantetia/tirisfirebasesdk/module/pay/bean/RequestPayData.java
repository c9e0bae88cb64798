package com.lantetia.tirisfirebasesdk.module.pay.bean;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

/**
 * One payment: the game fills the product and player fields, the SDK the order and billing ones.
 */
public class RequestPayData {
    public String gameOrderId;
    public String productID;
    public String productName;
    public double productPrice;
    public String productAttr;
    public String payNumber;
    public String userName;
    public String userArea;
    public String gameUserId;
    /**
     * -1 stands for a level the game never set.
     */
    public int gameUserLevel = -1;
    public String stay_field1;
    public String stay_field2;

    /**
     * The fields from here on are filled by the SDK; purchase needs skuDetails, or it reports
     * onPurchaseError.
     */
    public int payTheWay;
    public int upayTheWay;
    public String orderSer;
    public String skuType;
    public SkuDetails skuDetails;
    public Purchase purchase;
}
