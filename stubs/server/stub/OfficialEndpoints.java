// Part of the stand-in back end for tests and runs.
package stub;

import static stub.CommonEndpoints.error;
import static stub.CommonEndpoints.file;
import static stub.CommonEndpoints.keyed;
import static stub.CommonEndpoints.lookup;
import static stub.CommonEndpoints.name;
import static stub.CommonEndpoints.ok;
import static stub.CommonEndpoints.today;
import static stub.CommonEndpoints.param;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * What the officials' screens call: registration verification, pre-sanction desks 1 and 2, VCRMC
 * meetings, sanction desk 4 with the inspection report, willingness to work and the dashboard.
 */
final class OfficialEndpoints {
    private static final String APPROVED = "5";
    private static final String REJECTED = "2";
    private static final String BACK_TO_BENEFICIARY = "4";
    private static final String STAGE_DESK1 = "1";
    private static final String STAGE_DESK2 = "2";
    private static final String STAGE_LETTER = "5";
    private static final String STAGE_PAID = "7";

    private OfficialEndpoints() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("GetDataFarmerForVerification", keyed(f -> registrations(f, "1", "PageNumber")));
        routes.put("GetDataCommunityForVerification", keyed(f -> registrations(f, "2", "PageNo")));
        routes.put("GetDataOthersForVerification", keyed(f -> registrations(f, "", "PageNo")));
        routes.put("FarmerProfileDetails", keyed(OfficialEndpoints::profile));
        routes.put("CommunityProfileDetails", keyed(OfficialEndpoints::profile));
        routes.put("FPOFPCOtherProfileDetails", keyed(OfficialEndpoints::profile));
        routes.put("GetRegistrationStatusWiseReason", keyed(f -> lookup("reasons", "Kind", "registration",
                "ApplicationStatusID", param(f, "ApplicationStatusID"))));
        routes.put("GetFarmarVerificationLog", keyed(OfficialEndpoints::verificationLog));
        routes.put("UpdateRegistrationVerification", keyed(OfficialEndpoints::updateVerification));
        routes.put("GetFarmers", OfficialEndpoints::farmers);
        routes.put("/app/admintrans/Popup/rptApplicationHistory.aspx", OfficialEndpoints::history);
        routes.put("CheckUserExistance", keyed(OfficialEndpoints::dashboard));
        routes.put("GetVCRMCGPCodeByUser_WithPaging", keyed(OfficialEndpoints::gpCodes));
        routes.put("GetAPPLICATIONDetails", keyed(OfficialEndpoints::applicationDetails));
        routes.put("GetDataApprovalLog", keyed(f -> approvalLog("ApplicationID", param(f, "ApplicationID"))));
        routes.put("GetDataDesk4ApprovalLog", keyed(f -> approvalLog("WorkReportID", param(f, "WorkCompletionID"))));
        routes.put("GetDataPreSanctionDesk1Paging", keyed(f -> desk(f, STAGE_DESK1)));
        routes.put("UpdatePreDeskOne", keyed(OfficialEndpoints::updateDesk1));
        routes.put("GetDataPendingVCRMCMeeting_WithPaging", keyed(OfficialEndpoints::pendingMeeting));
        routes.put("SaveDataVCRMCMeetingDate", keyed(OfficialEndpoints::saveMeeting));
        routes.put("GetDataVCRMCMeetingDate", keyed(OfficialEndpoints::meetings));
        routes.put("SaveUploadMenuteofMeeting", keyed(OfficialEndpoints::saveMinutes));
        routes.put("/app/APPData/VCRMCBeneficiaryList.aspx", OfficialEndpoints::beneficiaryList);
        routes.put("GetAPPLICATIONforGeofencing_Paging", keyed(f -> desk(f, STAGE_DESK2)));
        routes.put("SaveGeofencing", keyed(OfficialEndpoints::saveGeotag));
        routes.put("GetUploadImagePreSanctionDesk2", keyed(OfficialEndpoints::geotags));
        routes.put("UpdatePreSanctionDesk2", keyed(OfficialEndpoints::updateDesk2));
        routes.put("UpdateBackToBenPreSanctionDesk2", keyed(OfficialEndpoints::backToStage));
        routes.put("/app/APPData/PreSanctionLetter.aspx", OfficialEndpoints::preSanctionLetter);
        routes.put("GetDataSanctionDesk4_Paging", keyed(OfficialEndpoints::desk4));
        routes.put("GetDataInspectionDetails", keyed(OfficialEndpoints::inspectionDocuments));
        routes.put("SaveEditInspectionDetails", keyed(OfficialEndpoints::saveInspection));
        routes.put("SaveInspectionAmount", keyed(OfficialEndpoints::saveInspectionAmount));
        routes.put("UpdateSanctionDesk4", keyed(OfficialEndpoints::updateDesk4));
        routes.put("GetWillingnesList", keyed(OfficialEndpoints::willingnessList));
        routes.put("UpdateWillingness", OfficialEndpoints::updateWillingness);
    }

    /** A column of a row, "" when the row or the column is missing. */
    private static String cell(Map<String, String> row, String key) {
        String value = row == null ? null : row.get(key);
        return value == null ? "" : value;
    }

    private static Map<String, String> registration(String registrationId) {
        return Store.get().one("registrations", "RegistrationID", registrationId);
    }

    private static Map<String, String> application(String applicationId) {
        return Store.get().one("applications", "ID", applicationId);
    }

    private static Map<String, String> activity(Map<String, String> application) {
        return Store.get().one("activities", "ActivityID", cell(application, "ActivityID"));
    }

    private static boolean closed(Map<String, String> application) {
        return "YES".equals(application.get("Closed")) || REJECTED.equals(application.get("ApplicationStatusID"));
    }

    private static int number(String text, int fallback) {
        return text.matches("\\d{1,6}") ? Integer.parseInt(text) : fallback;
    }

    /** One page of rows; a size of 0 (none sent and no default) answers every row. */
    private static <T> List<T> page(List<T> rows, Map<String, String> form, String pageKey, int defaultSize) {
        int size = number(param(form, "PageSize"), defaultSize);
        if (size <= 0) {
            return rows;
        }
        int from = Math.min(rows.size(), (Math.max(1, number(param(form, pageKey), 1)) - 1) * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    private static Date date(String text) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Whether a dd/MM/yyyy date lies within the given bounds; an empty or unreadable bound is open. */
    private static boolean between(String value, String from, String to) {
        Date day = date(value);
        Date start = date(from);
        Date end = date(to);
        return day == null ? start == null && end == null
                : (start == null || !day.before(start)) && (end == null || !day.after(end));
    }

    private static boolean same(String filter, String value) {
        return filter.isEmpty() || filter.equalsIgnoreCase(value);
    }

    /** The reason texts of KeyIDs joined by "/". */
    private static String reasons(String reasonIds) {
        List<String> texts = new ArrayList<>();
        for (String reasonId : reasonIds.split("/")) {
            if (!reasonId.trim().isEmpty()) {
                texts.add(name("reasons", reasonId.trim()));
            }
        }
        return String.join(", ", texts);
    }

    /** Adds a decision to approval_log under the official's name and designation. */
    private static void log(String applicationId, String registrationId, String workReportId, String userId,
            String stage, String statusId, String status, String remark, String reasonIds) {
        Map<String, String> user = userId.isEmpty() ? null : Store.get().one("users", "UserId", userId);
        Store.get().add("approval_log", Store.row("ApplicationID", applicationId, "RegistrationID", registrationId,
                "Date", today(), "UpdatedBy", cell(user, "Name"), "Level", cell(user, "Designation"), "Stage", stage,
                "Status", status, "ApplicationStatusID", statusId, "Remark", remark, "ReasonID", reasonIds,
                "Reason", reasons(reasonIds), "WorkReportID", workReportId));
    }

    /** Hectares of a registration's 8A records (hectare plus are / 100). */
    private static double totalLand(String registrationId) {
        double total = 0;
        for (Map<String, String> land : Store.get().where("lands", "RegistrationID", registrationId, "ParentLandID", "")) {
            total += decimal(cell(land, "Hectare8A")) + decimal(cell(land, "Are8A")) / 100;
        }
        return total;
    }

    private static double decimal(String text) {
        return text.matches("\\d+(\\.\\d+)?") ? Double.parseDouble(text) : 0;
    }

    private static String hectares(double value) {
        return String.format(Locale.ENGLISH, "%.2f", value);
    }

    // ---- registration verification ----

    /** Registrations of a type ("" = every group type, 3 to 7) for the verification lists. */
    private static Reply registrations(Map<String, String> form, String typeId, String pageKey) {
        String status = param(form, "Status");
        if (status.matches("\\d+")) {
            status = name("registration_statuses", status);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> registration : Store.get().where("registrations")) {
            String type = cell(registration, "BeneficiaryTypesID");
            if ((typeId.isEmpty() ? type.equals("1") || type.equals("2") : !type.equals(typeId))
                    || !same(param(form, "DISTRICT"), cell(registration, "Address1City_ID"))
                    || !same(param(form, "TALUKA"), cell(registration, "Address1TalukaID"))
                    || !same(param(form, "VILLAGE"), cell(registration, "Address1VillageID"))
                    || !same(param(form, "CATEGORY"), cell(registration, "CATEGORY"))
                    || !same(param(form, "LANDSTATUS"), cell(registration, "LandStatus"))
                    || !same(param(form, "PHYSICALLYHANDICAP"), cell(registration, "HANDICAP"))
                    || !same(param(form, "GENDER"), cell(registration, "Gender"))
                    || !same(status, cell(registration, "ApprovalStatus"))
                    || !between(cell(registration, "RegistrationDate"), param(form, "FromRegistrationDate"), param(form, "ToRegistrationDate"))) {
                continue;
            }
            String id = cell(registration, "RegistrationID");
            Map<String, String> row = Store.row("RegistrationID", id, "RegistrationNo", cell(registration, "RegistrationNo"));
            if (typeId.equals("1")) {
                double land = totalLand(id);
                row.putAll(Store.row("Date", cell(registration, "RegistrationDate"), "Name", cell(registration, "Name"),
                        "CATEGORY", name("categories", cell(registration, "CATEGORY")), "GENDER", cell(registration, "Gender"),
                        "LANDSTATUS", cell(registration, "LandStatus"), "Totalland", hectares(land) + " ha",
                        "Status", cell(registration, "ApprovalStatus"),
                        "FarmerType", land == 0 ? "Landless" : land <= 1 ? "Marginal" : land <= 2 ? "Small" : "Other"));
            } else {
                row.putAll(Store.row("GramPanchayatCode", cell(registration, "GramPanchayatCode"),
                        "RegistrationDate", cell(registration, "RegistrationDate"), "RegisterName", cell(registration, "Name"),
                        "Gender", cell(registration, "Gender"),
                        "RegisterUnder", name("registered_under", cell(registration, "RegistrationUnder")),
                        "RegisteredThrough", name("registered_through", cell(registration, "RegistrationThrough")),
                        "BeneficiaryTypes", name("beneficiary_types", type),
                        "ApprovalStatus", cell(registration, "ApprovalStatus")));
            }
            rows.add(row);
        }
        return Reply.json(Json.array(page(rows, form, pageKey, 25)));
    }

    /** The profile of a registration of any type, with the names of its master ids. */
    private static Reply profile(Map<String, String> form) {
        Map<String, String> registration = registration(param(form, "RegistrationID"));
        if (registration == null) {
            return Reply.json("[]");
        }
        Map<String, String> row = new LinkedHashMap<>(registration);
        row.remove("ID");
        row.putAll(Store.row("CategoryMaster", name("categories", cell(registration, "CATEGORY")),
                "CityName", name("districts", cell(registration, "Address1City_ID")),
                "Taluka", name("talukas", cell(registration, "Address1TalukaID")),
                "PostName", name("posts", cell(registration, "Address1Post_ID")),
                "VillageName", name("villages", cell(registration, "Address1VillageID")),
                "Clusters", cell(registration, "CLUSTERCODE"), "EmailID", cell(registration, "EmailId"),
                "BeneficiaryTypes", name("beneficiary_types", cell(registration, "BeneficiaryTypesID")),
                "FPORegistrationNo", cell(registration, "RegistrationNo"), "RegisterName", cell(registration, "Name"),
                "RegistrationDate", cell(registration, "PORegistrationDate").isEmpty()
                        ? cell(registration, "RegistrationDate") : cell(registration, "PORegistrationDate"),
                "RegisterUnder", name("registered_under", cell(registration, "RegistrationUnder")),
                "RegisteredThrough", name("registered_through", cell(registration, "RegistrationThrough")),
                "RegistrationCertifecate", cell(registration, "RegistrationCertificate"),
                "PromoterName", cell(registration, "PramoterName"), "PromoterGender", cell(registration, "PramoterGender"),
                "Promotermobile", cell(registration, "MobileNo"), "Promoterlandline", cell(registration, "LandlineNo"),
                "PromoterEmail", cell(registration, "Email"), "CeoName", cell(registration, "CeoName"),
                "CeoGender", cell(registration, "CeoGender"), "CeoMobile", cell(registration, "CeoMobileNo"),
                "CeoLandline", cell(registration, "CeoLandlineNo"), "CeoEmail", cell(registration, "CeoEmail"),
                "CeoAuthorisedPerson", cell(registration, "AuthorisedPersonName"),
                "CeoDesignation", cell(registration, "Disignation"),
                "AuthorisedCertifecate", cell(registration, "ProofAuthorisation"),
                "CeoAuthorisedPersonGen", cell(registration, "AuthorizedGender"),
                "CeoAuthorisedPersonMob", cell(registration, "AuthorisedMobileNo"),
                "CeoAuthorisedPersonEmail", cell(registration, "AuthorisedEmailId"),
                "Address2HouseNo", cell(registration, "Address2HouseNo"),
                "Address2StreetName", cell(registration, "Address2StreetName"),
                "Address2City_ID", name("districts", cell(registration, "Address2City_ID")),
                "Address2TalukaID", name("talukas", cell(registration, "Address2TalukaID")),
                "Address2Post_ID", name("posts", cell(registration, "Address2Post_ID")),
                "Address2PinCode", cell(registration, "Address2PinCode"),
                "Address2VillageID", name("villages", cell(registration, "Address2VillageID")),
                "Address2Clusters", cell(registration, "Address2Clusters"), "Address2Mob1", cell(registration, "Address2Mob1"),
                "Address2Mob2", cell(registration, "Address2Mob2"), "Address2LandLine", cell(registration, "Address2LandLine")));
        for (String key : new String[]{"AadharNo", "DOB", "Name", "Gender", "Address1HouseNo", "Address1StreetName",
                "Address1PinCode", "CLUSTERCODE", "MobileNumber", "MobileNumber2", "LandLineNumber", "EmailId", "PanNumber",
                "HANDICAP", "DISABILITYPer", "LandStatus", "FileCATEGORYCERITIFICATE", "FileHANDICAPCERITIFICATE",
                "LandLessCertificate", "GramPanchayatCode", "GramPanchayatMobile", "GramPanchayatEmail"}) {
            row.put(key, cell(registration, key));
        }
        return Reply.json(Json.array(List.of(row)));
    }

    private static Reply verificationLog(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> entry : Store.get().where("approval_log", "RegistrationID", param(form, "RegistrationID"), "ApplicationID", "")) {
            rows.add(Store.row("Date", cell(entry, "Date"), "FullName", cell(entry, "UpdatedBy"), "Hierarchy", cell(entry, "Level"),
                    "Status", cell(entry, "Status"), "Remark", cell(entry, "Remark"), "Reason", cell(entry, "Reason")));
        }
        return Reply.json(Json.array(rows));
    }

    /** A verification decision: the registration takes the status label; the reasons stay in the log. */
    private static Reply updateVerification(Map<String, String> form) {
        Map<String, String> registration = registration(param(form, "RegistrationID"));
        String status = param(form, "RegistrationStatus");
        Map<String, String> master = Store.get().one("registration_statuses", "Value", status);
        if (master == null) {
            master = Store.get().one("registration_statuses", "KeyID", status);
        }
        if (registration == null) {
            return error("Registration not found");
        }
        if (master == null) {
            return error("Select the registration status");
        }
        registration.put("ApprovalStatus", master.get("Value"));
        log("", registration.get("RegistrationID"), "", param(form, "UpdateByRegID"), "Registration",
                master.get("KeyID"), master.get("Value"), param(form, "Remark"), param(form, "ReasonID"));
        return ok("Registration status updated to " + master.get("Value"));
    }

    // ---- dashboard ----

    /** Farmers whose name, registration number, Aadhaar or mobile number holds the prefix, as XML strings "Name/RegistrationID". */
    private static Reply farmers(Map<String, String> form) {
        String prefix = param(form, "prefix").toLowerCase(Locale.ENGLISH);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfString xmlns=\"http://tempuri.org/\">");
        for (Map<String, String> registration : Store.get().where("registrations", "BeneficiaryTypesID", "1")) {
            if (!prefix.isEmpty() && (cell(registration, "Name").toLowerCase(Locale.ENGLISH).contains(prefix)
                    || cell(registration, "RegistrationNo").toLowerCase(Locale.ENGLISH).startsWith(prefix)
                    || cell(registration, "AadharNo").startsWith(prefix) || cell(registration, "MobileNumber").startsWith(prefix))) {
                xml.append("\n  <string>").append(html(cell(registration, "Name") + "/" + cell(registration, "RegistrationID")))
                        .append("</string>");
            }
        }
        return Reply.text(xml.append("\n</ArrayOfString>").toString(), "text/xml; charset=utf-8");
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String cells(String tag, String... values) {
        StringBuilder row = new StringBuilder("<tr>");
        for (String value : values) {
            row.append('<').append(tag).append('>').append(html(value)).append("</").append(tag).append('>');
        }
        return row.append("</tr>").toString();
    }

    private static void logTable(StringBuilder page, List<Map<String, String>> entries) {
        page.append("<table border=\"1\">").append(cells("th", "Date", "Updated by", "Level", "Stage", "Status", "Remark", "Reason"));
        for (Map<String, String> entry : entries) {
            page.append(cells("td", cell(entry, "Date"), cell(entry, "UpdatedBy"), cell(entry, "Level"), cell(entry, "Stage"),
                    cell(entry, "Status"), cell(entry, "Remark"), cell(entry, "Reason")));
        }
        page.append("</table>");
    }

    /** The history page of a registration (RID): verification log, then each application with its log and payments. */
    private static Reply history(Map<String, String> form) {
        Map<String, String> registration = registration(param(form, "RID"));
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Application history</title></head><body>");
        if (registration == null) {
            return Reply.text(page.append("<p>No registration found</p></body></html>").toString(), "text/html; charset=utf-8");
        }
        String id = registration.get("RegistrationID");
        page.append("<h3>").append(html(cell(registration, "Name"))).append(" (").append(html(cell(registration, "RegistrationNo")))
                .append(")</h3><p>").append(html(name("beneficiary_types", cell(registration, "BeneficiaryTypesID"))))
                .append(", registered ").append(html(cell(registration, "RegistrationDate"))).append(", ")
                .append(html(cell(registration, "ApprovalStatus"))).append("</p><h4>Registration</h4>");
        logTable(page, Store.get().where("approval_log", "RegistrationID", id, "ApplicationID", ""));
        for (Map<String, String> application : Store.get().where("applications", "RegistrationID", id)) {
            Map<String, String> activity = activity(application);
            page.append("<h4>Application ").append(html(application.get("ID"))).append(": ")
                    .append(html(cell(activity, "ActivityName") + " - " + cell(activity, "ActivityCode"))).append("</h4><p>")
                    .append(html(cell(application, "Date") + ", " + name("approval_stages", cell(application, "ApprovalStageID"))
                            + " (" + name("application_statuses", cell(application, "ApplicationStatusID")) + ")")).append("</p>");
            logTable(page, Store.get().where("approval_log", "ApplicationID", application.get("ID")));
            List<Map<String, String>> requests = Store.get().where("payment_requests", "ApplicationID", application.get("ID"));
            if (!requests.isEmpty()) {
                page.append("<table border=\"1\">").append(cells("th", "Request", "Date", "Requested", "Inspected", "Approved", "Status"));
                for (Map<String, String> request : requests) {
                    page.append(cells("td", cell(request, "RequestNumber"), cell(request, "RequestDate"), cell(request, "TotalAmtByBen"),
                            cell(request, "InspectorAmount"), cell(request, "FinalAmtApproved"), cell(request, "ApprovalStagesFarmer")));
                }
                page.append("</table>");
            }
        }
        return Reply.text(page.append("</body></html>").toString(), "text/html; charset=utf-8");
    }

    /** The dashboard tiles: one key per tile, the count as its value. */
    private static Reply dashboard(Map<String, String> form) {
        Map<String, String> user = Store.get().one("users", "UserId", param(form, "UserID"));
        Map<String, String> tiles = new LinkedHashMap<>();
        if (user == null || !cell(user, "BeneficiaryTypesID").isEmpty()) {
            return Reply.json(Json.object(tiles));
        }
        int pendingRegistrations = Store.get().where("registrations", "ApprovalStatus", "Pending").size();
        int verified = Store.get().where("registrations", "ApprovalStatus", "Verified").size();
        int desk1 = 0;
        int desk2 = 0;
        int letters = 0;
        int rejected = 0;
        List<Map<String, String>> applications = Store.get().where("applications");
        for (Map<String, String> application : applications) {
            String stage = cell(application, "ApprovalStageID");
            if (REJECTED.equals(application.get("ApplicationStatusID"))) {
                rejected++;
            } else if (!closed(application) && stage.equals(STAGE_DESK1)) {
                desk1++;
            } else if (!closed(application) && stage.equals(STAGE_DESK2)) {
                desk2++;
            }
            if (number(stage, 0) >= number(STAGE_LETTER, 0)) {
                letters++;
            }
        }
        int requests = 0;
        int paid = 0;
        for (Map<String, String> request : Store.get().where("payment_requests")) {
            if (cell(request, "Status").equals("Submitted")) {
                requests++;
            } else if (cell(request, "Status").equals("Approved")) {
                paid++;
            }
        }
        tiles.put("Registrations Pending Verification", String.valueOf(pendingRegistrations));
        tiles.put("Registrations Verified", String.valueOf(verified));
        tiles.put("Applications Received", String.valueOf(applications.size()));
        tiles.put("Pending at Pre-Sanction Desk-1", String.valueOf(desk1));
        tiles.put("Pending at Pre-Sanction Desk-2", String.valueOf(desk2));
        tiles.put("Pre-Sanction Letters Issued", String.valueOf(letters));
        tiles.put("Applications Rejected", String.valueOf(rejected));
        tiles.put("Payment Requests Pending", String.valueOf(requests));
        tiles.put("Payments Approved", String.valueOf(paid));
        return Reply.json(Json.object(tiles));
    }

    /** The GP codes (villages with a GPCode): KeyID = village KeyID, Value = GP code. */
    private static Reply gpCodes(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> village : Store.get().where("villages")) {
            if (!cell(village, "GPCode").isEmpty()) {
                rows.add(Store.row("KeyID", village.get("KeyID"), "Value", village.get("GPCode")));
            }
        }
        return Reply.json(Json.array(page(rows, form, "PageNumber", 0)));
    }

    // ---- applications and the pre-sanction desks ----

    /** Whether an application passes the desk filters (status, dates, activity, GP, name, beneficiary type). */
    private static boolean passesFilters(Map<String, String> application, Map<String, String> form, String statusId) {
        Map<String, String> registration = registration(cell(application, "RegistrationID"));
        Map<String, String> activity = activity(application);
        return same(param(form, "ApprovalStatus"), statusId)
                && between(cell(application, "Date"), param(form, "FromRegistrationDate"), param(form, "ToRegistrationDate"))
                && same(param(form, "ComponentID"), cell(activity, "ComponentID"))
                && same(param(form, "SubComponentID"), cell(activity, "SubComponentID"))
                && same(param(form, "ActivityCategoryID"), cell(activity, "ActivityCategoryID"))
                && same(param(form, "ActivityID"), cell(activity, "ActivityID"))
                && same(param(form, "GPCode"), cell(registration, "Address1VillageID"))
                && same(param(form, "BeneficiaryTypesID"), cell(application, "BeneficiaryTypesID"))
                && cell(registration, "Name").toLowerCase(Locale.ENGLISH).contains(param(form, "BeneficiaryName").toLowerCase(Locale.ENGLISH));
    }

    /** The fields of an application row the desk lists and the details screen read. */
    private static Map<String, String> applicationRow(Map<String, String> application) {
        Map<String, String> registration = registration(cell(application, "RegistrationID"));
        Map<String, String> activity = activity(application);
        Map<String, String> assignee = cell(application, "AssignTo").isEmpty() ? null
                : Store.get().one("users", "UserId", application.get("AssignTo"));
        Map<String, String> village = Store.get().one("villages", "KeyID", cell(registration, "Address1VillageID"));
        String typeId = cell(application, "BeneficiaryTypesID");
        String land = cell(application, "AreaOfLandUsed").isEmpty()
                ? (typeId.equals("1") ? hectares(totalLand(cell(application, "RegistrationID"))) : "")
                : cell(application, "AreaOfLandUsed");
        return Store.row("RegistrationID", cell(application, "RegistrationID"), "ApplicationID", cell(application, "ID"),
                "Date", cell(application, "Date"), "BeneficiaryTypesID", typeId,
                "BeneficiaryTypes", name("beneficiary_types", typeId), "RegisterName", cell(registration, "Name"),
                "Activity", cell(activity, "ActivityName"), "ActivityCode", cell(activity, "ActivityCode"),
                "Component", name("components", cell(activity, "ComponentID")),
                "SubComponentName", name("sub_components", cell(activity, "SubComponentID")),
                "ApprovalStages", name("approval_stages", cell(application, "ApprovalStageID")),
                "APPStatus", name("application_statuses", cell(application, "ApplicationStatusID")),
                "RAppStatus", cell(registration, "ApprovalStatus"), "LandHect", land,
                "AssignTo", assignee == null ? "" : cell(assignee, "Name"), "AadharlinkStatus", cell(registration, "LinkStatus"),
                "BtnStatus", village != null && !Store.get().where("meetings", "GPCode", cell(village, "GPCode")).isEmpty()
                        || !cell(application, "ApprovalStageID").equals(STAGE_DESK1) ? "True" : "False");
    }

    /** The open applications at a desk (stage), paged by PageNumber. */
    private static Reply desk(Map<String, String> form, String stageId) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> application : Store.get().where("applications", "ApprovalStageID", stageId)) {
            if (!closed(application) && passesFilters(application, form, cell(application, "ApplicationStatusID"))) {
                rows.add(applicationRow(application));
            }
        }
        return Reply.json(Json.array(page(rows, form, "PageNumber", 25)));
    }

    private static Reply applicationDetails(Map<String, String> form) {
        Map<String, String> application = application(param(form, "ApplicationID"));
        if (application == null) {
            return Reply.json("[]");
        }
        Map<String, String> row = applicationRow(application);
        Map<String, String> survey = Store.get().one("lands", "ID", cell(application, "ServeNo712"));
        Map<String, String> khata = survey == null ? null : Store.get().one("lands", "ID", cell(survey, "ParentLandID"));
        row.putAll(Store.row("ActivityImagePath", cell(activity(application), "ActivityImagePath"),
                "BalanceFundSource", name("fund_sources", cell(application, "BalanceFundSource")),
                "PastBenefitHistory", cell(application, "PastBenefitHistory"), "Hectare8A", cell(khata, "SURVEYNo8A"),
                "SURVEYNo712", cell(survey, "SurveyNo712"), "Hectare712", cell(survey, "Hectare712"), "Are712", cell(survey, "Are712"),
                "LANDVILLAGE", html(name("villages", cell(khata, "VillageID")) + ", " + name("talukas", cell(khata, "TalukaID"))
                        + ", " + name("districts", cell(khata, "City_ID")))));
        return Reply.json(Json.array(List.of(row)));
    }

    /** approval_log rows of an application (ApplicationID) or a payment request (WorkReportID). */
    private static Reply approvalLog(String column, String id) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (!id.isEmpty()) {
            for (Map<String, String> entry : Store.get().where("approval_log", column, id)) {
                rows.add(Store.row("Date", cell(entry, "Date"), "UpdatedBy", cell(entry, "UpdatedBy"), "Hierarchy", cell(entry, "Level"),
                        "Stage", cell(entry, "Stage"), "Status", cell(entry, "Status"), "Remark", cell(entry, "Remark"),
                        "Reason", cell(entry, "Reason")));
            }
        }
        return Reply.json(Json.array(rows));
    }

    /** An open application at the given stage, or null. */
    private static Map<String, String> atStage(Map<String, String> form, String stageId) {
        Map<String, String> application = application(param(form, "ApplicationID"));
        return application == null || closed(application) || !stageId.equals(application.get("ApprovalStageID")) ? null : application;
    }

    /** Desk 1: Approved (5) links the VCRMC meeting and moves the application to desk 2; any other status stays. */
    private static Reply updateDesk1(Map<String, String> form) {
        Map<String, String> application = atStage(form, STAGE_DESK1);
        String statusId = param(form, "ApplicationStatusID");
        String status = name("application_statuses", statusId);
        if (application == null) {
            return error("The application is not pending at " + name("approval_stages", STAGE_DESK1));
        }
        if (status.isEmpty()) {
            return error("Select the application status");
        }
        Map<String, String> meeting = Store.get().one("meetings", "ID", param(form, "ApplicationMeetingID"));
        if (meeting != null) {
            application.put("ApplicationMeetingID", meeting.get("ID"));
        }
        if (statusId.equals(APPROVED)) {
            if (meeting == null) {
                return error("Select the VCRMC meeting");
            }
            application.put("ApprovalStageID", STAGE_DESK2);
            application.put("ApplicationStatusID", "1");
        } else {
            application.put("ApplicationStatusID", statusId);
        }
        log(application.get("ID"), application.get("RegistrationID"), "", param(form, "UserId"), name("approval_stages", STAGE_DESK1),
                statusId, status, param(form, "LogDetails"), param(form, "ReasonID"));
        return ok("Application updated: " + status);
    }

    /** Applications at desk 1 not yet put before a VCRMC meeting. */
    private static Reply pendingMeeting(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> application : Store.get().where("applications", "ApprovalStageID", STAGE_DESK1, "ApplicationMeetingID", "")) {
            if (!closed(application) && passesFilters(application, form, cell(application, "ApplicationStatusID"))) {
                Map<String, String> row = applicationRow(application);
                Map<String, String> village = Store.get().one("villages", "KeyID",
                        cell(registration(cell(application, "RegistrationID")), "Address1VillageID"));
                rows.add(Store.row("Date", row.get("Date"), "RegisterName", row.get("RegisterName"), "Activity", row.get("Activity"),
                        "ActivityCode", row.get("ActivityCode"), "Status", row.get("APPStatus"), "GPCode", cell(village, "GPCode"),
                        "ApplicationID", row.get("ApplicationID")));
            }
        }
        return Reply.json(Json.array(page(rows, form, "PageNo", 25)));
    }

    /** A VCRMC meeting of one GP for the chosen applications (ids joined by "/"). */
    private static Reply saveMeeting(Map<String, String> form) {
        Map<String, String> village = Store.get().one("villages", "KeyID", param(form, "GPCode"));
        if (village == null || cell(village, "GPCode").isEmpty()) {
            return error("Select the VCRMC GP code");
        }
        if (date(param(form, "MeetingDate")) == null) {
            return error("Enter the meeting date");
        }
        List<Map<String, String>> chosen = new ArrayList<>();
        for (String id : param(form, "ApplicationID").split("/")) {
            Map<String, String> application = application(id.trim());
            if (application == null || closed(application) || !STAGE_DESK1.equals(application.get("ApprovalStageID"))) {
                return error("Application " + id + " is not pending for a VCRMC meeting");
            }
            if (!village.get("KeyID").equals(cell(registration(application.get("RegistrationID")), "Address1VillageID"))) {
                return error("Application " + id + " does not belong to " + village.get("GPCode"));
            }
            chosen.add(application);
        }
        Map<String, String> meeting = Store.get().add("meetings", Store.row("GPCode", village.get("GPCode"),
                "MeetingDate", param(form, "MeetingDate"), "VCRMCGPCode", param(form, "VCRMCGPCode"), "UserID", param(form, "UserID"),
                "ApplicationID", param(form, "ApplicationID"), "FileMinuteOfmeeting", "", "FilePhotographsVCRMC", ""));
        for (Map<String, String> application : chosen) {
            application.put("ApplicationMeetingID", meeting.get("ID"));
        }
        return ok("VCRMC meeting date saved for " + chosen.size() + " application(s)");
    }

    private static Reply meetings(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> meeting : Store.get().where("meetings")) {
            rows.add(Store.row("ApplicationMeetingID", meeting.get("ID"), "MeetingnDate", cell(meeting, "MeetingDate"),
                    "VCRMCGPCode", cell(meeting, "GPCode"), "FileMinuteOfmeeting", cell(meeting, "FileMinuteOfmeeting"),
                    "ListOfbeneficiary", "/APPData/VCRMCBeneficiaryList.aspx?ApplicationMeetingID=" + meeting.get("ID"),
                    "FilePhotographsVCRMC", cell(meeting, "FilePhotographsVCRMC")));
        }
        return Reply.json(Json.array(page(rows, form, "PageNo", 25)));
    }

    private static Reply saveMinutes(Map<String, String> form) {
        Map<String, String> meeting = Store.get().one("meetings", "ID", param(form, "ApplicationMeetingID"));
        if (meeting == null) {
            return error("Meeting not found");
        }
        if (param(form, "FileMinuteOfmeeting").isEmpty() || param(form, "FilePhotographsVCRMC").isEmpty()) {
            return error("Upload the minutes and the photographs of the meeting");
        }
        meeting.put("FileMinuteOfmeeting", file(form, "FileMinuteOfmeeting", ""));
        meeting.put("FilePhotographsVCRMC", file(form, "FilePhotographsVCRMC", ""));
        return ok("Minutes of meeting uploaded", "MinuteofMeetingCont", meeting.get("FileMinuteOfmeeting"),
                "PhotographsVCRMCCont", meeting.get("FilePhotographsVCRMC"));
    }

    /** The page of a meeting's applications (the meeting's ApplicationID list, and those linked at desk 1). */
    private static Reply beneficiaryList(Map<String, String> form) {
        Map<String, String> meeting = Store.get().one("meetings", "ID", param(form, "ApplicationMeetingID"));
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>List of beneficiaries</title></head><body>");
        if (meeting == null) {
            return Reply.text(page.append("<p>Meeting not found</p></body></html>").toString(), "text/html; charset=utf-8");
        }
        page.append("<h3>VCRMC meeting ").append(html(cell(meeting, "GPCode"))).append(", ").append(html(cell(meeting, "MeetingDate")))
                .append("</h3><table border=\"1\">").append(cells("th", "Application", "Beneficiary", "Activity", "Date", "Status"));
        for (Map<String, String> application : Store.get().where("applications", "ApplicationMeetingID", meeting.get("ID"))) {
            Map<String, String> row = applicationRow(application);
            page.append(cells("td", row.get("ApplicationID"), row.get("RegisterName"), row.get("Activity") + " - " + row.get("ActivityCode"),
                    row.get("Date"), row.get("ApprovalStages") + " (" + row.get("APPStatus") + ")"));
        }
        return Reply.text(page.append("</table></body></html>").toString(), "text/html; charset=utf-8");
    }

    /** A geotagged photo or document of an open application, kept with its file. */
    private static Reply saveGeotag(Map<String, String> form) {
        Map<String, String> application = application(param(form, "ApplicationID"));
        String title = name("image_titles", param(form, "ImageTitleID"));
        if (application == null || closed(application)) {
            return error("Application not found");
        }
        if (title.isEmpty()) {
            return error("Select the image title");
        }
        if (param(form, "CoordinateImage").isEmpty() || param(form, "LatitudeMap").isEmpty() || param(form, "LongitudeMap").isEmpty()) {
            return error("The photo or document and its location are required");
        }
        Store.get().add("geotags", Store.row("ApplicationID", application.get("ID"), "UserID", param(form, "UserID"),
                "ImageTitleID", param(form, "ImageTitleID"), "ImageTitleName", title, "LatitudeMap", param(form, "LatitudeMap"),
                "LongitudeMap", param(form, "LongitudeMap"), "CoordinateAddress", param(form, "CoordinateAddress"),
                "CoordinateImage", file(form, "CoordinateImage", ""), "Remarks", param(form, "Remark"), "Date", today()));
        return ok("Geotag saved");
    }

    private static Reply geotags(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> geotag : Store.get().where("geotags", "ApplicationID", param(form, "ApplicationID"))) {
            rows.add(Store.row("ImageTitleName", cell(geotag, "ImageTitleName"), "CoordinateAddress", cell(geotag, "CoordinateAddress"),
                    "Remarks", cell(geotag, "Remarks"), "CoordinateImage", cell(geotag, "CoordinateImage"),
                    "LatitudeMap", cell(geotag, "LatitudeMap"), "LongitudeMap", cell(geotag, "LongitudeMap")));
        }
        return Reply.json(Json.array(rows));
    }

    /** Desk 2: Approved (5) needs geotags and every mandatory feasibility item, then issues the pre-sanction letter. */
    private static Reply updateDesk2(Map<String, String> form) {
        Map<String, String> application = atStage(form, STAGE_DESK2);
        String statusId = param(form, "ApplicationStatusID");
        String status = name("application_statuses", statusId);
        if (application == null) {
            return error("The application is not pending at " + name("approval_stages", STAGE_DESK2));
        }
        if (status.isEmpty()) {
            return error("Select the application status");
        }
        String id = application.get("ID");
        if (statusId.equals(APPROVED)) {
            if (Store.get().where("geotags", "ApplicationID", id).isEmpty()) {
                return error("Upload the geotagged inspection photos first");
            }
            List<String> ticked = List.of(param(form, "FeasibilityID").split("/"));
            for (Map<String, String> item : Store.get().where("feasibility")) {
                if (cell(item, "Value").contains("Mandatory") && !ticked.contains(item.get("KeyID"))) {
                    return error("Tick every mandatory feasibility item");
                }
            }
            application.put("ApprovalStageID", STAGE_LETTER);
            application.put("PreSanctionLetter", "/APPData/PreSanctionLetter.aspx?ApplicationID=" + id);
        }
        application.put("ApplicationStatusID", statusId);
        application.put("FeasibilityID", param(form, "FeasibilityID"));
        log(id, application.get("RegistrationID"), "", param(form, "UpdateByRegID"), name("approval_stages", STAGE_DESK2),
                statusId, status, param(form, "LogDetails"), param(form, "ReasonID"));
        return ok("Application updated: " + status);
    }

    /** Desk 2 "Back To Stage": the application goes back to the chosen earlier stage (BackToStageID), assigned to the chosen official. */
    private static Reply backToStage(Map<String, String> form) {
        Map<String, String> application = atStage(form, STAGE_DESK2);
        Map<String, String> assignee = Store.get().one("users", "UserId", param(form, "AssignTo"));
        String stageId = param(form, "BackToStageID");
        if (application == null) {
            return error("The application is not pending at " + name("approval_stages", STAGE_DESK2));
        }
        if (name("approval_stages", stageId).isEmpty() || number(stageId, 0) >= number(STAGE_DESK2, 0)) {
            return error("Select the stage to send the application back to");
        }
        if (assignee == null || !cell(assignee, "BeneficiaryTypesID").isEmpty()) {
            return error("Select the official to assign to");
        }
        application.put("ApprovalStageID", stageId);
        application.put("ApplicationStatusID", "1");
        application.put("AssignTo", assignee.get("UserId"));
        application.put("FeasibilityID", param(form, "FeasibilityID"));
        log(application.get("ID"), application.get("RegistrationID"), "", param(form, "UpdateByRegID"),
                name("approval_stages", STAGE_DESK2), param(form, "ApplicationStatusID"),
                "Back To " + name("approval_stages", stageId), param(form, "LogDetails"), param(form, "ReasonID"));
        return ok("Application sent back to " + name("approval_stages", stageId));
    }

    private static Reply preSanctionLetter(Map<String, String> form) {
        Map<String, String> application = application(param(form, "ApplicationID"));
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Pre-sanction letter</title></head><body>");
        if (application == null || number(cell(application, "ApprovalStageID"), 0) < number(STAGE_LETTER, 0)) {
            return Reply.text(page.append("<p>No pre-sanction letter</p></body></html>").toString(), "text/html; charset=utf-8");
        }
        Map<String, String> row = applicationRow(application);
        page.append("<h3>Pre-sanction letter</h3><p>Application ").append(html(row.get("ApplicationID"))).append(" of ")
                .append(html(row.get("Date"))).append("</p><p>").append(html(row.get("RegisterName"))).append("</p><p>")
                .append(html(row.get("Activity") + " - " + row.get("ActivityCode"))).append("</p><p>")
                .append(html(row.get("Component") + ", " + row.get("SubComponentName")))
                .append("</p><p>The work may start. Report its completion to claim the subsidy.</p>");
        return Reply.text(page.append("</body></html>").toString(), "text/html; charset=utf-8");
    }

    // ---- sanction desk 4 ----

    /** A payment request waiting for desk 4: submitted by the beneficiary and not yet decided. */
    private static boolean atDesk4(Map<String, String> request) {
        return cell(request, "Status").equals("Submitted") && cell(request, "FinalAmtApproved").isEmpty();
    }

    /** The desk 4 status of a request; one sent back and submitted again is Pending. */
    private static String requestStatus(Map<String, String> request) {
        String statusId = cell(request, "ApplicationStatusID");
        return statusId.isEmpty() || statusId.equals(BACK_TO_BENEFICIARY) ? "1" : statusId;
    }

    /** Metres between the first desk-2 geotag and the latest inspection report of a request, "" when either is missing. */
    private static String distance(Map<String, String> request) {
        List<Map<String, String>> geotags = Store.get().where("geotags", "ApplicationID", cell(request, "ApplicationID"));
        List<Map<String, String>> reports = Store.get().where("inspection_documents", "WorkReportID", cell(request, "ID"));
        if (geotags.isEmpty() || reports.isEmpty()) {
            return "";
        }
        Map<String, String> from = geotags.get(0);
        Map<String, String> to = reports.get(reports.size() - 1);
        double lat1 = Math.toRadians(coordinate(cell(from, "LatitudeMap")));
        double lat2 = Math.toRadians(coordinate(cell(to, "LatitudeMap")));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(coordinate(cell(to, "LongitudeMap")) - coordinate(cell(from, "LongitudeMap")));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.format(Locale.ENGLISH, "%.0f m", 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private static double coordinate(String text) {
        return text.matches("-?\\d+(\\.\\d+)?") ? Double.parseDouble(text) : 0;
    }

    private static Reply desk4(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> request : Store.get().where("payment_requests")) {
            Map<String, String> application = application(cell(request, "ApplicationID"));
            if (application == null || closed(application) || !atDesk4(request) || !passesFilters(application, form, requestStatus(request))) {
                continue;
            }
            Map<String, String> row = applicationRow(application);
            List<Map<String, String>> reports = Store.get().where("inspection_documents", "WorkReportID", request.get("ID"));
            rows.add(Store.row("BeneficiaryTypes", row.get("BeneficiaryTypes"), "BeneficiaryTypesID", row.get("BeneficiaryTypesID"),
                    "RegistrationID", row.get("RegistrationID"), "ApplicationID", row.get("ApplicationID"),
                    "ApplicationDate", row.get("Date"), "ComponentName", row.get("Component"),
                    "SubComponentName", row.get("SubComponentName"), "RegisterName", row.get("RegisterName"),
                    "Activity", row.get("Activity"), "ActivityCode", row.get("ActivityCode"),
                    "ApplicationStatus", name("application_statuses", requestStatus(request)),
                    "RequestNumber", cell(request, "RequestNumber"), "RequestDate", cell(request, "RequestDate"),
                    "RequestAmount", cell(request, "TotalAmtByBen"), "InspectorAmount", cell(request, "InspectorAmount"),
                    "WorkReportID", request.get("ID"), "ApprovalStages", cell(request, "ApprovalStage"),
                    "CoordinatesDifference", distance(request),
                    "InsPectionDoc", reports.isEmpty() ? "" : cell(reports.get(reports.size() - 1), "DocumentUploaded"),
                    "AadharlinkStatus", row.get("AadharlinkStatus")));
        }
        return Reply.json(Json.array(page(rows, form, "PageNumber", 25)));
    }

    private static Reply inspectionDocuments(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> report : Store.get().where("inspection_documents", "WorkReportID", param(form, "WorkReportID"))) {
            rows.add(Store.row("WorkCompletionID", report.get("ID"), "DocTypes", cell(report, "DocTypes"),
                    "DocLevels", cell(report, "DocLevels"), "DocumentDetails", cell(report, "DocumentDetails"),
                    "CompletionDate", cell(report, "CompletionDate"), "DocumentUploaded", cell(report, "DocumentUploaded"),
                    "LatitudeMap", cell(report, "LatitudeMap"), "LongitudeMap", cell(report, "LongitudeMap")));
        }
        return Reply.json(Json.array(rows));
    }

    /** The payment request of a form (WorkReportID, or UWorkReportID), if desk 4 has not decided it. */
    private static Map<String, String> openRequest(Map<String, String> form, String key) {
        Map<String, String> request = Store.get().one("payment_requests", "ID", param(form, key));
        return request == null || !cell(request, "FinalAmtApproved").isEmpty() ? null : request;
    }

    /** An inspection report (photo or document with its location) on a payment request. */
    private static Reply saveInspection(Map<String, String> form) {
        Map<String, String> request = openRequest(form, "UWorkReportID");
        String level = name("inspection_levels", param(form, "DocLevels"));
        if (request == null) {
            return error("Payment request not found");
        }
        if (level.isEmpty()) {
            return error("Select the inspection level");
        }
        if (param(form, "InspectionImage").isEmpty()) {
            return error("Upload the photo or document");
        }
        String type = param(form, "DocTypes").matches("\\d+") ? name("image_titles", param(form, "DocTypes")) : param(form, "DocTypes");
        Map<String, String> report = Store.get().add("inspection_documents", Store.row("WorkReportID", request.get("ID"),
                "ApplicationID", cell(request, "ApplicationID"), "RequestNo", cell(request, "RequestNumber"),
                "UpdateByRegID", param(form, "UpdateByRegID"), "CompletionDate", today(), "DocTypes", type,
                "DocLevelID", param(form, "DocLevels"), "DocLevels", level, "DocumentDetails", param(form, "DocumentDetails"),
                "DocumentUploaded", file(form, "InspectionImage", ""), "LatitudeMap", param(form, "LatitudeMap"),
                "LongitudeMap", param(form, "LongitudeMap")));
        return ok("Inspection report saved", "WorkCompletionID", report.get("ID"), "DocumentUploaded", report.get("DocumentUploaded"));
    }

    private static Reply saveInspectionAmount(Map<String, String> form) {
        Map<String, String> request = openRequest(form, "WorkReportID");
        if (request == null) {
            return error("Payment request not found");
        }
        if (!param(form, "ExpenditureAmount").matches("\\d+(\\.\\d+)?")) {
            return error("Enter the amount");
        }
        request.put("InspectorAmount", param(form, "ExpenditureAmount"));
        return ok("Inspection amount saved");
    }

    /**
     * Desk 4 on a payment request: Approved (5) fixes the approved amount and moves the application to
     * the payment stage; Rejected (2) closes the request; Back To Beneficiary (4, or the screen's 20)
     * returns it to the beneficiary as a draft; Pending and Hold keep it at the desk.
     */
    private static Reply updateDesk4(Map<String, String> form) {
        Map<String, String> request = openRequest(form, "WorkReportID");
        String statusId = param(form, "ApplicationStatusID").equals("20") ? BACK_TO_BENEFICIARY : param(form, "ApplicationStatusID");
        String status = name("application_statuses", statusId);
        Map<String, String> application = request == null ? null : application(cell(request, "ApplicationID"));
        if (request == null || application == null || !atDesk4(request)
                || (!param(form, "ApplicationID").isEmpty() && !param(form, "ApplicationID").equals(application.get("ID")))) {
            return error("The payment request is not pending at " + name("approval_stages", "6"));
        }
        if (status.isEmpty()) {
            return error("Select the application status");
        }
        String amount = param(form, "TotalAmtByVCRMC");
        if (statusId.equals(APPROVED)) {
            if (Store.get().where("inspection_documents", "WorkReportID", request.get("ID")).isEmpty()) {
                return error("Inspection report Required");
            }
            amount = amount.isEmpty() ? cell(request, "InspectorAmount") : amount;
            amount = amount.isEmpty() ? cell(request, "TotalAmtByBen") : amount;
            request.put("FinalAmtApproved", amount);
            request.put("Status", "Approved");
            request.put("ApprovalStage", name("approval_stages", STAGE_PAID));
            request.put("ApprovalStagesFarmer", "Approved: " + amount);
            application.put("ApprovalStageID", STAGE_PAID);
            application.put("ApplicationStatusID", APPROVED);
        } else if (statusId.equals(REJECTED)) {
            request.put("FinalAmtApproved", "0");
            request.put("Status", "Rejected");
            request.put("ApprovalStagesFarmer", status);
        } else if (statusId.equals(BACK_TO_BENEFICIARY)) {
            request.put("Status", "Draft");
            request.put("ApprovalStagesFarmer", status);
        }
        request.put("ApplicationStatusID", statusId);
        log(application.get("ID"), application.get("RegistrationID"), request.get("ID"), param(form, "UpdateByRegID"),
                name("approval_stages", "6"), statusId, status, param(form, "LogDetails"), param(form, "ReasonID"));
        return ok("Payment request updated: " + status);
    }

    // ---- willingness to work ----

    /** Applications with a pre-sanction letter whose beneficiary has not yet told whether he will start the work. */
    private static Reply willingnessList(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> application : Store.get().where("applications", "ApprovalStageID", STAGE_LETTER)) {
            Map<String, String> registration = registration(cell(application, "RegistrationID"));
            if (closed(application) || !Store.get().where("willingness", "ApplicationID", application.get("ID")).isEmpty()
                    || !same(param(form, "VillageID"), cell(registration, "Address1VillageID"))
                    || !between(cell(application, "Date"), param(form, "FromDate"), param(form, "ToDate"))
                    || !cell(registration, "Name").toLowerCase(Locale.ENGLISH).contains(param(form, "RegisterName").toLowerCase(Locale.ENGLISH))) {
                continue;
            }
            rows.add(Store.row("ApplicationID", application.get("ID"), "MobileNumber", cell(registration, "MobileNumber"),
                    "FullName", cell(registration, "Name"), "ActivityName", cell(activity(application), "ActivityName"),
                    "ApplicationPrint", "APPData/ApplicationPrint.aspx?ApplicationID=" + application.get("ID")));
        }
        return Reply.json(Json.array(page(rows, form, "PageNo", 25)));
    }

    /** The answer is in "Error", "Saved Sucessfully" on success (as the screen reads it). */
    private static Reply willingnessReply(String text) {
        return Reply.json(Json.array(List.of(Store.row("Error", text))));
    }

    private static Reply updateWillingness(Map<String, String> form) {
        if (!CommonEndpoints.SECURITY_KEY.equals(form.get("SecurityKey"))) {
            return willingnessReply("Invalid security key");
        }
        Map<String, String> application = application(param(form, "ApplicationID"));
        String interested = param(form, "IsInterested").toUpperCase(Locale.ENGLISH);
        if (application == null || closed(application)) {
            return willingnessReply("Application not found");
        }
        if (!interested.equals("YES") && !interested.equals("NO")) {
            return willingnessReply("Select whether the beneficiary is interested");
        }
        if (interested.equals("YES") ? !param(form, "ExpectedStartWeek").matches("[1-4]") : param(form, "ReasonofNotInterested").isEmpty()) {
            return willingnessReply(interested.equals("YES") ? "Select the week the work starts" : "Enter the reason");
        }
        if (param(form, "SelfiImageString").isEmpty() || param(form, "LatitudeMap").isEmpty() || param(form, "LongitudeMap").isEmpty()) {
            return willingnessReply("The photo and the location are required");
        }
        Store.get().add("willingness", Store.row("ApplicationID", application.get("ID"), "UserID", param(form, "UserID"),
                "IsInterested", interested, "ExpectedStartWeek", param(form, "ExpectedStartWeek"),
                "ReasonofNotInterested", param(form, "ReasonofNotInterested"), "SelfiImage", file(form, "SelfiImageString", ""),
                "LatitudeMap", param(form, "LatitudeMap"), "LongitudeMap", param(form, "LongitudeMap"), "Date", today()));
        return willingnessReply("Saved Sucessfully");
    }
}
