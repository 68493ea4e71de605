/*
 * Sends JSON over HTTP to the Parse server's REST API and returns the reply parsed as a JSON
 * object, throwing on any status of 400 or above. Most helpers use the master key to seed or read
 * users, events, treasures and sessions directly. createUser and claimCoupon instead go through
 * the client key, as the app would. The query helpers put an encoded where object in the URL and
 * take the first result.
 */
package com.at.luckydraw.atluggageluckydraw;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: the Parse backend's REST API on this machine, with the master key, to set up and
 * read what the app's jobs work on.
 */
final class Backend {

    private static final String URL = "http://localhost:1337/parse/";

    static JSONObject call(String method, String path, JSONObject body) throws Exception {
        return call(method, path, body, null);
    }

    /** A call with the master key, or with the client key as the user of the session token ("" for none). */
    static JSONObject call(String method, String path, JSONObject body, String sessionToken) throws Exception {
        // path may already carry an encoded query string, as the where-based helpers build it.
        HttpURLConnection connection = (HttpURLConnection) new URL(URL + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-Parse-Application-Id", "luckydraw");
        // A null token selects the master key. Any string switches to the client key, and an empty
        // one also leaves out the session header, so the call runs with no user.
        if (sessionToken == null) {
            connection.setRequestProperty("X-Parse-Master-Key", "luckydraw-master-key");
        } else {
            connection.setRequestProperty("X-Parse-Client-Key", "luckydraw-client-key");
            if (!sessionToken.isEmpty()) {
                connection.setRequestProperty("X-Parse-Session-Token", sessionToken);
            }
        }
        connection.setRequestProperty("Content-Type", "application/json");
        if (body != null) {
            // Output is enabled only when there is a body, so GET and DELETE calls without one
            // send nothing.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
        }
        int status = connection.getResponseCode();
        // For error statuses the reply body comes from the error stream, because getInputStream
        // throws for them.
        try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // InputStream.transferTo needs Java 9 or later.
            in.transferTo(bytes);
            // A reply that is not a JSON object throws JSONException here.
            JSONObject result = new JSONObject(bytes.toString(StandardCharsets.UTF_8));
            if (status >= 400) {
                // The message includes the server's error JSON, so a failing setup step shows the
                // server's reason.
                throw new IllegalStateException(method + " " + path + ": " + result);
            }
            return result;
        }
    }

    /** Creates a user of the region with the test password; returns its objectId and sessionToken. */
    static JSONObject createUser(String email, String region, JSONObject more) throws Exception {
        // The caller's object, if given, is filled in place. Extra fields such as
        // earnedTreasureArray are sent in the same sign-up request.
        JSONObject user = more == null ? new JSONObject() : more;
        user.put("username", email).put("email", email).put("password", AppTest.PASSWORD)
                .put("region", region).put("firstName", "Grace").put("lastName", "Hopper");
        // An empty token sends the request as an anonymous client, the way the app signs up. The
        // reply carries the new objectId and sessionToken.
        return call("POST", "users", user, "");
    }

    static JSONObject claimCoupon(String sessionToken, int week, String region) throws Exception {
        // The server wraps a cloud function's answer in a result field, which this call unwraps.
        return call("POST", "functions/ClaimCoupon", new JSONObject().put("week", week).put("region", region),
                sessionToken).getJSONObject("result");
    }

    /** Ends the user's sessions on the server, so the app's next save as that user fails. */
    static void endSessions(String userId) throws Exception {
        JSONObject where = new JSONObject().put("user", pointer("_User", userId));
        // The where clause matches sessions through a pointer to the user.
        JSONArray sessions = call("GET", "classes/_Session?where="
                + java.net.URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
        for (int i = 0; i < sessions.length(); i++) {
            // Each session is deleted by its objectId. A user with no sessions is left unchanged.
            call("DELETE", "classes/_Session/" + sessions.getJSONObject(i).getString("objectId"), null);
        }
    }

    static JSONObject user(String objectId) throws Exception {
        return call("GET", "users/" + objectId, null);
    }

    static JSONObject userByEmail(String email) throws Exception {
        JSONObject where = new JSONObject().put("username", email);
        // If no user has that username, getJSONObject(0) throws JSONException.
        return call("GET", "users?where=" + java.net.URLEncoder.encode(where.toString(), "UTF-8"), null)
                .getJSONArray("results").getJSONObject(0);
    }

    static JSONObject event(String region) throws Exception {
        // Matches the region's event whose eventName is android and uses the first result.
        JSONObject where = new JSONObject().put("region", region).put("eventName", "android");
        JSONArray results = call("GET", "classes/Event?where="
                + java.net.URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results");
        return results.getJSONObject(0);
    }

    static void updateEvent(String region, JSONObject fields) throws Exception {
        // The event is looked up first to get its objectId. PUT changes only the given fields.
        call("PUT", "classes/Event/" + event(region).getString("objectId"), fields);
    }

    static JSONObject treasure(int week, int index) throws Exception {
        JSONObject where = new JSONObject().put("week", week).put("index", index);
        return call("GET", "classes/Treasure?where="
                + java.net.URLEncoder.encode(where.toString(), "UTF-8"), null).getJSONArray("results").getJSONObject(0);
    }

    static JSONObject pointer(String className, String objectId) throws Exception {
        // This is Parse's JSON form of a pointer, used both in where clauses and in array fields.
        return new JSONObject().put("__type", "Pointer").put("className", className).put("objectId", objectId);
    }

    static JSONObject date(long millis) throws Exception {
        // Produces Parse's date form, an ISO 8601 string with milliseconds and a literal Z. For
        // example, 1500 ms after the epoch ends in 00:00:01.500Z.
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // Without UTC the formatter would use the machine's time zone while the literal Z claims
        // UTC.
        format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return new JSONObject().put("__type", "Date").put("iso", format.format(new java.util.Date(millis)));
    }
}
