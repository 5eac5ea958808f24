/*
 * Holds one document entry whose file is referenced by a pdfFile string instead of an image, along
 * with type, level, details, completion date and text coordinates. Its single constructor fills
 * id, applicationID, the descriptive fields, pdfFile and the coordinates, and leaves
 * workCompletionID, documentUploaded, regId and requestNumber null. Unlike Document, every field
 * that has a getter also has a setter, so any of these values can be replaced after construction.
 */
package com.brivaro.dbt_pocra.data;

public class Documentpdf {
    private String id;
    private String regId;
    private String workCompletionID;
    private String docTypes;
    private String docLevels;
    private String documentDetails;
    private String completionDate;
    private String documentUploaded;
    private String latitudeMap;
    private String longitudeMap;
    private String requestNumber;
    private String applicationID;
    /**
     * Stored as given; this class neither reads nor checks the file it names.
     */
    private String pdfFile;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWorkCompletionID() {
        return workCompletionID;
    }

    public void setWorkCompletionID(String workCompletionID) {
        this.workCompletionID = workCompletionID;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getRequestNumber() {
        return requestNumber;
    }

    public void setRequestNumber(String requestNumber) {
        this.requestNumber = requestNumber;
    }

    public String getDocTypes() {
        return docTypes;
    }

    public void setDocTypes(String docTypes) {
        this.docTypes = docTypes;
    }

    public String getDocLevels() {
        return docLevels;
    }

    public void setDocLevels(String docLevels) {
        this.docLevels = docLevels;
    }

    public String getDocumentDetails() {
        return documentDetails;
    }

    public void setDocumentDetails(String documentDetails) {
        this.documentDetails = documentDetails;
    }

    public String getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(String completionDate) {
        this.completionDate = completionDate;
    }

    public String getDocumentUploaded() {
        return documentUploaded;
    }

    public void setDocumentUploaded(String documentUploaded) {
        this.documentUploaded = documentUploaded;
    }

    /**
     * Latitude and longitude are text, so callers parse them before use and must handle null or
     * values that fail to parse.
     */
    public String getLatitudeMap() {
        return latitudeMap;
    }

    public void setLatitudeMap(String latitudeMap) {
        this.latitudeMap = latitudeMap;
    }

    public String getLongitudeMap() {
        return longitudeMap;
    }

    public void setLongitudeMap(String longitudeMap) {
        this.longitudeMap = longitudeMap;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    /**
     * The argument order puts pdfFile seventh, before the two coordinates, while the body assigns
     * it last. All nine parameters are Strings, so a call in the wrong order still compiles and
     * stores values in the wrong fields.
     */
    public Documentpdf(String id, String applicationID, String docTypes, String docLevels, String documentDetails, String completionDate, String pdfFile, String latitudeMap, String longitudeMap) {
        this.id = id;
        this.applicationID = applicationID;
        this.docTypes = docTypes;
        this.docLevels = docLevels;
        this.documentDetails = documentDetails;
        this.completionDate = completionDate;
        this.latitudeMap = latitudeMap;
        this.longitudeMap = longitudeMap;
        this.pdfFile = pdfFile;
    }

    public String getPdfFile() {
        return pdfFile;
    }

    public void setPdfFile(String pdfFile) {
        this.pdfFile = pdfFile;
    }
}
