/*
 * Holds one meeting record as strings: the meeting id, date, a GP code, and references for the
 * minutes file, the beneficiary list and the photographs. Only the implicit no-argument
 * constructor exists, so every field is null until its setter runs.
 */
package com.brivaro.dbt_pocra.data;

public class VCRMCImportData {
    private String applicationMeetingID;
    private String meetingDate;
    private String gpCode;
    /**
     * Stores a string for the minutes file. The class does not check or open whatever it refers
     * to.
     */
    private String FileMinuteOfMeeting;
    private String listOfBeneficiary;
    private String PhotographsOfMeeting;
    public String getApplicationMeetingID() {
        return applicationMeetingID;
    }

    public void setApplicationMeetingID(String applicationMeetingID) {
        this.applicationMeetingID = applicationMeetingID;
    }

    public String getMeetingDate() {
        return meetingDate;
    }

    public void setMeetingDate(String meetingDate) {
        this.meetingDate = meetingDate;
    }

    /**
     * The accessor is named getGPCode while the field is gpCode. Code that looks up properties by
     * accessor name sees the name as GPCode.
     */
    public String getGPCode() {
        return gpCode;
    }

    public void setGPCode(String gpCode) {
        this.gpCode = gpCode;
    }


    public String getFileMinuteOfMeeting() {
        return FileMinuteOfMeeting;
    }

    public void setFileMinuteOfMeeting(String fileMinuteOfMeeting) {
        FileMinuteOfMeeting = fileMinuteOfMeeting;
    }

    public String getListOfBeneficiary() {
        return listOfBeneficiary;
    }

    public String getPhotographsOfMeeting() {
        return PhotographsOfMeeting;
    }

    public void setPhotographsOfMeeting(String photographsOfMeeting) {
        PhotographsOfMeeting = photographsOfMeeting;
    }

    public void setListOfBeneficiary(String listOfBeneficiary) {
        this.listOfBeneficiary = listOfBeneficiary;
    }
}
