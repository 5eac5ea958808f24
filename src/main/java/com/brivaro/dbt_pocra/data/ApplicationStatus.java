/*
 * Holds sixteen text fields, each with a plain getter and setter that store and return the value
 * unchanged; no setter checks, trims or converts, so a field is null until set and an empty string
 * stays empty. Because one type serves two kinds of row, a reader must know which kind it holds
 * before relying on a field.
 */
package com.brivaro.dbt_pocra.data;

/**
 * One application on the beneficiary dashboard, or one entry of an approval log. Dashboard rows
 * fill the application fields and log rows the PreArvDate to Reason fields; the others stay null.
 */
public class ApplicationStatus {

    private String activity;
    /**
     * Kept as text in whatever form it was given; nothing here parses it, so comparing two of
     * these values compares characters, not dates.
     */
    private String date;
    private String applicationID;
    private String activityCode;
    private String component;
    private String approvalStageID;
    private String stages;
    private String status;
    /**
     * Stored as given; this class neither checks nor loads it.
     */
    private String activityImage;
    /**
     * Text like date, with no format enforced here.
     */
    private String preArvDate;
    private String updatedBy;
    private String level;
    private String preStage;
    private String preStatus;
    private String remark;
    private String reason;

    public String getActivity() {
        return activity;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getActivityCode() {
        return activityCode;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    public String getComponent() {
        return component;
    }

    public void setComponent(String component) {
        this.component = component;
    }

    public String getApprovalStageID() {
        return approvalStageID;
    }

    public void setApprovalStageID(String approvalStageID) {
        this.approvalStageID = approvalStageID;
    }

    public String getStages() {
        return stages;
    }

    public void setStages(String stages) {
        this.stages = stages;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getActivityImage() {
        return activityImage;
    }

    public void setActivityImage(String activityImage) {
        this.activityImage = activityImage;
    }

    public String getPreArvDate() {
        return preArvDate;
    }

    public void setPreArvDate(String preArvDate) {
        this.preArvDate = preArvDate;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getPreStage() {
        return preStage;
    }

    public void setPreStage(String preStage) {
        this.preStage = preStage;
    }

    public String getPreStatus() {
        return preStatus;
    }

    public void setPreStatus(String preStatus) {
        this.preStatus = preStatus;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
