/*
 * Mutable request body describing one fault report: which instance, when, from which terminal, a
 * text description and optional image and video links; each field has a plain getter and setter.
 */
package com.beltetec.cloud.data.params;

import java.util.List;

/**
 * Fault report request.
 */
public class FaultReportReq {
    /**
     * Boxed Integer, so an unset type stays null rather than defaulting to 0.
     */
    private Integer faultReportType;
    private String terminal;
    /**
     * Boxed, so it stays null until set.
     */
    private Long faultTime;
    private String instanceCode;
    private String faultDesc;
    private List<String> imageUrls;
    private String videoUrl;

    public Integer getFaultReportType() {
        return faultReportType;
    }

    public void setFaultReportType(Integer faultReportType) {
        this.faultReportType = faultReportType;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public Long getFaultTime() {
        return faultTime;
    }

    public void setFaultTime(Long faultTime) {
        this.faultTime = faultTime;
    }

    public String getInstanceCode() {
        return instanceCode;
    }

    public void setInstanceCode(String instanceCode) {
        this.instanceCode = instanceCode;
    }

    public String getFaultDesc() {
        return faultDesc;
    }

    public void setFaultDesc(String faultDesc) {
        this.faultDesc = faultDesc;
    }

    public List<String> getImageUrls() {
        return imageUrls;
    }

    /**
     * Keeps the given list itself, not a copy, so changes the caller makes to it later are seen
     * through getImageUrls.
     */
    public void setImageUrls(List<String> imageUrls) {
        this.imageUrls = imageUrls;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
