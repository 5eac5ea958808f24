/*
 * Groups the values for one sanction update on an application: application and work-report ids,
 * updater id, status, reason, an amount and log details. It is Serializable and has a single
 * constructor that requires all seven values. Setters let a caller change any field afterwards.
 */
package com.brivaro.dbt_pocra.data;

import java.io.Serializable;

public class UpdateSanction implements Serializable {


    private String applicationid;
    private String workreport_id;
    private String updatebyregid;
    private String application_status_id;
    private String reasonid;
    /**
     * Amount kept as a string. No parsing or range check is done here.
     */
    private String total_amount_by_vcrmc;
    private String logDetails;

    /**
     * The only constructor, so every instance must start with all seven values. Passing null for
     * any of them simply stores null.
     */
    public UpdateSanction(String applicationid, String workreport_id, String updatebyregid, String application_status_id, String reasonid, String total_amount_by_vcrmc, String logDetails) {
        this.applicationid = applicationid;
        this.workreport_id = workreport_id;
        this.updatebyregid = updatebyregid;
        this.application_status_id = application_status_id;
        this.reasonid = reasonid;
        this.total_amount_by_vcrmc = total_amount_by_vcrmc;
        this.logDetails = logDetails;
    }

    public String getApplicationid() {
        return applicationid;
    }

    public void setApplicationid(String applicationid) {
        this.applicationid = applicationid;
    }

    public String getWorkreport_id() {
        return workreport_id;
    }

    public void setWorkreport_id(String workreport_id) {
        this.workreport_id = workreport_id;
    }

    public String getUpdatebyregid() {
        return updatebyregid;
    }

    public void setUpdatebyregid(String updatebyregid) {
        this.updatebyregid = updatebyregid;
    }

    public String getApplication_status_id() {
        return application_status_id;
    }

    public void setApplication_status_id(String application_status_id) {
        this.application_status_id = application_status_id;
    }

    public String getReasonid() {
        return reasonid;
    }

    public void setReasonid(String reasonid) {
        this.reasonid = reasonid;
    }

    public String getTotal_amount_by_vcrmc() {
        return total_amount_by_vcrmc;
    }

    public void setTotal_amount_by_vcrmc(String total_amount_by_vcrmc) {
        this.total_amount_by_vcrmc = total_amount_by_vcrmc;
    }

    public String getLogDetails() {
        return logDetails;
    }

    public void setLogDetails(String logDetails) {
        this.logDetails = logDetails;
    }
}
