/*
 * Holds one page of cloud phones with the total across pages. Both levels implement Serializable
 * with fixed version ids, so a page and its entries can be written with Java serialization.
 */
package com.beltetec.cloud.data.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of the user's cloud phones.
 */
public class Instants implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<Instant> list;
    private Long total;

    public List<Instant> getList() {
        return list;
    }

    public Long getTotal() {
        return total;
    }

    /**
     * One cloud phone.
     */
    public static class Instant implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Boxed numeric id, separate from the instance code string.
         */
        private Integer id;
        private String instanceCode;
        private String userInstanceName;

        public Integer getId() {
            return id;
        }

        public String getInstanceCode() {
            return instanceCode;
        }

        public String getUserInstanceName() {
            return userInstanceName;
        }
    }
}
