/*
 * Holds a notice's id, title, content and creation time; it is Serializable with a fixed version
 * id.
 */
package com.beltetec.cloud.data.model;

import java.io.Serializable;

/**
 * A notice.
 */
public class Notice implements Serializable {
    private static final long serialVersionUID = 1L;
    private Integer id;
    private String title;
    private String content;
    /**
     * Boxed; NoticeViewAdapter passes it to TimeUtil unchanged, null included.
     */
    private Long createTime;

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public Long getCreateTime() {
        return createTime;
    }
}
