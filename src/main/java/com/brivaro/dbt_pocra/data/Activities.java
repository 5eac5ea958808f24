/*
 * Holds one activity record as thirteen text fields, read and written through plain getters and
 * setters with no checks and no derived values. It implements Serializable, so a whole instance
 * can be written and restored with Java object serialization, and every field is a String, which
 * serialization handles with no extra code.
 */
package com.brivaro.dbt_pocra.data;

import java.io.Serializable;

/**
 * Only the implicit no-argument constructor exists, so each field starts as null and is filled by
 * its own setter; reading a getter before its setter has run returns null.
 */
public class Activities implements Serializable {
    private String ActivityName;
    private String ComponentID;
    private String SubComponentID;
    private String ActivityID;
    private String BeneficiaryTypesID;
    /**
     * Kept as text and never interpreted here, so any comparison against an expected value is left
     * to the caller.
     */
    private String LandRequired;
    private String ActivityCode;
    private String ActivityImagePath;
    private String ComponentName;

    private String SubComponentName;
    /**
     * The three subsidy values are stored as strings rather than numbers, so any arithmetic on
     * them needs parsing by the caller. A null or non-numeric value fails at that parse, not in
     * this class.
     */
    private String SubsidyAmt;
    private String MaxSubsidyAmt;
    private String SubsidyPer;

    public String getActivityName() {
        return ActivityName;
    }

    public void setActivityName(String activityName) {
        ActivityName = activityName;
    }

    public String getComponentID() {
        return ComponentID;
    }

    public void setComponentID(String componentID) {
        ComponentID = componentID;
    }

    public String getSubComponentID() {
        return SubComponentID;
    }

    public void setSubComponentID(String subComponentID) {
        SubComponentID = subComponentID;
    }

    public String getActivityID() {
        return ActivityID;
    }

    public void setActivityID(String activityID) {
        ActivityID = activityID;
    }

    public String getBeneficiaryTypesID() {
        return BeneficiaryTypesID;
    }

    public void setBeneficiaryTypesID(String beneficiaryTypesID) {
        BeneficiaryTypesID = beneficiaryTypesID;
    }

    public String getLandRequired() {
        return LandRequired;
    }

    public void setLandRequired(String landRequired) {
        LandRequired = landRequired;
    }

    public String getActivityCode() {
        return ActivityCode;
    }

    public void setActivityCode(String activityCode) {
        ActivityCode = activityCode;
    }

    public String getActivityImagePath() {
        return ActivityImagePath;
    }

    public void setActivityImagePath(String activityImagePath) {
        ActivityImagePath = activityImagePath;
    }

    public String getComponentName() {
        return ComponentName;
    }

    public void setComponentName(String componentName) {
        ComponentName = componentName;
    }

    public String getSubComponentName() {
        return SubComponentName;
    }

    public void setSubComponentName(String subComponentName) {
        SubComponentName = subComponentName;
    }

    public String getSubsidyAmt() {
        return SubsidyAmt;
    }

    public void setSubsidyAmt(String subsidyAmt) {
        SubsidyAmt = subsidyAmt;
    }

    public String getMaxSubsidyAmt() {
        return MaxSubsidyAmt;
    }

    public void setMaxSubsidyAmt(String maxSubsidyAmt) {
        MaxSubsidyAmt = maxSubsidyAmt;
    }

    public String getSubsidyPer() {
        return SubsidyPer;
    }

    public void setSubsidyPer(String subsidyPer) {
        SubsidyPer = subsidyPer;
    }
}
