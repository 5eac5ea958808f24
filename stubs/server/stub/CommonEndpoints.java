// Part of the stand-in back end for tests and runs.
package stub;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Look-ups of CommanAPI.asmx (and the few of other services), login, token check and login OTP. */
final class CommonEndpoints {
    static final String SECURITY_KEY = "stand-in-security-key";

    /** The user_details keys a beneficiary's screens read, answered by UserLogin from the registration. */
    static final String[] PROFILE_KEYS = {"RegistrationNo", "MobileNumber", "ProfilImage", "RegistrationDate",
            "ApprovalStatus", "LinkStatus", "LandStatus", "DOB", "Gender", "AadharNo", "LandLessCertificate",
            "BeneficiaryCriteriaCertificate", "RelatedToBeneficiaryCriteria", "Address1HouseNo", "Address1StreetName",
            "Address1City_ID", "Address1TalukaID", "Address1Post_ID", "Address1VillageID", "Address1PinCode",
            "CLUSTERCODE", "MobileNumber2", "LandLineNumber", "EmailId", "PanNumber", "CATEGORY",
            "FileCATEGORYCERITIFICATE", "HANDICAP", "DISABILITYPer", "FileHANDICAPCERITIFICATE"};

    private static final SecureRandom RANDOM = new SecureRandom();

    private CommonEndpoints() {
    }

    static void register(Map<String, Endpoint> routes) {
        routes.put("GetDistrict", keyed(f -> lookup("districts", "State_ID", param(f, "State_ID"))));
        routes.put("GetCityPoCRA", keyed(f -> lookup("districts", "State_ID", param(f, "State_ID"), "PoCRA", "YES")));
        routes.put("GetTaluka", keyed(f -> lookup("talukas", "City_ID", param(f, "City_ID"))));
        routes.put("GetPostMaster", keyed(f -> lookup("posts", "City_ID", param(f, "City_ID"), "TalukaID", param(f, "TalukaID"))));
        routes.put("GetVillage", keyed(f -> lookup("villages", "City_ID", param(f, "City_ID"), "TalukaID", param(f, "TalukaID"))));
        routes.put("GetPostWisePin", keyed(f -> pick("posts", param(f, "Post_ID"), "PinCode")));
        routes.put("GetVillageWiseCluster", keyed(f -> pick("villages", param(f, "VillageID"), "ClusterCode")));
        routes.put("GetCastCategory", keyed(f -> lookup("categories")));
        routes.put("GetBank", keyed(f -> lookup("banks")));
        routes.put("GetBankWiseBrach", keyed(f -> lookup("bank_branches", "BankID", param(f, "NameOFbank"))));
        routes.put("GetBankBranchWiseIFSC", keyed(f -> pick("bank_branches", param(f, "BranchNamek"), "IFSC")));
        routes.put("GetRegisteredThrough", keyed(f -> lookup("registered_through")));
        routes.put("GetRegisteredUnder", keyed(f -> lookup("registered_under")));
        routes.put("GetRelatedToBeneficiaryCriteria", keyed(f -> lookup("criteria")));
        routes.put("GetComponent", keyed(f -> lookup("components")));
        routes.put("GetComponentWiseSubComponent", keyed(f -> lookup("sub_components", "ComponentID", param(f, "ComponentID"))));
        routes.put("GetComponentWiseSubComponentMr", routes.get("GetComponentWiseSubComponent"));
        routes.put("GetActivityCategory", keyed(f -> lookup("activity_categories")));
        routes.put("GetApplicantArrangeFund", keyed(f -> lookup("fund_sources")));
        routes.put("GetDocumentType", keyed(f -> lookup("document_types")));
        routes.put("GetLevels", keyed(f -> lookup("levels")));
        routes.put("GetInspectionLevels", keyed(f -> lookup("inspection_levels")));
        routes.put("GetImageTitle", keyed(f -> lookup("image_titles")));
        routes.put("GetFeasibility", keyed(f -> lookup("feasibility")));
        routes.put("GetPreSanctionApplicationStatus", keyed(f -> lookup("application_statuses")));
        routes.put("GetApplicationStatusWiseReason", keyed(f -> lookup("reasons", "Kind", "application",
                "ApplicationStatusID", param(f, "ApplicationStatusID"), "ApprovalStageID", param(f, "ApprovalStageID"))));
        routes.put("GetAssignToEmployee", keyed(CommonEndpoints::assignToEmployee));
        routes.put("GetGPCodeVCRMCMeetingDate", keyed(CommonEndpoints::meetingDates));
        routes.put("GetSearchTermSJson", keyed(CommonEndpoints::searchTerms));
        routes.put("GetActivityGroup", keyed(CommonEndpoints::activityGroups));
        routes.put("GetAppVersion", keyed(f -> Reply.json(Json.array(List.of(Store.row(
                "VersionCode", Store.get().rows("app_version").get(0).get("VersionCode"),
                "UpdateURL", Store.get().rows("app_version").get(0).get("UpdateURL")))))));
        routes.put("GetActivity", keyed(f -> Reply.json(Json.array(activities(f, "")))));
        routes.put("GetActivityMr", routes.get("GetActivity"));
        routes.put("UserLogin", keyed(CommonEndpoints::userLogin));
        routes.put("SendLoginOTP", keyed(CommonEndpoints::sendLoginOtp));
        routes.put("CheckUserExistanceWithAuthTokenID", keyed(CommonEndpoints::checkToken));
    }

    static Endpoint keyed(Endpoint endpoint) {
        return form -> SECURITY_KEY.equals(form.get("SecurityKey"))
                ? endpoint.handle(form)
                : error("Invalid security key");
    }

    static String param(Map<String, String> form, String key) {
        String value = form.get(key);
        return value == null ? "" : value.trim();
    }

    static Reply ok(String message) {
        return Reply.json(Json.message("Sucess", message));
    }

    static Reply error(String message) {
        return Reply.json(Json.message("Error", message));
    }

    static Reply ok(String message, String... keyValuePairs) {
        Map<String, String> row = Store.row("MessageType", "Sucess", "Message", message);
        row.putAll(Store.row(keyValuePairs));
        return Reply.json(Json.array(List.of(row)));
    }

    static String today() {
        return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
    }

    static String code() {
        return String.format("%06d", RANDOM.nextInt(1000000));
    }

    /** The name of a master row, or "" when there is none. */
    static String name(String table, String keyId) {
        Map<String, String> row = Store.get().one(table, "KeyID", keyId);
        return row == null ? "" : row.get("Value");
    }

    /** Keeps a base64 upload and answers its path; "" keeps the old value, a path (base64 has no dot) stays. */
    static String file(Map<String, String> form, String key, String old) {
        String value = param(form, key);
        if (value.isEmpty() || value.contains(".")) {
            return value.isEmpty() ? (old == null ? "" : old) : value;
        }
        byte[] head = Base64.getMimeDecoder().decode(value);
        String extension = head.length > 1 && head[0] == '%' && head[1] == 'P' ? "pdf"
                : head.length > 0 && (head[0] & 0xff) == 0x89 ? "png" : "jpg";
        return Store.get().saveFile(value, extension);
    }

    /** KeyID/Value rows of a master whose columns equal every non-empty filter value. */
    static Reply lookup(String table, String... filters) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> row : Store.get().rows(table)) {
            boolean match = true;
            for (int i = 0; i + 1 < filters.length; i += 2) {
                if (!filters[i + 1].isEmpty() && !filters[i + 1].equals(row.get(filters[i]))) {
                    match = false;
                }
            }
            if (match) {
                rows.add(Store.row("KeyID", row.get("KeyID"), "Value", row.get("Value")));
            }
        }
        return Reply.json(Json.array(rows));
    }

    private static Reply pick(String table, String keyId, String column) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> row = Store.get().one(table, "KeyID", keyId);
        if (row != null) {
            rows.add(Store.row("KeyID", keyId, "Value", row.get(column)));
        }
        return Reply.json(Json.array(rows));
    }

    /** Activities (with component names) a beneficiary type may apply for; "" takes every type. */
    static List<Map<String, String>> activities(Map<String, String> form, String typeId) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> activity : Store.get().rows("activities")) {
            if (!typeId.isEmpty() && !List.of(activity.get("BeneficiaryTypesID").split("\\|")).contains(typeId)) {
                continue;
            }
            Map<String, String> row = new LinkedHashMap<>();
            for (String key : new String[]{"ActivityName", "ActivityID", "ActivityCode", "ActivityImagePath",
                    "BeneficiaryTypesID", "ComponentID", "SubComponentID", "LandRequired", "MaxSubsidyAmt",
                    "SubsidyPer", "SubsidyAmt", "ActivityGroupID", "ActivityCategoryID"}) {
                row.put(key, activity.get(key));
            }
            row.put("ComponentName", name("components", activity.get("ComponentID")));
            row.put("SubComponentName", name("sub_components", activity.get("SubComponentID")));
            rows.add(row);
        }
        return rows;
    }

    /** The activity groups that hold an activity the beneficiary type may apply for. */
    private static Reply activityGroups(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        List<Map<String, String>> activities = activities(form, param(form, "BeneficiaryTypesID"));
        for (Map<String, String> group : Store.get().rows("activity_groups")) {
            if (activities.stream().anyMatch(a -> a.get("ActivityGroupID").equals(group.get("KeyID")))) {
                rows.add(Store.row("ActivityGroupID", group.get("KeyID"), "ActivityGroupName", group.get("Value"),
                        "ActivityGroupCode", group.get("ActivityCode"), "ActivityGroupImagePath", group.get("ActivityImagePath")));
            }
        }
        return Reply.json(Json.array(rows));
    }

    private static Reply searchTerms(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        String prefix = param(form, "prefix").toLowerCase();
        for (Map<String, String> activity : activities(form, param(form, "ID"))) {
            if (activity.get("ActivityName").toLowerCase().contains(prefix)) {
                rows.add(Store.row("KeyID", activity.get("ActivityID"), "Value", activity.get("ActivityName")));
            }
        }
        return Reply.json(Json.array(rows));
    }

    private static Reply assignToEmployee(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        for (Map<String, String> user : Store.get().where("users", "BeneficiaryTypesID", "")) {
            if (!user.get("UserId").equals(param(form, "RegistrationID"))) {
                rows.add(Store.row("KeyID", user.get("UserId"), "Value", user.get("Name") + " (" + user.get("Designation") + ")"));
            }
        }
        return Reply.json(Json.array(rows));
    }

    private static Reply meetingDates(Map<String, String> form) {
        List<Map<String, String>> rows = new ArrayList<>();
        Map<String, String> application = Store.get().one("applications", "ID", param(form, "ApplicationID"));
        Map<String, String> registration = application == null ? null
                : Store.get().one("registrations", "RegistrationID", application.get("RegistrationID"));
        Map<String, String> village = registration == null ? null
                : Store.get().one("villages", "KeyID", registration.get("Address1VillageID"));
        if (village != null) {
            for (Map<String, String> meeting : Store.get().where("meetings", "GPCode", village.get("GPCode"))) {
                rows.add(Store.row("KeyID", meeting.get("ID"), "Value", meeting.get("GPCode") + " - " + meeting.get("MeetingDate")));
            }
        }
        return Reply.json(Json.array(rows));
    }

    /** The registered farmer whose Aadhaar number or mobile number is the given user name. */
    private static Map<String, String> farmer(String userName) {
        Map<String, String> registration = Store.get().one("registrations", "BeneficiaryTypesID", "1", "AadharNo", userName);
        if (registration == null) {
            registration = Store.get().one("registrations", "BeneficiaryTypesID", "1", "MobileNumber", userName);
        }
        return registration;
    }

    private static Reply sendLoginOtp(Map<String, String> form) {
        String userName = param(form, "UserName");
        if (userName.isEmpty() || farmer(userName) == null) {
            return error("No farmer is registered with this Aadhaar or mobile number");
        }
        keepOtp(userName, "login");
        return ok("OTP sent");
    }

    /** Makes a new code for the user name (one row per user name) and prints it. */
    static String keepOtp(String userName, String purpose) {
        String code = code();
        Map<String, String> row = Store.get().one("otps", "UserName", userName);
        if (row == null) {
            row = Store.get().add("otps", Store.row("UserName", userName));
        }
        row.put("OTP", code);
        row.put("Purpose", purpose);
        row.put("Verified", "NO");
        System.out.println("stand-in back end: OTP for " + userName + " is " + code);
        return code;
    }

    private static Reply userLogin(Map<String, String> form) {
        String userName = param(form, "UserName");
        Map<String, String> user = null;
        if (!param(form, "OTP").isEmpty()) {
            Map<String, String> otp = Store.get().one("otps", "UserName", userName, "OTP", param(form, "OTP"), "Purpose", "login");
            Map<String, String> registration = otp == null ? null : farmer(userName);
            if (registration != null) {
                otp.put("OTP", "");
                user = Store.get().one("users", "RegistrationID", registration.get("RegistrationID"));
            }
        } else if (!userName.isEmpty() && !param(form, "Password").isEmpty()) {
            user = Store.get().one("users", "UserName", userName, "Password", param(form, "Password"));
        }
        if (user == null) {
            return error("Invalid user name or password");
        }
        user.put("AuthTokenID", UUID.randomUUID().toString());
        Map<String, String> reply = Store.row("MessageType", "Sucess", "Message", "Login successful");
        Map<String, String> registration = user.get("RegistrationID").isEmpty() ? null
                : Store.get().one("registrations", "RegistrationID", user.get("RegistrationID"));
        if (registration != null) {
            for (String key : PROFILE_KEYS) {
                reply.put(key, "");
            }
            reply.putAll(registration);
            reply.remove("ID");
            Map<String, String> branch = Store.get().one("bank_branches", "KeyID", registration.getOrDefault("RBIBankID", ""));
            if (branch != null) {
                reply.put("BankID", branch.get("BankID"));
                reply.put("IFSCCode", branch.get("IFSC"));
            }
        }
        for (String key : new String[]{"UserName", "UserId", "Name", "Desig_ID", "BeneficiaryTypesID", "RegistrationID", "AuthTokenID"}) {
            reply.put(key, user.get(key));
        }
        if (registration != null) {
            reply.put("Name", registration.get("Name"));
        }
        return Reply.json(Json.array(List.of(reply)));
    }

    private static Reply checkToken(Map<String, String> form) {
        Map<String, String> user = Store.get().one("users", "UserName", param(form, "UserName"),
                "Password", param(form, "UserPassword"), "AuthTokenID", param(form, "AuthTokenID"));
        if (user == null || param(form, "AuthTokenID").isEmpty()) {
            return Reply.json(Json.message("Error", "Invalid token"));
        }
        return Reply.json(Json.message("Sucess", "SUCCESS"));
    }
}
