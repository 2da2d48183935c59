/*
 * Holds one page of pay orders with the total across all pages.
 */
package com.beltetec.cloud.data.model;

import java.util.List;

/**
 * One page of pay orders.
 */
public class OrderList {
    private List<Order> list;
    private Long total;

    public List<Order> getList() {
        return list;
    }

    public Long getTotal() {
        return total;
    }

    /**
     * One pay order.
     */
    public static class Order {
        private Integer id;
        /**
         * Boxed, so an order may lack an activation type.
         */
        private Integer activationType;
        private Integer num;
        /**
         * A boxed Float, null when absent; note that float cannot hold every decimal amount
         * exactly.
         */
        private Float price;

        public Integer getId() {
            return id;
        }

        public Integer getActivationType() {
            return activationType;
        }

        public Integer getNum() {
            return num;
        }

        public Float getPrice() {
            return price;
        }
    }
}
