/*
 * Holds a key and value pair plus an optional applications string, district, percentage and
 * application ID, each set on its own with no link between them.
 */
package com.brivaro.dbt_pocra.data;

public class Data {
    private String key;

    private String value;
    private String applications;
    private String district;
    /**
     * A primitive float, so it reads 0.0 until setPer is called, and that cannot be told apart
     * from a real zero.
     */
    private float per;
    private String applicationid;

    public String getApplicationid() {
        return applicationid;
    }

    public void setApplicationid(String applicationid) {
        this.applicationid = applicationid;
    }

    /**
     * Sets only key and value; the other strings stay null and per stays 0.0.
     */
    public Data(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Sets only applicationid, so getKey and getValue return null on objects built this way.
     */
    public Data(String applicationid) {

        this.applicationid = applicationid;
    }

    public Data() {
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public String getApplications() {
        return applications;
    }

    public void setApplications(String applications) {
        this.applications = applications;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public float getPer() {
        return per;
    }

    public void setPer(float per) {
        this.per = per;
    }
}
