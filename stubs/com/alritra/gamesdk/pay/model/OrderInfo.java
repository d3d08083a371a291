// Stand-in for the maker's game SDK: a paid order. chargeTotal is the price in yuan, as text.
package com.alritra.gamesdk.pay.model;

public class OrderInfo {
    public final String platformOrderId;
    public final String chargeTotal;
    public final String diamondId;
    public final String diamondName;

    public OrderInfo(String platformOrderId, String chargeTotal, String diamondId, String diamondName) {
        this.platformOrderId = platformOrderId;
        this.chargeTotal = chargeTotal;
        this.diamondId = diamondId;
        this.diamondName = diamondName;
    }

    @Override
    public String toString() {
        return "OrderInfo{platformOrderId=" + platformOrderId + ", chargeTotal=" + chargeTotal
                + ", diamondId=" + diamondId + ", diamondName=" + diamondName + "}";
    }
}
