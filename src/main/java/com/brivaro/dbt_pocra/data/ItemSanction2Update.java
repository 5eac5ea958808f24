/*
 * Carries one update to an application's status as plain strings: the status, reason and report
 * ids, a remark and an assignee id. The no-argument constructor sets every field to an empty
 * string. The six-argument constructor copies its values as given, and id keeps its ""
 * initialiser.
 */
package com.brivaro.dbt_pocra.data;

public class ItemSanction2Update {
    /**
     * Initialised at declaration, so id is "" even after the six-argument constructor, which never
     * assigns it.
     */
    private String id = "";
    private String applicationId;
    private String applicationStatusId;
    /**
     * Stored as one string. The class never splits or joins it, so the caller builds the
     * comma-separated form.
     */
    private String reasonidCommaSeparated;
    private String feasibilityRepotsidCommaSeparated;
    private String etRemark;
    private String assignToid;

    /**
     * Sets every field to "" rather than null, so getters on a default instance never return null
     * until a setter stores one.
     */
    public ItemSanction2Update() {
        this.id = "";
        this.applicationId = "";
        this.applicationStatusId = "";
        this.reasonidCommaSeparated = "";
        this.feasibilityRepotsidCommaSeparated = "";
        this.etRemark = "";
        this.assignToid = "";
    }

    /**
     * Copies each argument directly. A null passed in stays null, unlike the empty strings set by
     * the default constructor.
     */
    public ItemSanction2Update(String applicationId, String applicationStatusId, String reasonidCommaSeparated, String feasibilityRepotsidCommaSeparated, String etRemark, String assignToid) {
        this.applicationId = applicationId;
        this.applicationStatusId = applicationStatusId;
        this.reasonidCommaSeparated = reasonidCommaSeparated;
        this.feasibilityRepotsidCommaSeparated = feasibilityRepotsidCommaSeparated;
        this.etRemark = etRemark;
        this.assignToid = assignToid;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getApplicationStatusId() {
        return applicationStatusId;
    }

    public void setApplicationStatusId(String applicationStatusId) {
        this.applicationStatusId = applicationStatusId;
    }

    public String getReasonidCommaSeparated() {
        return reasonidCommaSeparated;
    }

    public void setReasonidCommaSeparated(String reasonidCommaSeparated) {
        this.reasonidCommaSeparated = reasonidCommaSeparated;
    }

    public String getFeasibilityRepotsidCommaSeparated() {
        return feasibilityRepotsidCommaSeparated;
    }

    public void setFeasibilityRepotsidCommaSeparated(String feasibilityRepotsidCommaSeparated) {
        this.feasibilityRepotsidCommaSeparated = feasibilityRepotsidCommaSeparated;
    }

    public String getEtRemark() {
        return etRemark;
    }

    public void setEtRemark(String etRemark) {
        this.etRemark = etRemark;
    }

    public String getAssignToid() {
        return assignToid;
    }

    public void setAssignToid(String assignToid) {
        this.assignToid = assignToid;
    }
}
