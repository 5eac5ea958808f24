/*
 * Holds one record as plain strings plus an optional in-memory Bitmap, filled through one of four
 * constructors or through setters. Each constructor sets a different subset of fields and leaves
 * the rest null, so a reader must know which constructor or setters built an item before relying
 * on a field. The class is Serializable, so items can travel as serialized objects, but the bitmap
 * is left out of that form.
 */
package com.brivaro.dbt_pocra.data;

import android.graphics.Bitmap;

import java.io.Serializable;

public class Item implements Serializable {
    private String address;
    private String id;
    private String titleId;
    private String title;
    private String location;
    private String remark;
    private String filePath;
    private String urlPath;
    private String LatitudeMap;
    private String LongitudeMap;
    private String registrationID;
    private String applicationID;
    private String pdfUrl;
    /**
     * Marked transient, so Java serialization skips it. After an item is deserialized, getBitmap()
     * returns null and the image has to be set again with setBitmap.
     */
    private transient Bitmap bitmap;

    private String paymentStatusId;
    private String paymentStatusName;

    /**
     * Every field stays null here; callers fill the item through the setters.
     */
    public Item() {
    }

    /**
     * Sets the display fields and coordinates with a bitmap. titleId, registrationID,
     * applicationID, pdfUrl, address and id stay null.
     */
    public Item(Bitmap bitmap, String title, String location, String remark, String filePath, String urlPath, String LatitudeMap, String LongitudeMap) {
        this.bitmap=bitmap;
        this.title=title;
        this.location=location;
        this.remark=remark;
        this.filePath=filePath;
        this.urlPath=urlPath;
        this.LatitudeMap=LatitudeMap;
        this.LongitudeMap=LongitudeMap;
    }
    /**
     * Same as the bitmap constructor but leaves bitmap null, which matches what a deserialized
     * item holds.
     */
    public Item( String title, String location, String remark, String filePath, String urlPath, String LatitudeMap, String LongitudeMap) {
        this.title=title;
        this.location=location;
        this.remark=remark;
        this.filePath=filePath;
        this.urlPath=urlPath;
        this.LatitudeMap=LatitudeMap;
        this.LongitudeMap=LongitudeMap;
    }
    /**
     * Sets the identifier-oriented fields (titleId, registrationID, applicationID, pdfUrl). title,
     * location and filePath stay null, so getTitle() on such an item returns null.
     */
    public Item(Bitmap bitmap,String titleId,  String remark, String LatitudeMap, String LongitudeMap,String registrationID,String applicationID, String urlPath,String pdfUrl) {
        this.bitmap=bitmap;
        this.titleId=titleId;
        this.remark=remark;
        this.LatitudeMap=LatitudeMap;
        this.LongitudeMap=LongitudeMap;
        this.registrationID=registrationID;
        this.applicationID=applicationID;
        this.urlPath=urlPath;
        this.pdfUrl=pdfUrl;
    }
    /**
     * Builds a bare id/title pair. Every other field, including the coordinates and the bitmap,
     * stays null.
     */
    public Item( String titleId, String title) {
        this.titleId=titleId;
        this.title=title;
    }

    public String getPdfUrl() {
        return pdfUrl;
    }

    public void setPdfUrl(String pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setTitleId(String titleId) {
        this.titleId = titleId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setUrlPath(String urlPath) {
        this.urlPath = urlPath;
    }

    /**
     * Writes the capitalised field LatitudeMap. The parameter name differs only in case, so no
     * this. prefix is needed.
     */
    public void setLatitudeMap(String latitudeMap) {
        LatitudeMap = latitudeMap;
    }

    public void setLongitudeMap(String longitudeMap) {
        LongitudeMap = longitudeMap;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }

    public void setApplicationID(String applicationID) {
        this.applicationID = applicationID;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public String getApplicationID() {
        return applicationID;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getUrlPath() {
        return urlPath;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getRemark() {
        return remark;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getLatitudeMap() {
        return LatitudeMap;
    }

    public String getLongitudeMap() {
        return LongitudeMap;
    }
}
