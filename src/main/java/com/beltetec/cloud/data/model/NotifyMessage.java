/*
 * Holds a message's id, text, creation time and read flag.
 */
package com.beltetec.cloud.data.model;

/**
 * A notify message.
 */
public class NotifyMessage {
    private Long id;
    private String templateContent;
    /**
     * A primitive long, so it reads 0 when absent.
     */
    private long createTime;
    /**
     * A boxed Boolean, so it has three states: true, false or unset.
     */
    private Boolean readStatus;

    public Long getId() {
        return id;
    }

    public String getTemplateContent() {
        return templateContent;
    }

    public long getCreateTime() {
        return createTime;
    }

    public Boolean getReadStatus() {
        return readStatus;
    }
}
