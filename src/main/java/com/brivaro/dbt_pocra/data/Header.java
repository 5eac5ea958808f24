/*
 * Holds one land holding as text: an account, area split into hectare and are, and the district,
 * taluka and village names. The location IDs, land ID, a FileFORM8A reference and an update link
 * are set afterwards through setters.
 */
package com.brivaro.dbt_pocra.data;

public class Header {
    private String account;
    private String hectare;
    private String are;
    private String LandID;
    private String FileFORM8A;
    private String UpDateLink;
    private String district;
    private String taluka;
    private String village;
    /**
     * Each location is kept twice, as a name from the constructor and an ID from a setter, and
     * nothing keeps the two in step.
     */
    private String City_ID;
    private String TalukaID;
    private String VillageID;

    /**
     * Takes names only, so City_ID, TalukaID, VillageID, LandID, FileFORM8A and UpDateLink stay
     * null; a caller that needs the IDs must set them separately.
     */
    public Header(String account, String hectare, String are, String district, String taluka, String village) {
        this.account = account;
        this.hectare = hectare;
        this.are = are;
        this.district = district;
        this.taluka = taluka;
        this.village = village;
    }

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

    public String getFileFORM8A() {
        return FileFORM8A;
    }

    public void setFileFORM8A(String fileFORM8A) {
        FileFORM8A = fileFORM8A;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getTaluka() {
        return taluka;
    }

    public void setTaluka(String taluka) {
        this.taluka = taluka;
    }

    public String getVillage() {
        return village;
    }

    public void setVillage(String village) {
        this.village = village;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * Hectare and are are separate strings with no conversion between them, so any total area is
     * worked out by the caller after parsing both.
     */
    public String getHectare() {
        return hectare;
    }

    public void setHectare(String hectare) {
        this.hectare = hectare;
    }

    public String getAre() {
        return are;
    }

    public void setAre(String are) {
        this.are = are;
    }

    public String getCity_ID() {
        return City_ID;
    }

    public void setCity_ID(String city_ID) {
        City_ID = city_ID;
    }

    public String getTalukaID() {
        return TalukaID;
    }

    public void setTalukaID(String talukaID) {
        TalukaID = talukaID;
    }

    public String getVillageID() {
        return VillageID;
    }

    public void setVillageID(String villageID) {
        VillageID = villageID;
    }
}
