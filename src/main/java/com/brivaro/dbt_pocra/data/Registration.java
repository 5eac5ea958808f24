/*
 * Holds one registered person's details as plain string fields with matching getters and setters.
 * Only the implicit no-argument constructor exists, so every field is null until a setter fills
 * it. Unlike Item, Payment and UpdateSanction, this class does not implement Serializable, so it
 * cannot be put into a serialized form as it stands.
 */
package com.brivaro.dbt_pocra.data;

public class Registration {
    /**
     * All eight of these fields are declared in one statement. Each stays null until its setter is
     * called.
     */
    private String registrationId,name,registrationNo,registerUnder,farmerType,gender,status,beneficiaryTypes;
    private String registeredThrough;
    /**
     * totalLand and date are kept as text with no parsing or format check, so their values depend
     * entirely on what callers pass to the setters.
     */
    private String landStatus,totalLand,category,date;

    public String getRegistrationNo() {
        return registrationNo;
    }

    public void setRegistrationNo(String registrationNo) {
        this.registrationNo = registrationNo;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getLandStatus() {
        return landStatus;
    }

    public void setLandStatus(String landStatus) {
        this.landStatus = landStatus;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getTotalLand() {
        return totalLand;
    }

    public void setTotalLand(String totalLand) {
        this.totalLand = totalLand;
    }

    public String getFarmerType() {
        return farmerType;
    }

    public void setFarmerType(String farmerType) {
        this.farmerType = farmerType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRegisterUnder() {
        return registerUnder;
    }

    public void setRegisterUnder(String registerUnder) {
        this.registerUnder = registerUnder;
    }

    public String getRegisteredThrough() {
        return registeredThrough;
    }

    public void setRegisteredThrough(String registeredThrough) {
        this.registeredThrough = registeredThrough;
    }

    public String getBeneficiaryTypes() {
        return beneficiaryTypes;
    }

    public void setBeneficiaryTypes(String beneficiaryTypes) {
        this.beneficiaryTypes = beneficiaryTypes;
    }
}
