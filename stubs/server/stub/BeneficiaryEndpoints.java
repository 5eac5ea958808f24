// Part of the stand-in back end for tests and runs.
package stub;

import static stub.CommonEndpoints.error;
import static stub.CommonEndpoints.file;
import static stub.CommonEndpoints.keyed;
import static stub.CommonEndpoints.name;
import static stub.CommonEndpoints.ok;
import static stub.CommonEndpoints.today;
import static stub.CommonEndpoints.param;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** What the beneficiary screens call: registration of every type, land, home, scheme application, payments. */
final class BeneficiaryEndpoints {
    private BeneficiaryEndpoints() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("SendAadharOTP", keyed(BeneficiaryEndpoints::sendAadharOtp));
        routes.put("VerifyAadharOTP", keyed(BeneficiaryEndpoints::verifyAadharOtp));
        routes.put("SaveRegistrationDetails", keyed(BeneficiaryEndpoints::saveRegistrationDetails));
        routes.put("SaveBasicDetails", keyed(BeneficiaryEndpoints::saveBasicDetails));
        routes.put("SaveLandStatus", keyed(BeneficiaryEndpoints::saveLandStatus));
        routes.put("Save8ADetail", keyed(BeneficiaryEndpoints::save8A));
        routes.put("Save712Detail", keyed(BeneficiaryEndpoints::save712));
        routes.put("Get8A", keyed(f -> lands(param(f, "RegistrationID"), "", "SURVEYNo8A")));
        routes.put("Get712SurveyNumber", keyed(f -> lands(param(f, "RegistrationID"), param(f, "ParentLandID"), "SurveyNo712")));
        routes.put("GetLandDetails", keyed(BeneficiaryEndpoints::landDetails));
        routes.put("RemoveLandDetails", keyed(BeneficiaryEndpoints::removeLand));
        routes.put("SaveDeclretion", keyed(f -> declare(param(f, "RegistrationID"))));
        routes.put("OtherRegistrationDetails", keyed(BeneficiaryEndpoints::otherRegistrationDetails));
        routes.put("OtherRegisteredAddress", keyed(BeneficiaryEndpoints::otherRegisteredAddress));
        routes.put("OtherCorrespondenceAddress", keyed(BeneficiaryEndpoints::otherCorrespondenceAddress));
        routes.put("OtherDeclaration", keyed(f -> declare(param(f, "PoRegistrationID"))));
        routes.put("SaveOtherPassword", keyed(BeneficiaryEndpoints::saveOtherPassword));
        routes.put("CommunityRegistrationDetails", keyed(BeneficiaryEndpoints::communityRegistrationDetails));
        routes.put("CommunityRegisteredAddress", keyed(BeneficiaryEndpoints::communityRegisteredAddress));
        routes.put("CommunityVCRMCBankDetails", keyed(BeneficiaryEndpoints::communityBankDetails));
        routes.put("ChangePassword", keyed(BeneficiaryEndpoints::changePassword));
        routes.put("GetDataDashboard", keyed(f -> Reply.json(Json.array(applications(param(f, "RegistrationID"), false)))));
        routes.put("GetClosedApplication", keyed(f -> Reply.json(Json.array(applications(param(f, "RegistrationID"), true)))));
        routes.put("GetPaymentRequestDetails", keyed(BeneficiaryEndpoints::paymentRequests));
        routes.put("GetPendingReasons", keyed(BeneficiaryEndpoints::pendingReasons));
        routes.put("SendForReVerification", keyed(BeneficiaryEndpoints::sendForReVerification));
        routes.put("GetActivityWithPagingByGroupID", keyed(BeneficiaryEndpoints::activityPage));
        routes.put("GetActivityMrWithPagingByGroupID", routes.get("GetActivityWithPagingByGroupID"));
        routes.put("GetActivityWiseSubsidy", keyed(BeneficiaryEndpoints::subsidies));
        routes.put("GetActivityWiseRequirementEDF", keyed(BeneficiaryEndpoints::requirements));
        routes.put("SubmitApplication", keyed(BeneficiaryEndpoints::submitApplication));
        routes.put("/app/APPData/ApplicationPrint.aspx", BeneficiaryEndpoints::applicationPrint);
        routes.put("GetWorkComlpetionUpdatedData", keyed(BeneficiaryEndpoints::workDocuments));
        routes.put("WorkCompletionUpdation", keyed(BeneficiaryEndpoints::workCompletionUpdation));
        routes.put("SaveSubsidyAmount", keyed(BeneficiaryEndpoints::saveSubsidyAmount));
        routes.put("RemoveCompletedWork", keyed(BeneficiaryEndpoints::removeCompletedWork));
        for (String path : new String[]{"GetActivityGroup", "GetActivityMrWithPagingByGroupID"}) {
            routes.put(path, marathi(routes.get(path), path.contains("Mr")));
        }
    }

    /** Answers in Marathi (the names of the "marathi" table) to Lang mr-IN, and always on a ...Mr route. */
    private static Endpoint marathi(Endpoint english, boolean always) {
        return form -> {
            Reply reply = english.handle(form);
            if (!always && !param(form, "Lang").startsWith("mr")) {
                return reply;
            }
            String body = new String(reply.body, StandardCharsets.UTF_8);
            for (Map<String, String> translation : Store.get().rows("marathi")) {
                body = body.replace("\"" + translation.get("English") + "\"", "\"" + translation.get("Marathi") + "\"");
            }
            return Reply.json(body);
        };
    }

    private static Map<String, String> registration(String registrationId) {
        return registrationId.isEmpty() ? null : Store.get().one("registrations", "RegistrationID", registrationId);
    }

    /** Copies form fields into a row: pairs of (column, form field). */
    private static void copy(Map<String, String> form, Map<String, String> row, String... columnFieldPairs) {
        for (int i = 0; i + 1 < columnFieldPairs.length; i += 2) {
            row.put(columnFieldPairs[i], param(form, columnFieldPairs[i + 1]));
        }
    }

    /** A new registration row of a type, with every profile column present. */
    private static Map<String, String> newRegistration(String typeId, String registrationNo) {
        Map<String, String> row = new LinkedHashMap<>();
        for (String key : CommonEndpoints.PROFILE_KEYS) {
            row.put(key, "");
        }
        String id = Store.get().nextId("registrations");
        row.put("ID", id);
        row.put("RegistrationID", id);
        row.put("BeneficiaryTypesID", typeId);
        row.put("RegistrationNo", registrationNo.isEmpty() ? "FR" + id : registrationNo);
        row.put("RegistrationDate", today());
        row.put("ApprovalStatus", "Pending");
        row.put("Declaration", "NO");
        return Store.get().add("registrations", row);
    }

    private static Reply sendAadharOtp(Map<String, String> form) {
        if (!param(form, "AadharNo").matches("\\d{12}")) {
            return error("Enter a valid 12 digit Aadhaar number");
        }
        CommonEndpoints.keepOtp(param(form, "AadharNo"), "aadhaar");
        return ok("OTP sent to the mobile number linked with Aadhaar");
    }

    private static Reply verifyAadharOtp(Map<String, String> form) {
        Map<String, String> otp = Store.get().one("otps", "UserName", param(form, "AadharNo"), "Purpose", "aadhaar");
        if (otp == null || param(form, "OTP").isEmpty() || !param(form, "OTP").equals(otp.get("OTP"))) {
            return error("Invalid OTP");
        }
        otp.put("Verified", "YES");
        return ok("Aadhaar verified");
    }

    private static Reply saveRegistrationDetails(Map<String, String> form) {
        String aadhaar = param(form, "AadharNo");
        Map<String, String> other = Store.get().one("registrations", "BeneficiaryTypesID", "1", "AadharNo", aadhaar);
        Map<String, String> row = registration(param(form, "RegistrationID"));
        if (!aadhaar.matches("\\d{12}")) {
            return error("Enter a valid 12 digit Aadhaar number");
        }
        if (other != null && other != row) {
            return error("This Aadhaar number is already registered");
        }
        if (row == null) {
            row = newRegistration("1", "");
            Store.get().add("users", Store.row("UserName", aadhaar, "Password", "", "Desig_ID", "", "Designation", "Farmer",
                    "BeneficiaryTypesID", "1", "RegistrationID", row.get("RegistrationID"), "AuthTokenID", ""));
        }
        Map<String, String> user = Store.get().one("users", "RegistrationID", row.get("RegistrationID"));
        String name = param(form, "Name").isEmpty() ? param(form, "FullName") : param(form, "Name");
        String email = param(form, "EmailId").isEmpty() ? param(form, "EmailID") : param(form, "EmailId");
        Map<String, String> otp = Store.get().one("otps", "UserName", aadhaar, "Verified", "YES");
        row.put("Name", name);
        row.put("AadharNo", aadhaar);
        copy(form, row, "DOB", "DOB", "Gender", "Gender", "LandStatus", "LandStatus", "MobileNumber", "MobileNumber");
        row.put("EmailId", email);
        row.put("LinkStatus", otp == null ? "Not Linked" : "Linked");
        row.put("RelatedToBeneficiaryCriteria", param(form, "RelatedToBeneficiaryCriteria").isEmpty() ? "NA" : param(form, "RelatedToBeneficiaryCriteria"));
        row.put("LandLessCertificate", file(form, "FileLandLessCertificate", row.get("LandLessCertificate")));
        row.put("BeneficiaryCriteriaCertificate", file(form, "BENEFICIARYCriteriaCertificates", row.get("BeneficiaryCriteriaCertificate")));
        row.put("ProfilImage", file(form, "ProfilImage", row.get("ProfilImage")));
        user.put("UserName", aadhaar);
        user.put("UserId", user.get("ID"));
        user.put("Name", name);
        user.put("MobileNumber", row.get("MobileNumber"));
        return ok("Registration details saved", "RegistrationID", row.get("RegistrationID"));
    }

    private static Reply saveBasicDetails(Map<String, String> form) {
        Map<String, String> row = registration(param(form, "RegistrationID"));
        if (row == null) {
            return error("Registration not found");
        }
        copy(form, row, "PanNumber", "PanNumber", "EmailId", "EmailID", "LandLineNumber", "LandLineNumber",
                "MobileNumber2", "MobileNumber2", "MobileNumber", "MobileNumber", "Address1VillageID", "Address1VillageID",
                "Address1PinCode", "Address1PinCode", "Address1HouseNo", "Address1HouseNo",
                "Address1StreetName", "Address1StreetName", "Address1City_ID", "Address1City_ID",
                "Address1TalukaID", "Address1TalukaID", "Address1Post_ID", "Address1Post_ID",
                "HANDICAP", "PhysicallyHandicap", "DISABILITYPer", "DISABILITYPer", "CATEGORY", "CATEGORY");
        Map<String, String> village = Store.get().one("villages", "KeyID", row.get("Address1VillageID"));
        row.put("CLUSTERCODE", village == null ? "" : village.get("ClusterCode"));
        row.put("FileHANDICAPCERITIFICATE", row.get("HANDICAP").equals("YES")
                ? file(form, "FileHANDICAPCERITIFICATE", row.get("FileHANDICAPCERITIFICATE")) : "");
        row.put("FileCATEGORYCERITIFICATE", row.get("CATEGORY").equals("5")
                ? "" : file(form, "FileCATEGORYCERITIFICATE", row.get("FileCATEGORYCERITIFICATE")));
        return ok("Basic details saved");
    }

    private static Reply saveLandStatus(Map<String, String> form) {
        Map<String, String> row = registration(param(form, "RegistrationID"));
        if (row == null) {
            return error("Registration not found");
        }
        row.put("LandStatus", param(form, "LandStatus"));
        row.put("LandLessCertificate", row.get("LandStatus").equals("NO")
                ? file(form, "FileLandLessCertificate", row.get("LandLessCertificate")) : "");
        row.put("RelatedToBeneficiaryCriteria", param(form, "RelatedToBeneficiaryCriteria").isEmpty() ? "NA" : param(form, "RelatedToBeneficiaryCriteria"));
        row.put("BeneficiaryCriteriaCertificate", row.get("RelatedToBeneficiaryCriteria").equals("NA")
                ? "" : file(form, "BENEFICIARYCriteriaCertificates", row.get("BeneficiaryCriteriaCertificate")));
        return ok("Land status saved");
    }

    private static Reply save8A(Map<String, String> form) {
        Map<String, String> row = registration(param(form, "RegistrationID"));
        if (row == null) {
            return error("Registration not found");
        }
        Store.get().add("lands", Store.row("RegistrationID", row.get("RegistrationID"), "ParentLandID", "",
                "City_ID", param(form, "LANDDISTRICT"), "TalukaID", param(form, "LANDTALUKA"), "VillageID", param(form, "LANDVILLAGE"),
                "SURVEYNo8A", param(form, "SURVEYNo8A"), "Hectare8A", param(form, "Hectare8A"), "Are8A", param(form, "Are8A"),
                "FileFORM8A", file(form, "FileFORM8A", ""), "UpDateLink", ""));
        row.put("LandStatus", "YES");
        return ok("8A details saved");
    }

    private static Reply save712(Map<String, String> form) {
        Map<String, String> parent = Store.get().one("lands", "ID", param(form, "SURVEYNo8A"),
                "RegistrationID", param(form, "RegistrationID"), "ParentLandID", "");
        if (parent == null) {
            return error("Select the 8A entry first");
        }
        Store.get().add("lands", Store.row("RegistrationID", parent.get("RegistrationID"), "ParentLandID", parent.get("ID"),
                "SurveyNo712", param(form, "SurveyNo712"), "Hectare712", param(form, "Hectare712"), "Are712", param(form, "Are712"),
                "File712", file(form, "File712", ""), "UpDateLink", ""));
        return ok("7/12 details saved");
    }

    private static Reply lands(String registrationId, String parentId, String column) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> land : Store.get().where("lands", "RegistrationID", registrationId, "ParentLandID", parentId)) {
            rows.add(Store.row("KeyID", land.get("ID"), "Value", land.get(column)));
        }
        return Reply.json(Json.array(rows));
    }

    private static Reply landDetails(Map<String, String> form) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> land : Store.get().where("lands", "RegistrationID", param(form, "RegistrationID"), "ParentLandID", "")) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("LandID", land.get("ID"));
            row.put("SURVEYNo8A", land.get("SURVEYNo8A"));
            row.put("Hectare8A", land.get("Hectare8A"));
            row.put("Are8A", land.get("Are8A"));
            row.put("LANDDISTRICT", name("districts", land.get("City_ID")));
            row.put("LANDTALUKA", name("talukas", land.get("TalukaID")));
            row.put("LANDVILLAGE", name("villages", land.get("VillageID")));
            row.put("City_ID", land.get("City_ID"));
            row.put("TalukaID", land.get("TalukaID"));
            row.put("VillageID", land.get("VillageID"));
            row.put("FileFORM8A", land.get("FileFORM8A"));
            row.put("UpDateLink", land.get("UpDateLink"));
            List<Map<String, String>> children = new ArrayList<>();
            for (Map<String, String> child : Store.get().where("lands", "ParentLandID", land.get("ID"))) {
                children.add(Store.row("LandID", child.get("ID"), "SurveyNo712", child.get("SurveyNo712"),
                        "Hectare712", child.get("Hectare712"), "Are712", child.get("Are712"),
                        "File712", child.get("File712"), "UpDateLink", child.get("UpDateLink")));
            }
            row.put("cls712", children);
            rows.add(row);
        }
        return Reply.json(Json.array(rows));
    }

    private static Reply removeLand(Map<String, String> form) {
        Map<String, String> row = registration(param(form, "RegistrationID"));
        Map<String, String> land = Store.get().one("lands", "ID", param(form, "LandID"), "RegistrationID", param(form, "RegistrationID"));
        if (row == null || land == null) {
            return error("Land record not found");
        }
        List<Map<String, String>> lands = Store.get().rows("lands");
        synchronized (Store.get()) {
            lands.removeIf(l -> l == land || land.get("ID").equals(l.get("ParentLandID")));
        }
        boolean any = !Store.get().where("lands", "RegistrationID", row.get("RegistrationID"), "ParentLandID", "").isEmpty();
        row.put("LandStatus", any ? "YES" : "NO");
        return ok("Land record removed", "LandStatus", row.get("LandStatus"));
    }

    private static Reply declare(String registrationId) {
        Map<String, String> row = registration(registrationId);
        if (row == null) {
            return error("Registration not found");
        }
        row.put("Declaration", "YES");
        return ok("Registration submitted. Registration number " + row.get("RegistrationNo"));
    }

    private static Reply otherRegistrationDetails(Map<String, String> form) {
        Map<String, String> row = registration(param(form, "PoRegistrationID"));
        Map<String, String> other = Store.get().one("registrations", "RegistrationNo", param(form, "RegistrationNo"));
        if (param(form, "RegistrationNo").isEmpty() || (other != null && other != row)) {
            return error("This registration number is already registered");
        }
        if (row == null) {
            row = newRegistration(param(form, "RegisterAs"), param(form, "RegistrationNo"));
        }
        copy(form, row, "BeneficiaryTypesID", "RegisterAs", "RegisterAs", "RegisterAs", "Name", "Name",
                "RegistrationNo", "RegistrationNo", "PORegistrationDate", "PORegistrationDate",
                "RegistrationUnder", "RegistrationUnder", "RegistrationThrough", "RegistrationThrough",
                "PramoterName", "PramoterName", "PramoterGender", "Gender", "MobileNo", "MobileNo",
                "LandlineNo", "LandlineNo", "Email", "Email", "CeoName", "CeoName", "CeoGender", "CeoGender",
                "CeoMobileNo", "CeoMobileNo", "CeoLandlineNo", "CeoLandlineNo", "CeoEmail", "CeoEmail",
                "AuthorisedPersonName", "AuthorisedPersonName", "Disignation", "Disignation",
                "AuthorizedGender", "AuthorizedGender", "AuthorisedMobileNo", "AuthorisedMobileNo",
                "AuthorisedEmailId", "AuthorisedEmailId");
        row.put("RegistrationCertificate", file(form, "RegistrationCertificate", row.get("RegistrationCertificate")));
        row.put("ProofAuthorisation", file(form, "ProofAuthorisation", row.get("ProofAuthorisation")));
        if (row.get("MobileNumber").isEmpty()) {
            row.put("MobileNumber", row.get("AuthorisedMobileNo"));
        }
        Map<String, String> user = Store.get().one("users", "RegistrationID", row.get("RegistrationID"));
        if (user != null) {
            user.put("Name", row.get("Name"));
        }
        return ok("Registration details saved", "RegistrationID", row.get("RegistrationID"));
    }

    private static Reply otherRegisteredAddress(Map<String, String> form) {
        Map<String, String> row = registration(param(form, "PoRegistrationID"));
        if (row == null) {
            return error("Registration not found");
        }
        copy(form, row, "Address1HouseNo", "OfficeNo", "Address1StreetName", "StreetNo", "Address1City_ID", "District",
                "Address1TalukaID", "Taluka", "Address1Post_ID", "Post", "Address1PinCode", "PinCode",
                "Address1VillageID", "Village", "CLUSTERCODE", "CLUSTERCODE", "MobileNumber", "Mobile1",
                "MobileNumber2", "Mobile2", "LandLineNumber", "LandlineNo", "EmailId", "EmailId", "PanNumber", "PanNo");
        return ok("Registered address saved");
    }

    private static Reply otherCorrespondenceAddress(Map<String, String> form) {
        Map<String, String> row = registration(param(form, "PoRegistrationID"));
        if (row == null) {
            return error("Registration not found");
        }
        copy(form, row, "SameAsAddress", "SameAsAddress", "Address2HouseNo", "CorresOfficeNo",
                "Address2StreetName", "CorresStreetNo", "Address2City_ID", "CorresDistrict", "Address2TalukaID", "CorresTaluka",
                "Address2Post_ID", "CorresPost", "Address2PinCode", "CorresPinCode", "Address2VillageID", "CorresVillage",
                "Address2Clusters", "CorresCLUSTERCODE", "Address2Mob1", "CorresMobile1", "Address2Mob2", "CorresMobile2",
                "Address2LandLine", "CorresLandlineNo");
        return ok("Correspondence address saved");
    }

    private static Reply saveOtherPassword(Map<String, String> form) {
        Map<String, String> row = registration(param(form, "RegistrationID"));
        if (row == null) {
            return error("Registration not found");
        }
        if (param(form, "Password").isEmpty() || !param(form, "Password").equals(param(form, "ConfirmPassword"))) {
            return error("Password and confirm password do not match");
        }
        Map<String, String> user = Store.get().one("users", "RegistrationID", row.get("RegistrationID"));
        if (user == null) {
            user = Store.get().add("users", Store.row("Desig_ID", "", "Designation", name("beneficiary_types", row.get("BeneficiaryTypesID")),
                    "RegistrationID", row.get("RegistrationID"), "AuthTokenID", ""));
            user.put("UserId", user.get("ID"));
        }
        user.put("UserName", row.get("RegistrationNo"));
        user.put("Password", param(form, "Password"));
        user.put("Name", row.get("Name"));
        user.put("BeneficiaryTypesID", row.get("BeneficiaryTypesID"));
        user.put("MobileNumber", row.get("MobileNumber"));
        return ok("Password saved. Log in with user name " + row.get("RegistrationNo"));
    }

    private static Reply communityRegistrationDetails(Map<String, String> form) {
        Map<String, String> row = registration(param(form, "ComRegistrationID"));
        if (row == null) {
            return error("Registration not found");
        }
        copy(form, row, "GramPanchayatCode", "GramPanchayatCode", "Name", "AuthorisedPersonName", "Gender", "Gender",
                "GramPanchayatMobile", "AuthorisedMobileNo", "GramPanchayatEmail", "AuthorisedEmailId");
        Map<String, String> user = Store.get().one("users", "RegistrationID", row.get("RegistrationID"));
        if (user != null) {
            user.put("Name", row.get("Name"));
        }
        return ok("Registration details saved");
    }

    private static Reply communityRegisteredAddress(Map<String, String> form) {
        Map<String, String> row = registration(param(form, "ComRegistrationID"));
        if (row == null) {
            return error("Registration not found");
        }
        copy(form, row, "Address1HouseNo", "GramPanchayatAddress", "Address1StreetName", "StreetNo",
                "Address1City_ID", "District", "Address1TalukaID", "Taluka", "Address1Post_ID", "Post",
                "Address1PinCode", "PinCode", "Address1VillageID", "Village", "CLUSTERCODE", "CLUSTERCODE",
                "MobileNumber", "Mobile1", "MobileNumber2", "Mobile2", "LandLineNumber", "LandlineNo", "EmailId", "EmailId");
        return ok("Registered address saved");
    }

    private static Reply communityBankDetails(Map<String, String> form) {
        Map<String, String> row = registration(param(form, "ComRegistrationID"));
        if (row == null) {
            return error("Registration not found");
        }
        if (Store.get().one("bank_branches", "KeyID", param(form, "RBIBankID")) == null) {
            return error("Select the IFSC code");
        }
        copy(form, row, "BankAccoNo", "BankAccoNo", "AccoHolderName", "AccoHolderName", "RBIBankID", "RBIBankID");
        return ok("Bank details saved");
    }

    private static Reply changePassword(Map<String, String> form) {
        Map<String, String> user = Store.get().one("users", "UserName", param(form, "UserName"));
        if (user == null || user.get("Password").isEmpty()) {
            return error("User not found");
        }
        if (form.containsKey("OldPassword") && !param(form, "OldPassword").equals(user.get("Password"))) {
            return error("Current password is wrong");
        }
        if (param(form, "Password").isEmpty()) {
            return error("Enter the new password");
        }
        user.put("Password", param(form, "Password"));
        return ok("Password changed");
    }

    private static boolean closed(Map<String, String> application) {
        return "YES".equals(application.get("Closed")) || "2".equals(application.get("ApplicationStatusID"));
    }

    /** The open (GetDataDashboard) or closed (GetClosedApplication) applications of a registration. */
    private static List<Map<String, Object>> applications(String registrationId, boolean closed) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map<String, String> application : Store.get().where("applications", "RegistrationID", registrationId)) {
            if (closed(application) != closed) {
                continue;
            }
            Map<String, String> activity = Store.get().one("activities", "ActivityID", application.get("ActivityID"));
            String id = application.get("ID");
            Map<String, Object> row = new LinkedHashMap<>();
            row.put(closed ? "ActivityName" : "Activity", activity.get("ActivityName"));
            row.put("Date", application.get("Date"));
            row.put("ApplicationID", id);
            row.put("ActivityCode", activity.get("ActivityCode"));
            row.put(closed ? "ComponentName" : "Component", name("components", activity.get("ComponentID")));
            List<Map<String, String>> log = new ArrayList<>();
            for (Map<String, String> entry : Store.get().where("approval_log", "ApplicationID", id)) {
                log.add(Store.row("PreArvDate", entry.get("Date"), "UpdatedBy", entry.get("UpdatedBy"),
                        "Level", entry.get("Level"), "Stage", entry.get("Stage"), "Status", entry.get("Status"),
                        "PreStage", entry.get("Stage"), "PreStatus", entry.get("Status"),
                        "Remark", entry.get("Remark"), "Reason", entry.get("Reason")));
            }
            if (closed) {
                row.put("AppRep", log);
                List<Map<String, String>> requests = new ArrayList<>();
                for (Map<String, String> request : Store.get().where("payment_requests", "ApplicationID", id)) {
                    requests.add(Store.row("RequestNo", request.get("RequestNumber"), "RequestAmount", request.get("TotalAmtByBen"),
                            "FinalAmtApproved", request.get("FinalAmtApproved"),
                            "ApprovalStagesFarmer", request.get("ApprovalStagesFarmer"), "ApprovalStage", request.get("ApprovalStage")));
                }
                row.put("PayReq", requests);
            } else {
                row.put("ApprovalStageID", application.get("ApprovalStageID"));
                row.put("Status", name("approval_stages", application.get("ApprovalStageID"))
                        + " (" + name("application_statuses", application.get("ApplicationStatusID")) + ")");
                row.put("PreSanctionLetter", application.get("PreSanctionLetter"));
                row.put("ActivityImage", activity.get("ActivityImagePath"));
                row.put("log", log);
            }
            rows.add(row);
        }
        return rows;
    }

    private static Reply paymentRequests(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> application = Store.get().one("applications", "ID", param(form, "ApplicationID"));
        if (application != null) {
            Map<String, String> activity = Store.get().one("activities", "ActivityID", application.get("ActivityID"));
            for (Map<String, String> request : Store.get().where("payment_requests", "ApplicationID", application.get("ID"))) {
                rows.add(Store.row("RequestNumber", request.get("RequestNumber"), "RequestDate", request.get("RequestDate"),
                        "TotalAmtByBen", request.get("TotalAmtByBen"), "FinalAmtApproved", request.get("FinalAmtApproved"),
                        "btnFarmer", request.get("FinalAmtApproved").isEmpty() ? "View & Edit Request" : "",
                        "WorkReportID", request.get("ID"), "Activity", activity.get("ActivityName"),
                        "ActivityCode", activity.get("ActivityCode"), "ApplicationDate", application.get("Date")));
            }
        }
        return Reply.json(Json.array(rows));
    }

    /** The latest decision that sent the registration back, if it is still back with the beneficiary. */
    private static Map<String, String> sentBack(Map<String, String> registration) {
        Map<String, String> last = null;
        for (Map<String, String> entry : Store.get().where("approval_log", "RegistrationID", registration.get("RegistrationID"), "ApplicationID", "")) {
            last = entry;
        }
        return last != null && "Back To Beneficiary".equalsIgnoreCase(registration.get("ApprovalStatus")) ? last : null;
    }

    private static Reply pendingReasons(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> registration = registration(param(form, "RegistrationID"));
        Map<String, String> entry = registration == null ? null : sentBack(registration);
        if (entry != null) {
            for (String reasonId : entry.get("ReasonID").split("/")) {
                if (!reasonId.isEmpty()) {
                    rows.add(Store.row("ReasonID", reasonId, "Reasons", name("reasons", reasonId)));
                }
            }
        }
        return Reply.json(Json.array(rows));
    }

    private static Reply sendForReVerification(Map<String, String> form) {
        Map<String, String> registration = registration(param(form, "RegistrationID"));
        if (registration == null || sentBack(registration) == null) {
            return error("Registration is not pending with the beneficiary");
        }
        registration.put("ApprovalStatus", "Pending");
        Store.get().add("approval_log", Store.row("ApplicationID", "", "RegistrationID", registration.get("RegistrationID"),
                "Date", today(), "UpdatedBy", registration.get("Name"), "Level", "Beneficiary", "Stage", "Registration",
                "Status", "Pending", "ApplicationStatusID", "1", "Remark", "Sent for re-verification",
                "ReasonID", param(form, "ReasonID"), "Reason", ""));
        return ok("Sent for re-verification");
    }

    private static Reply activityPage(Map<String, String> form) {
        List<Map<String, String>> found = new ArrayList<>();
        String search = param(form, "ActivityName").toLowerCase();
        for (Map<String, String> activity : CommonEndpoints.activities(form, param(form, "BeneficiaryTypesID"))) {
            if ((param(form, "ActivityGroupID").isEmpty() || param(form, "ActivityGroupID").equals(activity.get("ActivityGroupID")))
                    && activity.get("ActivityName").toLowerCase().contains(search)
                    && !(param(form, "LandRequired").equalsIgnoreCase("NO") && activity.get("LandRequired").equals("YES"))) {
                found.add(activity);
            }
        }
        int size = param(form, "PageSize").isEmpty() ? 10 : Integer.parseInt(param(form, "PageSize"));
        int page = param(form, "PageNumber").isEmpty() ? 1 : Integer.parseInt(param(form, "PageNumber"));
        int from = Math.min(found.size(), (page - 1) * size);
        return Reply.json(Json.array(found.subList(from, Math.min(found.size(), from + size))));
    }

    private static Reply subsidies(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> subsidy : Store.get().where("subsidies", "ActivityID", param(form, "ActivityID"))) {
            Map<String, String> row = new LinkedHashMap<>(subsidy);
            row.remove("ID");
            rows.add(row);
        }
        return Reply.json(Json.array(rows));
    }

    private static Reply requirements(Map<String, String> form) {
        Map<String, String> activity = Store.get().one("activities", "ActivityID", param(form, "ActivityID"));
        Map<String, Object> row = new LinkedHashMap<>();
        for (String key : new String[]{"EligibilityCriateria", "DocumentDetails", "FeasibilityDetails"}) {
            List<Map<String, String>> items = new ArrayList<>();
            if (activity != null) {
                for (String item : activity.get(key).split("\\|")) {
                    if (!item.isEmpty()) {
                        items.add(Store.row(key, item));
                    }
                }
            }
            row.put(key, items);
        }
        return Reply.json(Json.array(List.of(row)));
    }

    private static Reply submitApplication(Map<String, String> form) {
        Map<String, String> registration = registration(param(form, "RegistrationID"));
        Map<String, String> activity = Store.get().one("activities", "ActivityID", param(form, "ActivityID"));
        if (registration == null || activity == null) {
            return error("Registration or activity not found");
        }
        Map<String, String> land = Store.get().one("lands", "ID", param(form, "ServeNo712"), "RegistrationID", registration.get("RegistrationID"));
        if (registration.get("BeneficiaryTypesID").equals("1") && activity.get("LandRequired").equals("YES")
                && (land == null || land.get("ParentLandID").isEmpty())) {
            return error("Select the 7/12 survey number");
        }
        for (Map<String, String> application : Store.get().where("applications", "RegistrationID", registration.get("RegistrationID"),
                "ActivityID", activity.get("ActivityID"))) {
            if (!closed(application)) {
                return error("An application for this activity is already open");
            }
        }
        Map<String, String> application = Store.get().add("applications", Store.row("RegistrationID", registration.get("RegistrationID"),
                "BeneficiaryTypesID", registration.get("BeneficiaryTypesID"), "ActivityID", activity.get("ActivityID"),
                "Date", today(), "ServeNo712", param(form, "ServeNo712"), "BalanceFundSource", param(form, "BalanceFundSource"),
                "PastBenefitHistory", param(form, "PastBenefitHistory"), "AreaOfLandUsed", param(form, "AreaOfLandUsed"),
                "ApprovalStageID", "1", "ApplicationStatusID", "1", "PreSanctionLetter", "", "ApplicationMeetingID", "",
                "AssignTo", "", "Closed", "NO"));
        Store.get().add("approval_log", Store.row("ApplicationID", application.get("ID"),
                "RegistrationID", registration.get("RegistrationID"), "Date", today(), "UpdatedBy", registration.get("Name"),
                "Level", "Beneficiary", "Stage", name("approval_stages", "1"), "Status", name("application_statuses", "1"),
                "ApplicationStatusID", "1", "Remark", "Application submitted", "ReasonID", "", "Reason", ""));
        return ok("Application submitted", "ApplicationID", application.get("ID"),
                "ApplPrint", "/APPData/ApplicationPrint.aspx?ApplicationID=");
    }

    private static Reply applicationPrint(Map<String, String> form) {
        Map<String, String> application = Store.get().one("applications", "ID", param(form, "ApplicationID"));
        if (application == null) {
            return Reply.text("<html><body>Application not found</body></html>", "text/html; charset=utf-8");
        }
        Map<String, String> registration = registration(application.get("RegistrationID"));
        Map<String, String> activity = Store.get().one("activities", "ActivityID", application.get("ActivityID"));
        return Reply.text("<html><body><h3>Application " + application.get("ID") + "</h3><p>"
                + registration.get("Name") + " (" + registration.get("RegistrationNo") + ")</p><p>"
                + activity.get("ActivityName") + " " + activity.get("ActivityCode") + "</p><p>"
                + application.get("Date") + "</p></body></html>", "text/html; charset=utf-8");
    }

    private static Reply workDocuments(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> document : Store.get().where("documents", "WorkReportID", param(form, "WorkReportID"))) {
            rows.add(Store.row("WorkCompletionID", document.get("ID"), "DocTypes", document.get("DocTypes"),
                    "DocLevels", document.get("DocLevels"), "DocumentDetails", document.get("DocumentDetails"),
                    "CompletionDate", document.get("CompletionDate"), "DocumentUploaded", document.get("DocumentUploaded")));
        }
        return Reply.json(Json.array(rows));
    }

    private static Reply workCompletionUpdation(Map<String, String> form) {
        Map<String, String> request = Store.get().one("payment_requests", "ID", param(form, "UWorkReportID"));
        if (request == null && !param(form, "UWorkReportID").isEmpty()) {
            return error("Payment request not found");
        }
        if (request == null) {
            Map<String, String> application = Store.get().one("applications", "ID", param(form, "ApplicationID"));
            if (application == null || closed(application)) {
                return error("Application not found");
            }
            request = Store.get().add("payment_requests", Store.row("ApplicationID", application.get("ID"),
                    "RequestDate", today(), "TotalAmtByBen", "", "FinalAmtApproved", "",
                    "ApprovalStage", name("approval_stages", "6"), "ApprovalStagesFarmer", "Draft", "Status", "Draft"));
            request.put("RequestNumber", "PR" + application.get("ID") + "-" + request.get("ID"));
        }
        if (!request.get("FinalAmtApproved").isEmpty()) {
            return error("This payment request is already decided");
        }
        Map<String, String> document = Store.get().add("documents", Store.row("WorkReportID", request.get("ID"),
                "ApplicationID", request.get("ApplicationID"), "UpdateByRegID", param(form, "UpdateByRegID"),
                "CompletionDate", param(form, "CompletionDate"), "DocTypeID", param(form, "DocTypes"),
                "DocTypes", name("document_types", param(form, "DocTypes")), "DocLevelID", param(form, "DocLevels"),
                "DocLevels", name("levels", param(form, "DocLevels")), "DocumentDetails", param(form, "DocumentDetails"),
                "DocumentUploaded", file(form, "PaymentRequestDoc", "")));
        return ok("Document uploaded", "WorkCompletionID", document.get("ID"), "DocumentUploaded", document.get("DocumentUploaded"),
                "RequestNo", request.get("RequestNumber"), "RequestDate", request.get("RequestDate"), "WorkReportID", request.get("ID"));
    }

    private static Reply saveSubsidyAmount(Map<String, String> form) {
        Map<String, String> request = Store.get().one("payment_requests", "ID", param(form, "WorkReportID"));
        if (request == null || !request.get("FinalAmtApproved").isEmpty()) {
            return error("Payment request not found");
        }
        if (!param(form, "ExpenditureAmount").matches("\\d+(\\.\\d+)?")) {
            return error("Enter the expenditure amount");
        }
        request.put("TotalAmtByBen", param(form, "ExpenditureAmount"));
        request.put("Status", "Submitted");
        request.put("ApprovalStagesFarmer", "Submitted");
        return ok("Payment request submitted");
    }

    private static Reply removeCompletedWork(Map<String, String> form) {
        Map<String, String> document = Store.get().one("documents", "ID", param(form, "WorkCompletionID"));
        if (document == null) {
            return error("Document not found");
        }
        List<Map<String, String>> documents = Store.get().rows("documents");
        synchronized (Store.get()) {
            documents.remove(document);
        }
        return ok("Document removed");
    }
}
