/*
 * Holds one land entry as text: survey number, area split into hectare and are parts, land ID, a
 * File712 reference and an update link.
 */
package com.brivaro.dbt_pocra.data;

public class Child {
    private String survey;
    private String hectare;
    private String are;
    private String LandID;
    private String File712;
    private String UpDateLink;



    public String getUpDateLink() {
        return UpDateLink;
    }

    public void setUpDateLink(String upDateLink) {
        UpDateLink = upDateLink;
    }

    public String getLandID() {
        return LandID;
    }

    public void setLandID(String landID) {
        LandID = landID;
    }

    public String getFile712() {
        return File712;
    }

    public void setFile712(String file712) {
        File712 = file712;
    }

    /**
     * The only constructor needs survey, hectare, are and land ID. File712 and UpDateLink start
     * null and come only from their setters.
     */
    public Child(String survey, String hectare, String are, String landID) {
        this.survey = survey;
        this.hectare = hectare;
        this.are = are;
        LandID = landID;

    }

    public String getSurvey() {
        return survey;
    }

    public void setSurvey(String survey) {
        this.survey = survey;
    }

    public String getHectare() {
        return hectare;
    }

    public void setHectare(String hectare) {
        // Hectare and are are separate strings with no conversion between them, so a total area
        // must be parsed and combined by the caller.
        this.hectare = hectare;
    }

    public String getAre() {
        return are;
    }

    public void setAre(String are) {
        this.are = are;
    }
}
