/*
 * Keeps the list of screenshot URL items passed in by reference, so it shares entries with
 * whatever list the caller built.
 */
package com.beltetec.cloud.data.result;

import com.beltetec.cloud.data.params.ScreenShortUrlResp;

import java.util.List;

/**
 * Screenshot URLs shown on home.
 */
public class ScreenSUrlInHomeView {
    private List<ScreenShortUrlResp.UrlItem> successList;

    public ScreenSUrlInHomeView(List<ScreenShortUrlResp.UrlItem> successList) {
        this.successList = successList;
    }

    public List<ScreenShortUrlResp.UrlItem> getSuccessList() {
        return successList;
    }
}
