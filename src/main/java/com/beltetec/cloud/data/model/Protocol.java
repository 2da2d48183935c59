/*
 * Holds an agreement's title and content; ProtocolPreviewActivity renders the content as HTML.
 */
package com.beltetec.cloud.data.model;

/**
 * An agreement.
 */
public class Protocol {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
