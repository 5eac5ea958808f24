/*
 * Mirrors Data without its application ID: a key and value pair with an applications string,
 * district and a float percentage, each with its own accessor.
 */
package com.brivaro.dbt_pocra.data;

public class DataSanction {
    private String key;

    private String value;

    private String applications;
    private String district;
    private float per;

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Fills key and value only; per reads 0.0 and the other strings read null until their setters
     * run.
     */
    public DataSanction(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public DataSanction() {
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
