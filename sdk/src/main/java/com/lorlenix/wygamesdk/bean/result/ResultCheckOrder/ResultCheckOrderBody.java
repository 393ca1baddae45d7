/*
 * Server reply for order calls. It carries status and errmsg like the other replies, plus the
 * order. Api.fusionPay hands that order's id to the game after create_order succeeds.
 */
package com.lorlenix.wygamesdk.bean.result.ResultCheckOrder;

/**
 * 查询订单状态接口的返回
 */
public class ResultCheckOrderBody {
    private String status;
    private String errmsg;
    private Order order;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }

    public Order getOrder() {
        return order;
    }

    public static class Order {
        private String id;
        private Double amount;
        //"1" 已支付，"0" 未支付
        private String pay_status;

        public String getId() {
            return id;
        }

        public Double getAmount() {
            return amount;
        }

        public String getPay_status() {
            return pay_status;
        }
    }
}
