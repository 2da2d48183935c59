/*
 * Holds one page of notices, each a Serializable Notice, with the total across all pages.
 */
package com.beltetec.cloud.data.model;

import java.util.List;

/**
 * One page of notices.
 */
public class NoticeList {
    private List<Notice> list;
    private Long total;

    public List<Notice> getList() {
        return list;
    }

    public Long getTotal() {
        return total;
    }
}
