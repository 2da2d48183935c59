/*
 * Holds one page of authorization records from a server reply: the entries of this page and a
 * total across all pages.
 */
package com.beltetec.cloud.data.model;

import java.util.List;

/**
 * One page of authorization (or transfer) records.
 */
public class AccreditList {
    private List<Accredit> list;
    /**
     * Counts every page, not just the entries in list; it is boxed, so it stays null when the
     * reply omits it.
     */
    private Long total;

    public List<Accredit> getList() {
        return list;
    }

    public Long getTotal() {
        return total;
    }

    /**
     * One authorized instance.
     */
    public static class Accredit {
        /**
         * The instance is named by this code string; phone, token and expiry are kept per entry.
         */
        private String instanceCode;
        private String phone;
        private String serverToken;
        /**
         * Boxed, so an entry without an expiry reads null rather than 0.
         */
        private Long expireTime;

        public String getInstanceCode() {
            return instanceCode;
        }

        public String getPhone() {
            return phone;
        }

        public String getServerToken() {
            return serverToken;
        }

        public Long getExpireTime() {
            return expireTime;
        }
    }
}
