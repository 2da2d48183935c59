/*
 * Holds one page of redeem records with the total across all pages, so a page's size and the full
 * count can differ.
 */
package com.beltetec.cloud.data.model;

import java.util.List;

/**
 * One page of redeem records.
 */
public class RedeemCodeList {
    private List<RedeemCode> list;
    private Long total;

    public List<RedeemCode> getList() {
        return list;
    }

    public Long getTotal() {
        return total;
    }

    /**
     * A redeem code and what it grants.
     */
    public static class RedeemCode {
        /**
         * Boxed id, kept apart from the code string the user sees.
         */
        private Long id;
        private String code;
        /**
         * Boxed type number, null when absent; num and specName describe what this type grants.
         */
        private Integer redeemType;
        private Integer num;
        private String specName;

        public Long getId() {
            return id;
        }

        public String getCode() {
            return code;
        }

        public Integer getRedeemType() {
            return redeemType;
        }

        public Integer getNum() {
            return num;
        }

        public String getSpecName() {
            return specName;
        }
    }
}
