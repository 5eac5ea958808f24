// Part of the stand-in back end for tests and runs.
package stub;

import static stub.CommonEndpoints.error;
import static stub.CommonEndpoints.file;
import static stub.CommonEndpoints.keyed;
import static stub.CommonEndpoints.lookup;
import static stub.CommonEndpoints.name;
import static stub.CommonEndpoints.ok;
import static stub.CommonEndpoints.today;
import static stub.CommonEndpoints.v;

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
                "ApplicationStatusID", v(f, "ApplicationStatusID"))));
        routes.put("GetFarmarVerificationLog", keyed(OfficialEndpoints::verificationLog));
        routes.put("UpdateRegistrationVerification", keyed(OfficialEndpoints::updateVerification));
        routes.put("GetFarmers", OfficialEndpoints::farmers);
        routes.put("/app/admintrans/Popup/rptApplicationHistory.aspx", OfficialEndpoints::history);
        routes.put("CheckUserExistance", keyed(OfficialEndpoints::dashboard));
        routes.put("GetVCRMCGPCodeByUser_WithPaging", keyed(OfficialEndpoints::gpCodes));
        routes.put("GetAPPLICATIONDetails", keyed(OfficialEndpoints::applicationDetails));
        routes.put("GetDataApprovalLog", keyed(f -> approvalLog("ApplicationID", v(f, "ApplicationID"))));
        routes.put("GetDataDesk4ApprovalLog", keyed(f -> approvalLog("WorkReportID", v(f, "WorkCompletionID"))));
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
    private static String g(Map<String, String> row, String key) {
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
        return Store.get().one("activities", "ActivityID", g(application, "ActivityID"));
    }

    private static boolean closed(Map<String, String> application) {
        return "YES".equals(application.get("Closed")) || REJECTED.equals(application.get("ApplicationStatusID"));
    }

    private static int number(String text, int fallback) {
        return text.matches("\\d{1,6}") ? Integer.parseInt(text) : fallback;
    }

    /** One page of rows; a size of 0 (none sent and no default) answers every row. */
    private static <T> List<T> page(List<T> rows, Map<String, String> form, String pageKey, int defaultSize) {
        int size = number(v(form, "PageSize"), defaultSize);
        if (size <= 0) {
            return rows;
        }
        int from = Math.min(rows.size(), (Math.max(1, number(v(form, pageKey), 1)) - 1) * size);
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
                "Date", today(), "UpdatedBy", g(user, "Name"), "Level", g(user, "Designation"), "Stage", stage,
                "Status", status, "ApplicationStatusID", statusId, "Remark", remark, "ReasonID", reasonIds,
                "Reason", reasons(reasonIds), "WorkReportID", workReportId));
    }

    /** Hectares of a registration's 8A records (hectare plus are / 100). */
    private static double totalLand(String registrationId) {
        double total = 0;
        for (Map<String, String> land : Store.get().where("lands", "RegistrationID", registrationId, "ParentLandID", "")) {
            total += decimal(g(land, "Hectare8A")) + decimal(g(land, "Are8A")) / 100;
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
        String status = v(form, "Status");
        if (status.matches("\\d+")) {
            status = name("registration_statuses", status);
        }
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> registration : Store.get().where("registrations")) {
            String type = g(registration, "BeneficiaryTypesID");
            if ((typeId.isEmpty() ? type.equals("1") || type.equals("2") : !type.equals(typeId))
                    || !same(v(form, "DISTRICT"), g(registration, "Address1City_ID"))
                    || !same(v(form, "TALUKA"), g(registration, "Address1TalukaID"))
                    || !same(v(form, "VILLAGE"), g(registration, "Address1VillageID"))
                    || !same(v(form, "CATEGORY"), g(registration, "CATEGORY"))
                    || !same(v(form, "LANDSTATUS"), g(registration, "LandStatus"))
                    || !same(v(form, "PHYSICALLYHANDICAP"), g(registration, "HANDICAP"))
                    || !same(v(form, "GENDER"), g(registration, "Gender"))
                    || !same(status, g(registration, "ApprovalStatus"))
                    || !between(g(registration, "RegistrationDate"), v(form, "FromRegistrationDate"), v(form, "ToRegistrationDate"))) {
                continue;
            }
            String id = g(registration, "RegistrationID");
            Map<String, String> row = Store.row("RegistrationID", id, "RegistrationNo", g(registration, "RegistrationNo"));
            if (typeId.equals("1")) {
                double land = totalLand(id);
                row.putAll(Store.row("Date", g(registration, "RegistrationDate"), "Name", g(registration, "Name"),
                        "CATEGORY", name("categories", g(registration, "CATEGORY")), "GENDER", g(registration, "Gender"),
                        "LANDSTATUS", g(registration, "LandStatus"), "Totalland", hectares(land) + " ha",
                        "Status", g(registration, "ApprovalStatus"),
                        "FarmerType", land == 0 ? "Landless" : land <= 1 ? "Marginal" : land <= 2 ? "Small" : "Other"));
            } else {
                row.putAll(Store.row("GramPanchayatCode", g(registration, "GramPanchayatCode"),
                        "RegistrationDate", g(registration, "RegistrationDate"), "RegisterName", g(registration, "Name"),
                        "Gender", g(registration, "Gender"),
                        "RegisterUnder", name("registered_under", g(registration, "RegistrationUnder")),
                        "RegisteredThrough", name("registered_through", g(registration, "RegistrationThrough")),
                        "BeneficiaryTypes", name("beneficiary_types", type),
                        "ApprovalStatus", g(registration, "ApprovalStatus")));
            }
            rows.add(row);
        }
        return Reply.json(Json.array(page(rows, form, pageKey, 25)));
    }

    /** The profile of a registration of any type, with the names of its master ids. */
    private static Reply profile(Map<String, String> form) {
        Map<String, String> registration = registration(v(form, "RegistrationID"));
        if (registration == null) {
            return Reply.json("[]");
        }
        Map<String, String> row = new LinkedHashMap<>(registration);
        row.remove("ID");
        row.putAll(Store.row("CategoryMaster", name("categories", g(registration, "CATEGORY")),
                "CityName", name("districts", g(registration, "Address1City_ID")),
                "Taluka", name("talukas", g(registration, "Address1TalukaID")),
                "PostName", name("posts", g(registration, "Address1Post_ID")),
                "VillageName", name("villages", g(registration, "Address1VillageID")),
                "Clusters", g(registration, "CLUSTERCODE"), "EmailID", g(registration, "EmailId"),
                "BeneficiaryTypes", name("beneficiary_types", g(registration, "BeneficiaryTypesID")),
                "FPORegistrationNo", g(registration, "RegistrationNo"), "RegisterName", g(registration, "Name"),
                "RegistrationDate", g(registration, "PORegistrationDate").isEmpty()
                        ? g(registration, "RegistrationDate") : g(registration, "PORegistrationDate"),
                "RegisterUnder", name("registered_under", g(registration, "RegistrationUnder")),
                "RegisteredThrough", name("registered_through", g(registration, "RegistrationThrough")),
                "RegistrationCertifecate", g(registration, "RegistrationCertificate"),
                "PromoterName", g(registration, "PramoterName"), "PromoterGender", g(registration, "PramoterGender"),
                "Promotermobile", g(registration, "MobileNo"), "Promoterlandline", g(registration, "LandlineNo"),
                "PromoterEmail", g(registration, "Email"), "CeoName", g(registration, "CeoName"),
                "CeoGender", g(registration, "CeoGender"), "CeoMobile", g(registration, "CeoMobileNo"),
                "CeoLandline", g(registration, "CeoLandlineNo"), "CeoEmail", g(registration, "CeoEmail"),
                "CeoAuthorisedPerson", g(registration, "AuthorisedPersonName"),
                "CeoDesignation", g(registration, "Disignation"),
                "AuthorisedCertifecate", g(registration, "ProofAuthorisation"),
                "CeoAuthorisedPersonGen", g(registration, "AuthorizedGender"),
                "CeoAuthorisedPersonMob", g(registration, "AuthorisedMobileNo"),
                "CeoAuthorisedPersonEmail", g(registration, "AuthorisedEmailId"),
                "Address2HouseNo", g(registration, "Address2HouseNo"),
                "Address2StreetName", g(registration, "Address2StreetName"),
                "Address2City_ID", name("districts", g(registration, "Address2City_ID")),
                "Address2TalukaID", name("talukas", g(registration, "Address2TalukaID")),
                "Address2Post_ID", name("posts", g(registration, "Address2Post_ID")),
                "Address2PinCode", g(registration, "Address2PinCode"),
                "Address2VillageID", name("villages", g(registration, "Address2VillageID")),
                "Address2Clusters", g(registration, "Address2Clusters"), "Address2Mob1", g(registration, "Address2Mob1"),
                "Address2Mob2", g(registration, "Address2Mob2"), "Address2LandLine", g(registration, "Address2LandLine")));
        for (String key : new String[]{"AadharNo", "DOB", "Name", "Gender", "Address1HouseNo", "Address1StreetName",
                "Address1PinCode", "CLUSTERCODE", "MobileNumber", "MobileNumber2", "LandLineNumber", "EmailId", "PanNumber",
                "HANDICAP", "DISABILITYPer", "LandStatus", "FileCATEGORYCERITIFICATE", "FileHANDICAPCERITIFICATE",
                "LandLessCertificate", "GramPanchayatCode", "GramPanchayatMobile", "GramPanchayatEmail"}) {
            row.put(key, g(registration, key));
        }
        return Reply.json(Json.array(List.of(row)));
    }

    private static Reply verificationLog(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> entry : Store.get().where("approval_log", "RegistrationID", v(form, "RegistrationID"), "ApplicationID", "")) {
            rows.add(Store.row("Date", g(entry, "Date"), "FullName", g(entry, "UpdatedBy"), "Hierarchy", g(entry, "Level"),
                    "Status", g(entry, "Status"), "Remark", g(entry, "Remark"), "Reason", g(entry, "Reason")));
        }
        return Reply.json(Json.array(rows));
    }

    /** A verification decision: the registration takes the status label; the reasons stay in the log. */
    private static Reply updateVerification(Map<String, String> form) {
        Map<String, String> registration = registration(v(form, "RegistrationID"));
        String status = v(form, "RegistrationStatus");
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
        log("", registration.get("RegistrationID"), "", v(form, "UpdateByRegID"), "Registration",
                master.get("KeyID"), master.get("Value"), v(form, "Remark"), v(form, "ReasonID"));
        return ok("Registration status updated to " + master.get("Value"));
    }

    // ---- dashboard ----

    /** Farmers whose name, registration number, Aadhaar or mobile number holds the prefix, as XML strings "Name/RegistrationID". */
    private static Reply farmers(Map<String, String> form) {
        String prefix = v(form, "prefix").toLowerCase(Locale.ENGLISH);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ArrayOfString xmlns=\"http://tempuri.org/\">");
        for (Map<String, String> registration : Store.get().where("registrations", "BeneficiaryTypesID", "1")) {
            if (!prefix.isEmpty() && (g(registration, "Name").toLowerCase(Locale.ENGLISH).contains(prefix)
                    || g(registration, "RegistrationNo").toLowerCase(Locale.ENGLISH).startsWith(prefix)
                    || g(registration, "AadharNo").startsWith(prefix) || g(registration, "MobileNumber").startsWith(prefix))) {
                xml.append("\n  <string>").append(html(g(registration, "Name") + "/" + g(registration, "RegistrationID")))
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
            page.append(cells("td", g(entry, "Date"), g(entry, "UpdatedBy"), g(entry, "Level"), g(entry, "Stage"),
                    g(entry, "Status"), g(entry, "Remark"), g(entry, "Reason")));
        }
        page.append("</table>");
    }

    /** The history page of a registration (RID): verification log, then each application with its log and payments. */
    private static Reply history(Map<String, String> form) {
        Map<String, String> registration = registration(v(form, "RID"));
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Application history</title></head><body>");
        if (registration == null) {
            return Reply.text(page.append("<p>No registration found</p></body></html>").toString(), "text/html; charset=utf-8");
        }
        String id = registration.get("RegistrationID");
        page.append("<h3>").append(html(g(registration, "Name"))).append(" (").append(html(g(registration, "RegistrationNo")))
                .append(")</h3><p>").append(html(name("beneficiary_types", g(registration, "BeneficiaryTypesID"))))
                .append(", registered ").append(html(g(registration, "RegistrationDate"))).append(", ")
                .append(html(g(registration, "ApprovalStatus"))).append("</p><h4>Registration</h4>");
        logTable(page, Store.get().where("approval_log", "RegistrationID", id, "ApplicationID", ""));
        for (Map<String, String> application : Store.get().where("applications", "RegistrationID", id)) {
            Map<String, String> activity = activity(application);
            page.append("<h4>Application ").append(html(application.get("ID"))).append(": ")
                    .append(html(g(activity, "ActivityName") + " - " + g(activity, "ActivityCode"))).append("</h4><p>")
                    .append(html(g(application, "Date") + ", " + name("approval_stages", g(application, "ApprovalStageID"))
                            + " (" + name("application_statuses", g(application, "ApplicationStatusID")) + ")")).append("</p>");
            logTable(page, Store.get().where("approval_log", "ApplicationID", application.get("ID")));
            List<Map<String, String>> requests = Store.get().where("payment_requests", "ApplicationID", application.get("ID"));
            if (!requests.isEmpty()) {
                page.append("<table border=\"1\">").append(cells("th", "Request", "Date", "Requested", "Inspected", "Approved", "Status"));
                for (Map<String, String> request : requests) {
                    page.append(cells("td", g(request, "RequestNumber"), g(request, "RequestDate"), g(request, "TotalAmtByBen"),
                            g(request, "InspectorAmount"), g(request, "FinalAmtApproved"), g(request, "ApprovalStagesFarmer")));
                }
                page.append("</table>");
            }
        }
        return Reply.text(page.append("</body></html>").toString(), "text/html; charset=utf-8");
    }

    /** The dashboard tiles: one key per tile, the count as its value. */
    private static Reply dashboard(Map<String, String> form) {
        Map<String, String> user = Store.get().one("users", "UserId", v(form, "UserID"));
        Map<String, String> tiles = new LinkedHashMap<>();
        if (user == null || !g(user, "BeneficiaryTypesID").isEmpty()) {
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
            String stage = g(application, "ApprovalStageID");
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
            if (g(request, "Status").equals("Submitted")) {
                requests++;
            } else if (g(request, "Status").equals("Approved")) {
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
            if (!g(village, "GPCode").isEmpty()) {
                rows.add(Store.row("KeyID", village.get("KeyID"), "Value", village.get("GPCode")));
            }
        }
        return Reply.json(Json.array(page(rows, form, "PageNumber", 0)));
    }

    // ---- applications and the pre-sanction desks ----

    /** Whether an application passes the desk filters (status, dates, activity, GP, name, beneficiary type). */
    private static boolean filtered(Map<String, String> application, Map<String, String> form, String statusId) {
        Map<String, String> registration = registration(g(application, "RegistrationID"));
        Map<String, String> activity = activity(application);
        return same(v(form, "ApprovalStatus"), statusId)
                && between(g(application, "Date"), v(form, "FromRegistrationDate"), v(form, "ToRegistrationDate"))
                && same(v(form, "ComponentID"), g(activity, "ComponentID"))
                && same(v(form, "SubComponentID"), g(activity, "SubComponentID"))
                && same(v(form, "ActivityCategoryID"), g(activity, "ActivityCategoryID"))
                && same(v(form, "ActivityID"), g(activity, "ActivityID"))
                && same(v(form, "GPCode"), g(registration, "Address1VillageID"))
                && same(v(form, "BeneficiaryTypesID"), g(application, "BeneficiaryTypesID"))
                && g(registration, "Name").toLowerCase(Locale.ENGLISH).contains(v(form, "BeneficiaryName").toLowerCase(Locale.ENGLISH));
    }

    /** The fields of an application row the desk lists and the details screen read. */
    private static Map<String, String> applicationRow(Map<String, String> application) {
        Map<String, String> registration = registration(g(application, "RegistrationID"));
        Map<String, String> activity = activity(application);
        Map<String, String> assignee = g(application, "AssignTo").isEmpty() ? null
                : Store.get().one("users", "UserId", application.get("AssignTo"));
        Map<String, String> village = Store.get().one("villages", "KeyID", g(registration, "Address1VillageID"));
        String typeId = g(application, "BeneficiaryTypesID");
        String land = g(application, "AreaOfLandUsed").isEmpty()
                ? (typeId.equals("1") ? hectares(totalLand(g(application, "RegistrationID"))) : "")
                : g(application, "AreaOfLandUsed");
        return Store.row("RegistrationID", g(application, "RegistrationID"), "ApplicationID", g(application, "ID"),
                "Date", g(application, "Date"), "BeneficiaryTypesID", typeId,
                "BeneficiaryTypes", name("beneficiary_types", typeId), "RegisterName", g(registration, "Name"),
                "Activity", g(activity, "ActivityName"), "ActivityCode", g(activity, "ActivityCode"),
                "Component", name("components", g(activity, "ComponentID")),
                "SubComponentName", name("sub_components", g(activity, "SubComponentID")),
                "ApprovalStages", name("approval_stages", g(application, "ApprovalStageID")),
                "APPStatus", name("application_statuses", g(application, "ApplicationStatusID")),
                "RAppStatus", g(registration, "ApprovalStatus"), "LandHect", land,
                "AssignTo", assignee == null ? "" : g(assignee, "Name"), "AadharlinkStatus", g(registration, "LinkStatus"),
                "BtnStatus", village != null && !Store.get().where("meetings", "GPCode", g(village, "GPCode")).isEmpty()
                        || !g(application, "ApprovalStageID").equals(STAGE_DESK1) ? "True" : "False");
    }

    /** The open applications at a desk (stage), paged by PageNumber. */
    private static Reply desk(Map<String, String> form, String stageId) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> application : Store.get().where("applications", "ApprovalStageID", stageId)) {
            if (!closed(application) && filtered(application, form, g(application, "ApplicationStatusID"))) {
                rows.add(applicationRow(application));
            }
        }
        return Reply.json(Json.array(page(rows, form, "PageNumber", 25)));
    }

    private static Reply applicationDetails(Map<String, String> form) {
        Map<String, String> application = application(v(form, "ApplicationID"));
        if (application == null) {
            return Reply.json("[]");
        }
        Map<String, String> row = applicationRow(application);
        Map<String, String> survey = Store.get().one("lands", "ID", g(application, "ServeNo712"));
        Map<String, String> khata = survey == null ? null : Store.get().one("lands", "ID", g(survey, "ParentLandID"));
        row.putAll(Store.row("ActivityImagePath", g(activity(application), "ActivityImagePath"),
                "BalanceFundSource", name("fund_sources", g(application, "BalanceFundSource")),
                "PastBenefitHistory", g(application, "PastBenefitHistory"), "Hectare8A", g(khata, "SURVEYNo8A"),
                "SURVEYNo712", g(survey, "SurveyNo712"), "Hectare712", g(survey, "Hectare712"), "Are712", g(survey, "Are712"),
                "LANDVILLAGE", html(name("villages", g(khata, "VillageID")) + ", " + name("talukas", g(khata, "TalukaID"))
                        + ", " + name("districts", g(khata, "City_ID")))));
        return Reply.json(Json.array(List.of(row)));
    }

    /** approval_log rows of an application (ApplicationID) or a payment request (WorkReportID). */
    private static Reply approvalLog(String column, String id) {
        List<Map<String, String>> rows = new ArrayList<>();
        if (!id.isEmpty()) {
            for (Map<String, String> entry : Store.get().where("approval_log", column, id)) {
                rows.add(Store.row("Date", g(entry, "Date"), "UpdatedBy", g(entry, "UpdatedBy"), "Hierarchy", g(entry, "Level"),
                        "Stage", g(entry, "Stage"), "Status", g(entry, "Status"), "Remark", g(entry, "Remark"),
                        "Reason", g(entry, "Reason")));
            }
        }
        return Reply.json(Json.array(rows));
    }

    /** An open application at the given stage, or null. */
    private static Map<String, String> atStage(Map<String, String> form, String stageId) {
        Map<String, String> application = application(v(form, "ApplicationID"));
        return application == null || closed(application) || !stageId.equals(application.get("ApprovalStageID")) ? null : application;
    }

    /** Desk 1: Approved (5) links the VCRMC meeting and moves the application to desk 2; any other status stays. */
    private static Reply updateDesk1(Map<String, String> form) {
        Map<String, String> application = atStage(form, STAGE_DESK1);
        String statusId = v(form, "ApplicationStatusID");
        String status = name("application_statuses", statusId);
        if (application == null) {
            return error("The application is not pending at " + name("approval_stages", STAGE_DESK1));
        }
        if (status.isEmpty()) {
            return error("Select the application status");
        }
        Map<String, String> meeting = Store.get().one("meetings", "ID", v(form, "ApplicationMeetingID"));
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
        log(application.get("ID"), application.get("RegistrationID"), "", v(form, "UserId"), name("approval_stages", STAGE_DESK1),
                statusId, status, v(form, "LogDetails"), v(form, "ReasonID"));
        return ok("Application updated: " + status);
    }

    /** Applications at desk 1 not yet put before a VCRMC meeting. */
    private static Reply pendingMeeting(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> application : Store.get().where("applications", "ApprovalStageID", STAGE_DESK1, "ApplicationMeetingID", "")) {
            if (!closed(application) && filtered(application, form, g(application, "ApplicationStatusID"))) {
                Map<String, String> row = applicationRow(application);
                Map<String, String> village = Store.get().one("villages", "KeyID",
                        g(registration(g(application, "RegistrationID")), "Address1VillageID"));
                rows.add(Store.row("Date", row.get("Date"), "RegisterName", row.get("RegisterName"), "Activity", row.get("Activity"),
                        "ActivityCode", row.get("ActivityCode"), "Status", row.get("APPStatus"), "GPCode", g(village, "GPCode"),
                        "ApplicationID", row.get("ApplicationID")));
            }
        }
        return Reply.json(Json.array(page(rows, form, "PageNo", 25)));
    }

    /** A VCRMC meeting of one GP for the chosen applications (ids joined by "/"). */
    private static Reply saveMeeting(Map<String, String> form) {
        Map<String, String> village = Store.get().one("villages", "KeyID", v(form, "GPCode"));
        if (village == null || g(village, "GPCode").isEmpty()) {
            return error("Select the VCRMC GP code");
        }
        if (date(v(form, "MeetingDate")) == null) {
            return error("Enter the meeting date");
        }
        List<Map<String, String>> chosen = new ArrayList<>();
        for (String id : v(form, "ApplicationID").split("/")) {
            Map<String, String> application = application(id.trim());
            if (application == null || closed(application) || !STAGE_DESK1.equals(application.get("ApprovalStageID"))) {
                return error("Application " + id + " is not pending for a VCRMC meeting");
            }
            if (!village.get("KeyID").equals(g(registration(application.get("RegistrationID")), "Address1VillageID"))) {
                return error("Application " + id + " does not belong to " + village.get("GPCode"));
            }
            chosen.add(application);
        }
        Map<String, String> meeting = Store.get().add("meetings", Store.row("GPCode", village.get("GPCode"),
                "MeetingDate", v(form, "MeetingDate"), "VCRMCGPCode", v(form, "VCRMCGPCode"), "UserID", v(form, "UserID"),
                "ApplicationID", v(form, "ApplicationID"), "FileMinuteOfmeeting", "", "FilePhotographsVCRMC", ""));
        for (Map<String, String> application : chosen) {
            application.put("ApplicationMeetingID", meeting.get("ID"));
        }
        return ok("VCRMC meeting date saved for " + chosen.size() + " application(s)");
    }

    private static Reply meetings(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> meeting : Store.get().where("meetings")) {
            rows.add(Store.row("ApplicationMeetingID", meeting.get("ID"), "MeetingnDate", g(meeting, "MeetingDate"),
                    "VCRMCGPCode", g(meeting, "GPCode"), "FileMinuteOfmeeting", g(meeting, "FileMinuteOfmeeting"),
                    "ListOfbeneficiary", "/APPData/VCRMCBeneficiaryList.aspx?ApplicationMeetingID=" + meeting.get("ID"),
                    "FilePhotographsVCRMC", g(meeting, "FilePhotographsVCRMC")));
        }
        return Reply.json(Json.array(page(rows, form, "PageNo", 25)));
    }

    private static Reply saveMinutes(Map<String, String> form) {
        Map<String, String> meeting = Store.get().one("meetings", "ID", v(form, "ApplicationMeetingID"));
        if (meeting == null) {
            return error("Meeting not found");
        }
        if (v(form, "FileMinuteOfmeeting").isEmpty() || v(form, "FilePhotographsVCRMC").isEmpty()) {
            return error("Upload the minutes and the photographs of the meeting");
        }
        meeting.put("FileMinuteOfmeeting", file(form, "FileMinuteOfmeeting", ""));
        meeting.put("FilePhotographsVCRMC", file(form, "FilePhotographsVCRMC", ""));
        return ok("Minutes of meeting uploaded", "MinuteofMeetingCont", meeting.get("FileMinuteOfmeeting"),
                "PhotographsVCRMCCont", meeting.get("FilePhotographsVCRMC"));
    }

    /** The page of a meeting's applications (the meeting's ApplicationID list, and those linked at desk 1). */
    private static Reply beneficiaryList(Map<String, String> form) {
        Map<String, String> meeting = Store.get().one("meetings", "ID", v(form, "ApplicationMeetingID"));
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>List of beneficiaries</title></head><body>");
        if (meeting == null) {
            return Reply.text(page.append("<p>Meeting not found</p></body></html>").toString(), "text/html; charset=utf-8");
        }
        page.append("<h3>VCRMC meeting ").append(html(g(meeting, "GPCode"))).append(", ").append(html(g(meeting, "MeetingDate")))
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
        Map<String, String> application = application(v(form, "ApplicationID"));
        String title = name("image_titles", v(form, "ImageTitleID"));
        if (application == null || closed(application)) {
            return error("Application not found");
        }
        if (title.isEmpty()) {
            return error("Select the image title");
        }
        if (v(form, "CoordinateImage").isEmpty() || v(form, "LatitudeMap").isEmpty() || v(form, "LongitudeMap").isEmpty()) {
            return error("The photo or document and its location are required");
        }
        Store.get().add("geotags", Store.row("ApplicationID", application.get("ID"), "UserID", v(form, "UserID"),
                "ImageTitleID", v(form, "ImageTitleID"), "ImageTitleName", title, "LatitudeMap", v(form, "LatitudeMap"),
                "LongitudeMap", v(form, "LongitudeMap"), "CoordinateAddress", v(form, "CoordinateAddress"),
                "CoordinateImage", file(form, "CoordinateImage", ""), "Remarks", v(form, "Remark"), "Date", today()));
        return ok("Geotag saved");
    }

    private static Reply geotags(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> geotag : Store.get().where("geotags", "ApplicationID", v(form, "ApplicationID"))) {
            rows.add(Store.row("ImageTitleName", g(geotag, "ImageTitleName"), "CoordinateAddress", g(geotag, "CoordinateAddress"),
                    "Remarks", g(geotag, "Remarks"), "CoordinateImage", g(geotag, "CoordinateImage"),
                    "LatitudeMap", g(geotag, "LatitudeMap"), "LongitudeMap", g(geotag, "LongitudeMap")));
        }
        return Reply.json(Json.array(rows));
    }

    /** Desk 2: Approved (5) needs geotags and every mandatory feasibility item, then issues the pre-sanction letter. */
    private static Reply updateDesk2(Map<String, String> form) {
        Map<String, String> application = atStage(form, STAGE_DESK2);
        String statusId = v(form, "ApplicationStatusID");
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
            List<String> ticked = List.of(v(form, "FeasibilityID").split("/"));
            for (Map<String, String> item : Store.get().where("feasibility")) {
                if (g(item, "Value").contains("Mandatory") && !ticked.contains(item.get("KeyID"))) {
                    return error("Tick every mandatory feasibility item");
                }
            }
            application.put("ApprovalStageID", STAGE_LETTER);
            application.put("PreSanctionLetter", "/APPData/PreSanctionLetter.aspx?ApplicationID=" + id);
        }
        application.put("ApplicationStatusID", statusId);
        application.put("FeasibilityID", v(form, "FeasibilityID"));
        log(id, application.get("RegistrationID"), "", v(form, "UpdateByRegID"), name("approval_stages", STAGE_DESK2),
                statusId, status, v(form, "LogDetails"), v(form, "ReasonID"));
        return ok("Application updated: " + status);
    }

    /** Desk 2 "Back To Stage": the application goes back to the chosen earlier stage (BackToStageID), assigned to the chosen official. */
    private static Reply backToStage(Map<String, String> form) {
        Map<String, String> application = atStage(form, STAGE_DESK2);
        Map<String, String> assignee = Store.get().one("users", "UserId", v(form, "AssignTo"));
        String stageId = v(form, "BackToStageID");
        if (application == null) {
            return error("The application is not pending at " + name("approval_stages", STAGE_DESK2));
        }
        if (name("approval_stages", stageId).isEmpty() || number(stageId, 0) >= number(STAGE_DESK2, 0)) {
            return error("Select the stage to send the application back to");
        }
        if (assignee == null || !g(assignee, "BeneficiaryTypesID").isEmpty()) {
            return error("Select the official to assign to");
        }
        application.put("ApprovalStageID", stageId);
        application.put("ApplicationStatusID", "1");
        application.put("AssignTo", assignee.get("UserId"));
        application.put("FeasibilityID", v(form, "FeasibilityID"));
        log(application.get("ID"), application.get("RegistrationID"), "", v(form, "UpdateByRegID"),
                name("approval_stages", STAGE_DESK2), v(form, "ApplicationStatusID"),
                "Back To " + name("approval_stages", stageId), v(form, "LogDetails"), v(form, "ReasonID"));
        return ok("Application sent back to " + name("approval_stages", stageId));
    }

    private static Reply preSanctionLetter(Map<String, String> form) {
        Map<String, String> application = application(v(form, "ApplicationID"));
        StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>Pre-sanction letter</title></head><body>");
        if (application == null || number(g(application, "ApprovalStageID"), 0) < number(STAGE_LETTER, 0)) {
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
        return g(request, "Status").equals("Submitted") && g(request, "FinalAmtApproved").isEmpty();
    }

    /** The desk 4 status of a request; one sent back and submitted again is Pending. */
    private static String requestStatus(Map<String, String> request) {
        String statusId = g(request, "ApplicationStatusID");
        return statusId.isEmpty() || statusId.equals(BACK_TO_BENEFICIARY) ? "1" : statusId;
    }

    /** Metres between the first desk-2 geotag and the latest inspection report of a request, "" when either is missing. */
    private static String distance(Map<String, String> request) {
        List<Map<String, String>> geotags = Store.get().where("geotags", "ApplicationID", g(request, "ApplicationID"));
        List<Map<String, String>> reports = Store.get().where("inspection_documents", "WorkReportID", g(request, "ID"));
        if (geotags.isEmpty() || reports.isEmpty()) {
            return "";
        }
        Map<String, String> from = geotags.get(0);
        Map<String, String> to = reports.get(reports.size() - 1);
        double lat1 = Math.toRadians(coordinate(g(from, "LatitudeMap")));
        double lat2 = Math.toRadians(coordinate(g(to, "LatitudeMap")));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(coordinate(g(to, "LongitudeMap")) - coordinate(g(from, "LongitudeMap")));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return String.format(Locale.ENGLISH, "%.0f m", 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    private static double coordinate(String text) {
        return text.matches("-?\\d+(\\.\\d+)?") ? Double.parseDouble(text) : 0;
    }

    private static Reply desk4(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> request : Store.get().where("payment_requests")) {
            Map<String, String> application = application(g(request, "ApplicationID"));
            if (application == null || closed(application) || !atDesk4(request) || !filtered(application, form, requestStatus(request))) {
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
                    "RequestNumber", g(request, "RequestNumber"), "RequestDate", g(request, "RequestDate"),
                    "RequestAmount", g(request, "TotalAmtByBen"), "InspectorAmount", g(request, "InspectorAmount"),
                    "WorkReportID", request.get("ID"), "ApprovalStages", g(request, "ApprovalStage"),
                    "CoordinatesDifference", distance(request),
                    "InsPectionDoc", reports.isEmpty() ? "" : g(reports.get(reports.size() - 1), "DocumentUploaded"),
                    "AadharlinkStatus", row.get("AadharlinkStatus")));
        }
        return Reply.json(Json.array(page(rows, form, "PageNumber", 25)));
    }

    private static Reply inspectionDocuments(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> report : Store.get().where("inspection_documents", "WorkReportID", v(form, "WorkReportID"))) {
            rows.add(Store.row("WorkCompletionID", report.get("ID"), "DocTypes", g(report, "DocTypes"),
                    "DocLevels", g(report, "DocLevels"), "DocumentDetails", g(report, "DocumentDetails"),
                    "CompletionDate", g(report, "CompletionDate"), "DocumentUploaded", g(report, "DocumentUploaded"),
                    "LatitudeMap", g(report, "LatitudeMap"), "LongitudeMap", g(report, "LongitudeMap")));
        }
        return Reply.json(Json.array(rows));
    }

    /** The payment request of a form (WorkReportID, or UWorkReportID), if desk 4 has not decided it. */
    private static Map<String, String> openRequest(Map<String, String> form, String key) {
        Map<String, String> request = Store.get().one("payment_requests", "ID", v(form, key));
        return request == null || !g(request, "FinalAmtApproved").isEmpty() ? null : request;
    }

    /** An inspection report (photo or document with its location) on a payment request. */
    private static Reply saveInspection(Map<String, String> form) {
        Map<String, String> request = openRequest(form, "UWorkReportID");
        String level = name("inspection_levels", v(form, "DocLevels"));
        if (request == null) {
            return error("Payment request not found");
        }
        if (level.isEmpty()) {
            return error("Select the inspection level");
        }
        if (v(form, "InspectionImage").isEmpty()) {
            return error("Upload the photo or document");
        }
        String type = v(form, "DocTypes").matches("\\d+") ? name("image_titles", v(form, "DocTypes")) : v(form, "DocTypes");
        Map<String, String> report = Store.get().add("inspection_documents", Store.row("WorkReportID", request.get("ID"),
                "ApplicationID", g(request, "ApplicationID"), "RequestNo", g(request, "RequestNumber"),
                "UpdateByRegID", v(form, "UpdateByRegID"), "CompletionDate", today(), "DocTypes", type,
                "DocLevelID", v(form, "DocLevels"), "DocLevels", level, "DocumentDetails", v(form, "DocumentDetails"),
                "DocumentUploaded", file(form, "InspectionImage", ""), "LatitudeMap", v(form, "LatitudeMap"),
                "LongitudeMap", v(form, "LongitudeMap")));
        return ok("Inspection report saved", "WorkCompletionID", report.get("ID"), "DocumentUploaded", report.get("DocumentUploaded"));
    }

    private static Reply saveInspectionAmount(Map<String, String> form) {
        Map<String, String> request = openRequest(form, "WorkReportID");
        if (request == null) {
            return error("Payment request not found");
        }
        if (!v(form, "ExpenditureAmount").matches("\\d+(\\.\\d+)?")) {
            return error("Enter the amount");
        }
        request.put("InspectorAmount", v(form, "ExpenditureAmount"));
        return ok("Inspection amount saved");
    }

    /**
     * Desk 4 on a payment request: Approved (5) fixes the approved amount and moves the application to
     * the payment stage; Rejected (2) closes the request; Back To Beneficiary (4, or the screen's 20)
     * returns it to the beneficiary as a draft; Pending and Hold keep it at the desk.
     */
    private static Reply updateDesk4(Map<String, String> form) {
        Map<String, String> request = openRequest(form, "WorkReportID");
        String statusId = v(form, "ApplicationStatusID").equals("20") ? BACK_TO_BENEFICIARY : v(form, "ApplicationStatusID");
        String status = name("application_statuses", statusId);
        Map<String, String> application = request == null ? null : application(g(request, "ApplicationID"));
        if (request == null || application == null || !atDesk4(request)
                || (!v(form, "ApplicationID").isEmpty() && !v(form, "ApplicationID").equals(application.get("ID")))) {
            return error("The payment request is not pending at " + name("approval_stages", "6"));
        }
        if (status.isEmpty()) {
            return error("Select the application status");
        }
        String amount = v(form, "TotalAmtByVCRMC");
        if (statusId.equals(APPROVED)) {
            if (Store.get().where("inspection_documents", "WorkReportID", request.get("ID")).isEmpty()) {
                return error("Inspection report Required");
            }
            amount = amount.isEmpty() ? g(request, "InspectorAmount") : amount;
            amount = amount.isEmpty() ? g(request, "TotalAmtByBen") : amount;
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
        log(application.get("ID"), application.get("RegistrationID"), request.get("ID"), v(form, "UpdateByRegID"),
                name("approval_stages", "6"), statusId, status, v(form, "LogDetails"), v(form, "ReasonID"));
        return ok("Payment request updated: " + status);
    }

    // ---- willingness to work ----

    /** Applications with a pre-sanction letter whose beneficiary has not yet told whether he will start the work. */
    private static Reply willingnessList(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> application : Store.get().where("applications", "ApprovalStageID", STAGE_LETTER)) {
            Map<String, String> registration = registration(g(application, "RegistrationID"));
            if (closed(application) || !Store.get().where("willingness", "ApplicationID", application.get("ID")).isEmpty()
                    || !same(v(form, "VillageID"), g(registration, "Address1VillageID"))
                    || !between(g(application, "Date"), v(form, "FromDate"), v(form, "ToDate"))
                    || !g(registration, "Name").toLowerCase(Locale.ENGLISH).contains(v(form, "RegisterName").toLowerCase(Locale.ENGLISH))) {
                continue;
            }
            rows.add(Store.row("ApplicationID", application.get("ID"), "MobileNumber", g(registration, "MobileNumber"),
                    "FullName", g(registration, "Name"), "ActivityName", g(activity(application), "ActivityName"),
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
        Map<String, String> application = application(v(form, "ApplicationID"));
        String interested = v(form, "IsInterested").toUpperCase(Locale.ENGLISH);
        if (application == null || closed(application)) {
            return willingnessReply("Application not found");
        }
        if (!interested.equals("YES") && !interested.equals("NO")) {
            return willingnessReply("Select whether the beneficiary is interested");
        }
        if (interested.equals("YES") ? !v(form, "ExpectedStartWeek").matches("[1-4]") : v(form, "ReasonofNotInterested").isEmpty()) {
            return willingnessReply(interested.equals("YES") ? "Select the week the work starts" : "Enter the reason");
        }
        if (v(form, "SelfiImageString").isEmpty() || v(form, "LatitudeMap").isEmpty() || v(form, "LongitudeMap").isEmpty()) {
            return willingnessReply("The photo and the location are required");
        }
        Store.get().add("willingness", Store.row("ApplicationID", application.get("ID"), "UserID", v(form, "UserID"),
                "IsInterested", interested, "ExpectedStartWeek", v(form, "ExpectedStartWeek"),
                "ReasonofNotInterested", v(form, "ReasonofNotInterested"), "SelfiImage", file(form, "SelfiImageString", ""),
                "LatitudeMap", v(form, "LatitudeMap"), "LongitudeMap", v(form, "LongitudeMap"), "Date", today()));
        return willingnessReply("Saved Sucessfully");
    }
}
