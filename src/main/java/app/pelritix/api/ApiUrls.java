/*
 * Builds the server endpoint URLs the app calls, each as host, then the /app/api/survey/ prefix,
 * then a resource path, then /format/json. The host is read again on each call, so a changed
 * system property affects every URL built afterwards. Some builders fill #-placeholders in the
 * path with the given ids and token.
 */
package app.pelritix.api;

public class ApiUrls {

    /**
     * The server host, from the system property survey.host, by default https://survey-host.example.
     */
    public static String getHost() {
        return System.getProperty("survey.host", "https://survey-host.example");
    }

    public static String getDeviceRegistrationUrl() {
        return getHost().concat("/app/api/survey/").concat("device_registration_token").concat("/format/json");
    }

    public static String getPrizeRedeemUrl() {
        return getHost().concat("/app/api/survey/").concat("prize_redeem_info").concat("/format/json");
    }

    public static String getForgotPasswordUrl() {
        return getHost().concat("/app/api/survey/").concat("forgot_password").concat("/format/json");
    }

    public static String getLoginUrl() {
        return getHost().concat("/app/api/survey/").concat("login").concat("/format/json");
    }

    public static String getPlaylistsUrl() {
        return getHost().concat("/app/api/survey/").concat("playlists").concat("/format/json");
    }

    public static String getVideoScreenUrl() {
        return getHost().concat("/app/api/survey/").concat("videoscreen").concat("/format/json");
    }

    public static String getEndCategoryUrl() {
        return getHost().concat("/app/api/survey/").concat("end_category").concat("/format/json");
    }

    public static String getRegisterUrl() {
        return getHost().concat("/app/api/survey/").concat("register").concat("/format/json");
    }

    /**
     * For id 7 and token abc the result is the host followed by
     * /app/api/survey/user/id/7/token/abc/format/json; String.replace throws NullPointerException
     * if either argument is null.
     */
    public static String getUserUrl(String id, String token) {
        return getHost().concat("/app/api/survey/").concat("user/id/#id/token/#token").replace("#id", id).replace("#token", token).concat("/format/json");
    }

    public static String getTypeUrl(String id, String token) {
        return getHost().concat("/app/api/survey/").concat("type/uid/#id/token/#token").replace("#id", id).replace("#token", token).concat("/format/json");
    }

    /**
     * This path uses the #uid placeholder, so the first argument lands after categories/uid/.
     */
    public static String getCategoriesUrl(String uid, String token) {
        return getHost().concat("/app/api/survey/").concat("categories/uid/#uid/token/#token").replace("#uid", uid).replace("#token", token).concat("/format/json");
    }

    /**
     * The path always asks for version 1 and only the id varies, as in
     * questions/id/12/version/1/format/json for id 12.
     */
    public static String getQuestionsUrl(String id) {
        return getHost().concat("/app/api/survey/").concat("questions/id/#id/version/1").replace("#id", id).concat("/format/json");
    }

    /**
     * The id segment is fixed at 0, so this builder takes no arguments.
     */
    public static String getScreenUrl() {
        return getHost().concat("/app/api/survey/").concat("screen/id/0").concat("/format/json");
    }

    public static String getVoteUrl() {
        return getHost().concat("/app/api/survey/").concat("vote").concat("/format/json");
    }
}
