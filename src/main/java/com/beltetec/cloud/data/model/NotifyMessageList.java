/*
 * Holds one page of notify messages with the total across all pages, boxed so it can be null.
 */
package com.beltetec.cloud.data.model;

import java.util.List;

/**
 * One page of notify messages.
 */
public class NotifyMessageList {
    private List<NotifyMessage> list;
    private Long total;

    public List<NotifyMessage> getList() {
        return list;
    }

    public Long getTotal() {
        return total;
    }
}
