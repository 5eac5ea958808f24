/*
 * Holds one document or inspection-photo entry: type, level, details, completion date, upload
 * reference, map coordinates as text and, for photos, an Android Bitmap. Five constructors fill
 * different subsets. Each one that takes a workCompletionID also takes a documentUploaded string,
 * while the Bitmap constructor takes an applicationID and the image instead. Most fields have
 * getters but no setters, so they are fixed once built; only id, regId, requestNumber,
 * workCompletionID and inspectionImage can change later.
 */
package com.brivaro.dbt_pocra.data;

import android.graphics.Bitmap;

public class Document {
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
  * Held by reference, so the Bitmap stays reachable as long as this object is. It is null unless
  * the Bitmap constructor or setInspectionImage has set it.
  */
 private Bitmap inspectionImage;

    public Bitmap getInspectionImage() {
        return inspectionImage;
    }

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }

    public String getRequestNumber() {
        return requestNumber;
    }

    public void setRequestNumber(String requestNumber) {
        this.requestNumber = requestNumber;
    }

    /**
     * The eight-argument form, with coordinates but no id, so id, applicationID and the image stay
     * null.
     */
    public Document(String workCompletionID, String docTypes, String docLevels, String documentDetails, String completionDate, String documentUploaded, String latitudeMap, String longitudeMap) {
        this.workCompletionID = workCompletionID;
        this.docTypes = docTypes;
        this.docLevels = docLevels;
        this.documentDetails = documentDetails;
        this.completionDate = completionDate;
        this.documentUploaded = documentUploaded;
        this.latitudeMap = latitudeMap;
        this.longitudeMap = longitudeMap;
    }

    /**
     * The shortest form, with no id, coordinates or image, so getLatitudeMap and getLongitudeMap
     * return null.
     */
    public Document(String workCompletionID, String docTypes, String docLevels, String documentDetails, String completionDate, String documentUploaded) {
        this.workCompletionID = workCompletionID;
        this.docTypes = docTypes;
        this.docLevels = docLevels;
        this.documentDetails = documentDetails;
        this.completionDate = completionDate;
        this.documentUploaded = documentUploaded;
    }

    /**
     * Has the same nine-parameter count as the Bitmap constructor and differs only at the seventh
     * argument. A bare null passed there makes the call ambiguous and it does not compile, so the
     * null must be cast to String or Bitmap.
     */
    public Document(String id, String workCompletionID, String docTypes, String docLevels, String documentDetails, String completionDate, String documentUploaded, String latitudeMap, String longitudeMap) {
        this.id = id;
        this.workCompletionID = workCompletionID;
        this.docTypes = docTypes;
        this.docLevels = docLevels;
        this.documentDetails = documentDetails;
        this.completionDate = completionDate;
        this.documentUploaded = documentUploaded;
        this.latitudeMap = latitudeMap;
        this.longitudeMap = longitudeMap;
    }

    /**
     * Here the second argument fills applicationID, not workCompletionID, and documentUploaded
     * stays null, with the image taking that argument's position.
     */
    public Document(String id, String applicationID, String docTypes, String docLevels, String documentDetails, String completionDate, Bitmap inspectionImage, String latitudeMap, String longitudeMap) {
        this.id = id;
        this.applicationID = applicationID;
        this.docTypes = docTypes;
        this.docLevels = docLevels;
        this.documentDetails = documentDetails;
        this.completionDate = completionDate;
        this.latitudeMap = latitudeMap;
        this.longitudeMap = longitudeMap;
        this.inspectionImage = inspectionImage;
    }



    /**
     * The six-argument form plus id; the coordinates stay null.
     */
    public Document(String id, String workCompletionID, String docTypes, String docLevels, String documentDetails, String completionDate, String documentUploaded) {
        this.id = id;
        this.workCompletionID = workCompletionID;
        this.docTypes = docTypes;
        this.docLevels = docLevels;
        this.documentDetails = documentDetails;
        this.completionDate = completionDate;
        this.documentUploaded = documentUploaded;
    }

    public String getApplicationID() {
        return applicationID;
    }

    /**
     * Coordinates come back as the strings given, so callers must parse them and handle null from
     * constructors that take none.
     */
    public String getLatitudeMap() {
        return latitudeMap;
    }

    public String getLongitudeMap() {
        return longitudeMap;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getWorkCompletionID() {
        return workCompletionID;
    }

    public String getDocTypes() {
        return docTypes;
    }

    public String getDocLevels() {
        return docLevels;
    }

    public String getDocumentDetails() {
        return documentDetails;
    }

    public String getCompletionDate() {
        return completionDate;
    }

    public String getDocumentUploaded() {
        return documentUploaded;
    }

    public void setWorkCompletionID(String workCompletionID) {
        this.workCompletionID = workCompletionID;
    }

    public void setInspectionImage(Bitmap inspectionImage) {
        this.inspectionImage = inspectionImage;
    }
}
