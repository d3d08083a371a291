// Stand-in for the maker's game SDK: the data of its pay events.
package com.alritra.gamesdk.event.data;

import com.alritra.gamesdk.pay.model.OrderInfo;

public class PayEventData {
    /** A finished payment: its order. */
    public static class PayData {
        public final OrderInfo orderInfo;

        public PayData(OrderInfo orderInfo) {
            this.orderInfo = orderInfo;
        }
    }
}
