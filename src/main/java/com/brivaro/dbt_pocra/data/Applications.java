/*
 * Carries one application row as text fields, filled either through one of two positional
 * constructors or field by field through setters. The first constructor fills the registration
 * view: names, codes, IDs, date, component and both status strings. The second fills the request
 * view: the same identity fields plus request number, date, amount, work report ID and inspector
 * amount, and it leaves component and the second status null. Every other field is set only
 * through its setter.
 */
package com.brivaro.dbt_pocra.data;

public class Applications {
    private String RegisterName;
    private String Activity;
    private String ActivityCode;
    private String RegistrationID;
    private String ApplicationID;
    private String gpCode;
    private String gpCodeId;
    /**
     * Button and link status are stored exactly as given; nothing here checks or maps their
     * values.
     */
    private String btnStatus;
    private String linkStatus;

    public String getBtnStatus() {
        return btnStatus;
    }

    public void setBtnStatus(String btnStatus) {
        this.btnStatus = btnStatus;
    }

    public String getLinkStatus() {
        return linkStatus;
    }

    public void setLinkStatus(String linkStatus) {
        this.linkStatus = linkStatus;
    }

    private String Date;
    private String Component;



    private String APPStatus;
    private String BeneficiaryTypes;
    private String BeneficiaryTypesID;

    /**
     * Only the first full constructor or setRAppStatus fills this second status, so rows built by
     * the request constructor return null from getRAppStatus.
     */
    private String RAppStatus;
    private String Message;
    private String landHect;
    private String assignTo;
    private String coordinatesDifference;
    private String InsPectionDoc;
    private String requestNumber;
    private String RequestDate;
    private String RequestAmount;
    private String WorkReportID;
    /**
     * Set by the second full constructor or by setInspectorAmount; objects built by the first full
     * constructor read null here.
     */
    private String inspectorAmount;
    private String ApprovalStages;

    private String SubComponentName;

    private String id;

    public String getInspectorAmount() {
        return inspectorAmount;
    }

    public void setInspectorAmount(String inspectorAmount) {
        this.inspectorAmount = inspectorAmount;
    }

    /**
     * Leaves every field null, for callers that fill the object through setters one field at a
     * time.
     */
    public Applications() {
    }

    /**
     * All eleven arguments are Strings taken by position, so swapping two of them still compiles
     * and stores values in the wrong fields. The request fields and inspectorAmount are left null.
     */
    public Applications(String registerName, String activity, String activityCode, String registrationID, String applicationID, String date, String component, String APPStatus, String RAppStatus, String beneficiaryTypes, String beneficiaryTypesID) {

        RegisterName = registerName;
        Activity = activity;
        ActivityCode = activityCode;
        RegistrationID = registrationID;
        ApplicationID = applicationID;
        Date = date;
        Component = component;
        this.APPStatus = APPStatus;
        this.RAppStatus = RAppStatus;
        BeneficiaryTypes = beneficiaryTypes;
        BeneficiaryTypesID = beneficiaryTypesID;
    }

    /**
     * Takes the request fields and inspectorAmount in place of component and RAppStatus, which
     * stay null. Both full constructors take only Strings, so Java tells them apart by argument
     * count alone: fourteen here against eleven.
     */
    public Applications(String registerName, String activity, String activityCode, String registrationID, String applicationID, String date, String APPStatus, String beneficiaryTypes, String beneficiaryTypesID, String requestNumber, String requestDate, String requestAmount, String workReportID, String inspectorAmount) {

        RegisterName = registerName;
        Activity = activity;
        ActivityCode = activityCode;
        RegistrationID = registrationID;
        ApplicationID = applicationID;
        Date = date;
        this.APPStatus = APPStatus;
        BeneficiaryTypes = beneficiaryTypes;
        BeneficiaryTypesID = beneficiaryTypesID;
        this.requestNumber = requestNumber;
        RequestDate = requestDate;
        RequestAmount = requestAmount;
        WorkReportID = workReportID;
        this.inspectorAmount = inspectorAmount;
    }

    public void setApprovalStages(String approvalStages) {
        ApprovalStages = approvalStages;
    }

    public void setSubComponentName(String subComponentName) {
        SubComponentName = subComponentName;
    }

    public String getApprovalStages() {
        return ApprovalStages;
    }



    public String getSubComponentName() {
        return SubComponentName;
    }

    public String getRequestNumber() {
        return requestNumber;
    }

    public void setRequestNumber(String requestNumber) {
        this.requestNumber = requestNumber;
    }

    public String getRequestDate() {
        return RequestDate;
    }

    public void setRequestDate(String requestDate) {
        RequestDate = requestDate;
    }

    public String getRequestAmount() {
        return RequestAmount;
    }

    public void setRequestAmount(String requestAmount) {
        RequestAmount = requestAmount;
    }

    public String getWorkReportID() {
        return WorkReportID;
    }

    public void setWorkReportID(String workReportID) {
        WorkReportID = workReportID;
    }

    public String getBeneficiaryTypes() {
        return BeneficiaryTypes;
    }

    public void setBeneficiaryTypes(String beneficiaryTypes) {
        BeneficiaryTypes = beneficiaryTypes;
    }

    public String getBeneficiaryTypesID() {
        return BeneficiaryTypesID;
    }

    public void setBeneficiaryTypesID(String beneficiaryTypesID) {
        BeneficiaryTypesID = beneficiaryTypesID;
    }

    public String getRegisterName() {
        return RegisterName;
    }

    public void setRegisterName(String registerName) {
        RegisterName = registerName;
    }

    public String getActivity() {
        return Activity;
    }

    public void setActivity(String activity) {
        Activity = activity;
    }

    public String getActivityCode() {
        return ActivityCode;
    }

    public void setActivityCode(String activityCode) {
        ActivityCode = activityCode;
    }

    public String getRegistrationID() {
        return RegistrationID;
    }

    public void setRegistrationID(String registrationID) {
        RegistrationID = registrationID;
    }

    public String getApplicationID() {
        return ApplicationID;
    }

    public void setApplicationID(String applicationID) {
        ApplicationID = applicationID;
    }

    /**
     * Date is kept as a String, so sorting or comparing by date needs parsing first. Plain text
     * order matches date order only for formats written year first, then month, then day.
     */
    public String getDate() {
        return Date;
    }

    public void setDate(String date) {
        Date = date;
    }

    public String getComponent() {
        return Component;
    }

    public void setComponent(String component) {
        Component = component;
    }

    /**
     * Returned exactly as stored; this class does no mapping between APPStatus and RAppStatus.
     */
    public String getAPPStatus() {
        return APPStatus;
    }

    public void setAPPStatus(String APPStatus) {
        this.APPStatus = APPStatus;
    }

    public String getRAppStatus() {
        return RAppStatus;
    }

    public void setRAppStatus(String RAppStatus) {
        this.RAppStatus = RAppStatus;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    /**
     * Land area is kept as text, so callers that need a number must parse it and handle null on
     * objects where setLandHect was never called.
     */
    public String getLandHect() {
        return landHect;
    }

    public void setLandHect(String landHect) {
        this.landHect = landHect;
    }

    public String getAssignTo() {
        return assignTo;
    }

    public void setAssignTo(String assignTo) {
        this.assignTo = assignTo;
    }

    public String getCoordinatesDifference() {
        return coordinatesDifference;
    }

    public void setCoordinatesDifference(String coordinatesDifference) {
        this.coordinatesDifference = coordinatesDifference;
    }

    public String getInsPectionDoc() {
        return InsPectionDoc;
    }

    public void setInsPectionDoc(String insPectionDoc) {
        InsPectionDoc = insPectionDoc;
    }

    /**
     * gpCode and gpCodeId are independent fields, and setting one does not update the other.
     */
    public String getGpCode() {
        return gpCode;
    }

    public void setGpCode(String gpCode) {
        this.gpCode = gpCode;
    }

    public String getGpCodeId() {
        return gpCodeId;
    }

    public void setGpCodeId(String gpCodeId) {
        this.gpCodeId = gpCodeId;
    }
}
