/*
 * Holds one payment request record as strings: request number and date, amounts, approval stages
 * and related ids. Each of the two constructors fills a different subset of fields and leaves the
 * rest null. ApplicationDate and ActivityImage are set only through their setters. Amounts are
 * kept as text, so any arithmetic or formatting is left to the caller.
 */
package com.brivaro.dbt_pocra.data;

import java.io.Serializable;

public class Payment implements Serializable {

    private String requestNumber;

    /**
     * Amount kept as text exactly as supplied. The class does no numeric parsing, so "1500.00" and
     * "1500" are stored as different values.
     */
    private String totalAmtByBen;

    private String finalAmtApproved;

    private String ApprovalStagesFarmer;

    private String ApprovalStage;

    private String requestDate;

    private String btnFarmer;

    private String workReportID;

    private String activity;

    private String activityCode;

    private String applicationID;


    /**
     * Neither constructor takes this or ActivityImage, so both stay null until their setters are
     * called.
     */
    private String ApplicationDate;
    private String ActivityImage;
    /**
     * Fills the number, the amounts and the two approval-stage fields. requestDate, btnFarmer,
     * workReportID, activity, activityCode and applicationID stay null.
     */
    public Payment(String requestNumber, String totalAmtByBen, String finalAmtApproved, String ApprovalStagesFarmer, String ApprovalStage) {

        this.requestNumber=requestNumber;
        this.totalAmtByBen=totalAmtByBen;
        this.finalAmtApproved=finalAmtApproved;
        this.ApprovalStagesFarmer=ApprovalStagesFarmer;
        this.ApprovalStage=ApprovalStage;
    }
    /**
     * Fills the request, amount and activity fields. ApprovalStagesFarmer and ApprovalStage stay
     * null, so getApprovalStage() returns null for payments built this way.
     */
    public Payment(String requestNumber, String requestDate,String totalAmtByBen,String finalAmtApproved,
                   String btnFarmer,String workReportID,  String activity,  String activityCode,
                   String applicationID) {
        this.requestNumber=requestNumber;
        this.requestDate=requestDate;
        this.totalAmtByBen=totalAmtByBen;
        this.finalAmtApproved=finalAmtApproved;
        this.btnFarmer=btnFarmer;
        this.workReportID=workReportID;
        this.activity=activity;
        this.activityCode=activityCode;
        this.applicationID=applicationID;
    }

    public void setRequestNumber(String requestNumber) {
        this.requestNumber = requestNumber;
    }

    public void setRequestDate(String requestDate) {
        this.requestDate = requestDate;
    }

    public void setFinalAmtApproved(String finalAmtApproved) {
        this.finalAmtApproved = finalAmtApproved;
    }

    public void setBtnFarmer(String btnFarmer) {
        this.btnFarmer = btnFarmer;
    }

    public void setWorkReportID(String workReportID) {
        this.workReportID = workReportID;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setActivityCode(String activityCode) {
        this.activityCode = activityCode;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public void setApprovalStagesFarmer(String approvalStagesFarmer) {
        this.ApprovalStagesFarmer = approvalStagesFarmer;
    }

    public void setApprovalStage(String approvalStage) {
        this.ApprovalStage = approvalStage;
    }

    public String getApplicationDate() {
        return ApplicationDate;
    }

    public void setApplicationDate(String applicationDate) {
        ApplicationDate = applicationDate;
    }

    public String getApprovalStagesFarmer() {
        return ApprovalStagesFarmer;
    }

    public String getApprovalStage() {
        return ApprovalStage;
    }

    public void setTotalAmtByBen(String totalAmtByBen) {
        this.totalAmtByBen = totalAmtByBen;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public String getRequestNumber() {
        return requestNumber;
    }

    public String getRequestDate() {
        return requestDate;
    }

    public String getTotalAmtByBen() {
        return totalAmtByBen;
    }

    public String getFinalAmtApproved() {
        return finalAmtApproved;
    }

    public String getBtnFarmer() {
        return btnFarmer;
    }

    public String getWorkReportID() {
        return workReportID;
    }

    public String getActivity() {
        return activity;
    }

    public String getActivityCode() {
        return activityCode;
    }

    public String getActivityImage() {
        return ActivityImage;
    }

    public void setActivityImage(String activityImage) {
        ActivityImage = activityImage;
    }
}
