// Stand-in for the survey server: a small loopback HTTP server doing the app's endpoints in memory, seeded from seed.json.
package surveyserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paths are /app/api/survey/NAME/format/json. Form posts are read as UTF-8, replies are JSON. The
 * seed's "#host" is replaced by this server's base URL.
 */
public class SurveyServer implements HttpHandler {

    private static final String PREFIX = "/app/api/survey/";
    private static final String SUFFIX = "/format/json";

    private final HttpServer server;
    private final String baseUrl;
    private final SecureRandom random = new SecureRandom();

    private final JSONArray screens;
    private final JSONArray prizes;
    private final JSONArray categories;
    private final JSONObject questions;
    private final JSONArray playlists;
    private final JSONArray offers;
    private final Map<Integer, JSONObject> questionsById = new HashMap<>();

    /**
     * All accounts, votes, redeems and registration ids are kept only in memory. They are filled
     * from the seed and by register, so anything created through this server is lost on stop or
     * restart, and nothing is written back to seed.json.
     */
    private final Map<String, User> usersByUid = new HashMap<>();
    private final Map<String, User> usersByEmail = new HashMap<>();
    private int nextUid = 1;

    private static class User {
        String uid;
        String name;
        String email;
        String password;
        String phone;
        String paypalEmail;
        String token;
        String deviceId;
        final List<String> registrationIds = new ArrayList<>();
        int point;
        int survey;
        final Map<Integer, List<String>> votes = new LinkedHashMap<>();
        final List<String[]> redeems = new ArrayList<>();
    }

    /**
     * Ends a request with this status and a {"success":false,"message":...} body.
     */
    private static class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private SurveyServer(HttpServer server) throws IOException, JSONException {
        this.server = server;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
        String text;
        try (InputStream in = SurveyServer.class.getResourceAsStream("/surveyserver/seed.json")) {
            if (in == null) {
                throw new IOException("No /surveyserver/seed.json on the class path");
            }
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject seed = new JSONObject(text.replace("#host", baseUrl));
        screens = seed.getJSONArray("screens");
        prizes = seed.getJSONArray("prizes");
        categories = seed.getJSONArray("categories");
        questions = seed.getJSONObject("questions");
        playlists = seed.getJSONArray("playlists");
        offers = seed.getJSONArray("offers");

        JSONArray names = questions.names();
        for (int i = 0; names != null && i < names.length(); i++) {
            JSONArray list = questions.getJSONArray(names.getString(i));
            for (int j = 0; j < list.length(); j++) {
                questionsById.put(list.getJSONObject(j).getInt("qid"), list.getJSONObject(j));
            }
        }

        JSONArray users = seed.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject json = users.getJSONObject(i);
            User user = new User();
            user.uid = json.getString("uid");
            user.name = json.getString("name");
            user.email = json.getString("email").toLowerCase(Locale.ROOT);
            user.password = json.getString("password");
            user.phone = json.optString("phone");
            user.paypalEmail = json.optString("paypal_email");
            user.token = json.getString("token");
            user.point = json.optInt("point");
            user.survey = json.optInt("survey");
            addUser(user);
            nextUid = Math.max(nextUid, Integer.parseInt(user.uid) + 1);
        }
    }

    /**
     * Starts on 127.0.0.1; port 0 takes a free port.
     */
    public static SurveyServer start(int port) throws IOException {
        HttpServer httpServer = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        SurveyServer surveyServer;
        try {
            surveyServer = new SurveyServer(httpServer);
        } catch (JSONException e) {
            throw new IOException("Bad seed data: " + e.getMessage(), e);
        }
        httpServer.createContext("/", surveyServer);
        httpServer.start();
        return surveyServer;
    }

    /**
     * For example http://127.0.0.1:8080, the value for the survey.host property.
     */
    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The answers recorded for this account by question id, in the order first answered.
     */
    public synchronized Map<Integer, List<String>> getVotes(String uid) {
        return new LinkedHashMap<>(account(uid).votes);
    }

    /**
     * The redeem infos recorded for this account, oldest first, each as {date_last_prize_redeem,
     * point_before_prize_redeem}.
     */
    public synchronized List<String[]> getRedeems(String uid) {
        return new ArrayList<>(account(uid).redeems);
    }

    /**
     * The device registration ids recorded for this account, oldest first (the last is current).
     */
    public synchronized List<String> getRegistrationIds(String uid) {
        return new ArrayList<>(account(uid).registrationIds);
    }

    public static void main(String[] args) throws IOException {
        SurveyServer surveyServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(surveyServer.getBaseUrl());
    }

    @Override
    public synchronized void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            boolean post = "POST".equals(exchange.getRequestMethod());
            Map<String, List<String>> form = post ? readForm(exchange) : new HashMap<String, List<String>>();
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(PREFIX) || !path.endsWith(SUFFIX) || path.length() <= PREFIX.length() + SUFFIX.length()) {
                throw new HttpError(404, "Not found");
            }
            String[] parts = path.substring(PREFIX.length(), path.length() - SUFFIX.length()).split("/", -1);
            body = route(parts, post, form);
        } catch (HttpError e) {
            status = e.status;
            body = "{\"success\":false,\"message\":" + JSONObject.quote(e.getMessage()) + "}";
        } catch (JSONException | RuntimeException e) {
            status = 500;
            body = "{\"success\":false,\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String route(String[] parts, boolean post, Map<String, List<String>> form) throws JSONException, HttpError {
        String name = parts[0];
        if (post && parts.length == 1) {
            switch (name) {
                case "register":
                    return register(form).toString();
                case "login":
                    return login(form).toString();
                case "forgot_password":
                    return forgotPassword(form).toString();
                case "vote":
                    return vote(form).toString();
                case "end_category":
                    return endCategory(form).toString();
                case "prize_redeem_info":
                    return prizeRedeemInfo(form).toString();
                case "device_registration_token":
                    return deviceRegistration(form).toString();
            }
        }
        if (!post && parts.length == 1 && name.equals("playlists")) {
            return playlists.toString();
        }
        if (!post && parts.length == 1 && name.equals("videoscreen")) {
            return offers.toString();
        }
        if (!post && parts.length == 3 && name.equals("screen") && parts[1].equals("id")) {
            return screens.toString();
        }
        if (!post && parts.length == 5 && parts[3].equals("token")) {
            if (name.equals("user") && parts[1].equals("id")) {
                return profile(auth(parts[2], parts[4])).toString();
            }
            if (name.equals("type") && parts[1].equals("uid")) {
                auth(parts[2], parts[4]);
                return prizes.toString();
            }
            if (name.equals("categories") && parts[1].equals("uid")) {
                auth(parts[2], parts[4]);
                return categories.toString();
            }
        }
        if (!post && parts.length == 5 && name.equals("questions") && parts[1].equals("id") && parts[3].equals("version")) {
            JSONArray list = questions.optJSONArray(parts[2]);
            return list == null ? "[]" : list.toString();
        }
        throw new HttpError(404, "Not found");
    }

    private JSONObject register(Map<String, List<String>> form) throws JSONException {
        String name = value(form, "txt-name");
        String email = value(form, "txt-email").trim().toLowerCase(Locale.ROOT);
        String password = value(form, "txt-password");
        if (name.isEmpty() || email.isEmpty() || password.isEmpty()) {
            return result(false, "Name, email and password are required!");
        }
        if (usersByEmail.containsKey(email)) {
            return result(false, "Email was existed!");
        }
        User user = new User();
        user.uid = String.valueOf(nextUid++);
        user.name = name;
        user.email = email;
        user.password = password;
        user.phone = value(form, "txt-phone-number");
        user.paypalEmail = "";
        user.deviceId = value(form, "txt-device-id");
        user.token = newToken();
        addUser(user);
        return result(true, "Register successfully!").put("uid", user.uid);
    }

    private JSONObject login(Map<String, List<String>> form) throws JSONException, HttpError {
        User user = usersByEmail.get(value(form, "txt-email").trim().toLowerCase(Locale.ROOT));
        if (user == null || !user.password.equals(value(form, "txt-password"))) {
            throw new HttpError(401, "Wrong email or password!");
        }
        return profile(user).put("success", true);
    }

    private JSONObject forgotPassword(Map<String, List<String>> form) throws JSONException {
        String email = value(form, "txt-email").trim().toLowerCase(Locale.ROOT);
        if (email.isEmpty()) {
            return result(false, "Please enter your email!");
        }
        if (!usersByEmail.containsKey(email)) {
            return result(false, "Email does not exist!");
        }
        // This only checks that the email belongs to a known account and then replies with this
        // message. This server sends no mail or reset link to anyone.
        return result(true, "A link to reset your password has been sent to " + email + ".");
    }

    /**
     * Records the answer. A bad token, question, vote type or answer gives success false.
     */
    private JSONObject vote(Map<String, List<String>> form) throws JSONException {
        User user = usersByUid.get(value(form, "uid"));
        if (user == null || !user.token.equals(value(form, "token"))) {
            return result(false, "Invalid token!");
        }
        JSONObject question;
        try {
            question = questionsById.get(Integer.valueOf(value(form, "qid")));
        } catch (NumberFormatException e) {
            question = null;
        }
        if (question == null) {
            return result(false, "Question not found!");
        }
        String type = question.getString("type");
        if (!type.equalsIgnoreCase(value(form, "votetype"))) {
            return result(false, "Wrong vote type!");
        }
        Set<String> answerIds = new HashSet<>();
        JSONArray answers = question.getJSONArray("answers");
        for (int i = 0; i < answers.length(); i++) {
            answerIds.add(answers.getJSONObject(i).getString("aid"));
        }
        List<String> answer;
        boolean valid;
        switch (type.toLowerCase(Locale.ROOT)) {
            case "radio":
                answer = values(form, "answers[]");
                valid = answer.size() == 1 && answerIds.containsAll(answer);
                break;
            case "checkbox":
                answer = values(form, "answers[]");
                valid = !answer.isEmpty() && answerIds.containsAll(answer);
                break;
            case "img":
                answer = values(form, "image_name");
                valid = answer.size() == 1 && answerIds.containsAll(answer);
                break;
            case "yesno":
                answer = values(form, "yesno");
                valid = answer.size() == 1 && (answer.get(0).equals("Yes") || answer.get(0).equals("No"));
                break;
            default:
                answer = values(form, "textinput");
                valid = answer.size() == 1 && !answer.get(0).trim().isEmpty();
        }
        if (!valid) {
            return result(false, "Invalid answer!");
        }
        user.votes.put(question.getInt("qid"), answer);
        return result(true, "Vote success!");
    }

    /**
     * Adds point (negative to redeem) to the user. cat_id is 0 or a survey category, which also
     * counts a finished survey.
     */
    private JSONObject endCategory(Map<String, List<String>> form) throws JSONException, HttpError {
        User user = auth(value(form, "uid"), value(form, "token"));
        String catId = value(form, "cat_id");
        int point;
        try {
            point = Integer.parseInt(value(form, "point"));
        } catch (NumberFormatException e) {
            return result(false, "Invalid point!");
        }
        if (!catId.equals("0") && !questions.has(catId)) {
            return result(false, "Category not found!");
        }
        if (user.point + point < 0) {
            return result(false, "Not enough points!");
        }
        user.point += point;
        if (!catId.equals("0")) {
            user.survey++;
        }
        return result(true, "Points updated").put("uid", user.uid).put("point", user.point);
    }

    private JSONObject prizeRedeemInfo(Map<String, List<String>> form) throws JSONException, HttpError {
        User user = auth(value(form, "uid"), value(form, "token"));
        user.redeems.add(new String[] {value(form, "date_last_prize_redeem"), value(form, "point_before_prize_redeem")});
        return result(true, "Redeem info saved");
    }

    private JSONObject deviceRegistration(Map<String, List<String>> form) throws JSONException, HttpError {
        User user = auth(value(form, "uid"), value(form, "token"));
        String registrationId = value(form, "txt-device-id");
        if (registrationId.isEmpty()) {
            return result(false, "Missing device id!");
        }
        user.registrationIds.add(registrationId);
        return result(true, "Device registered");
    }

    private User auth(String uid, String token) throws HttpError {
        User user = usersByUid.get(uid);
        if (user == null || !user.token.equals(token)) {
            throw new HttpError(401, "Invalid token!");
        }
        return user;
    }

    private User account(String uid) {
        User user = usersByUid.get(uid);
        if (user == null) {
            throw new IllegalArgumentException("No account " + uid);
        }
        return user;
    }

    private void addUser(User user) {
        usersByUid.put(user.uid, user);
        usersByEmail.put(user.email, user);
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b));
        }
        return token.toString();
    }

    private static JSONObject profile(User user) throws JSONException {
        return new JSONObject()
                .put("uid", user.uid)
                .put("token", user.token)
                .put("name", user.name)
                .put("email", user.email)
                .put("phone", user.phone)
                .put("paypal_email", user.paypalEmail)
                .put("point", user.point)
                .put("survey", user.survey);
    }

    private static JSONObject result(boolean success, String message) throws JSONException {
        return new JSONObject().put("success", success).put("message", message);
    }

    private static Map<String, List<String>> readForm(HttpExchange exchange) throws IOException {
        Map<String, List<String>> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.computeIfAbsent(key, k -> new ArrayList<String>()).add(value);
        }
        return form;
    }

    private static List<String> values(Map<String, List<String>> form, String key) {
        List<String> list = form.get(key);
        return list == null ? Collections.<String>emptyList() : list;
    }

    private static String value(Map<String, List<String>> form, String key) {
        List<String> list = values(form, key);
        return list.isEmpty() ? "" : list.get(0);
    }
}
