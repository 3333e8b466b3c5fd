/*
 * Stores the signed-in user's account details, counters and flags in the app's default
 * SharedPreferences under fixed string keys. When a key is missing, getters fall back to a
 * default: an empty string for text, 0 for counters, true for normal login and notifications, and
 * false for the registration flag and location. Setters write through apply, which updates the
 * in-memory values at once and saves to disk in the background.
 */
package app.pelritix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class UserPreferences {

    private final SharedPreferences prefs;


    public UserPreferences(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }


    /**
     * Each field goes through its own editor and apply, so the eight values are saved as separate
     * updates, not one batch.
     */
    public void saveUser(String name, String email, String password, String token, String uid, String phone, String paypal, boolean normal_login) {
        prefs.edit().putString("name", name).apply();
        prefs.edit().putString("email", email).apply();
        prefs.edit().putString("password", password).apply();
        prefs.edit().putString("token", token).apply();
        prefs.edit().putString("uid", uid).apply();
        prefs.edit().putString("phone", phone).apply();
        prefs.edit().putString("paypal", paypal).apply();
        prefs.edit().putBoolean("normal_login", normal_login).apply();

    }

    public String getUid() {
        return prefs.getString("uid", "");
    }

    public String getToken() {
        return prefs.getString("token", "");
    }

    public String getEmail() {
        return prefs.getString("email", "");
    }

    public String getPassword() {
        return prefs.getString("password", "");
    }

    public String getName() {
        return prefs.getString("name", "");
    }

    public String getPaypal() {
        return prefs.getString("paypal", "");
    }

    public void setPaypal(String paypal) {
        prefs.edit().putString("paypal", paypal).apply();
    }

    public boolean isNormalLogin() {
        // Defaults to true, so a user who was never saved counts as a normal login.
        return prefs.getBoolean("normal_login", true);
    }

    /**
     * Counters are plain ints; saving a value replaces the old one, and no increment is done here.
     */
    public int getWatchedVideos() {
        return prefs.getInt("watched_videos", 0);
    }

    public void setWatchedVideos(int videos) {
        prefs.edit().putInt("watched_videos", videos).apply();
    }

    public int getWatchedVideosInPlaylist() {
        return prefs.getInt("watched_videos_in_playlist", 0);
    }

    public void setWatchedVideosInPlaylist(int videos) {
        prefs.edit().putInt("watched_videos_in_playlist", videos).apply();
    }

    public int getNotificationCount() {
        return prefs.getInt("notification_count", 0);
    }

    public void setNotificationCount(int count) {
        prefs.edit().putInt("notification_count", count).apply();
    }

    public String getRegisterPhone() {
        return prefs.getString("register_phone", "");
    }

    public void setRegistrationId(String registration_id) {
        prefs.edit().putString("registration_id", registration_id).apply();
    }

    public String getRegistrationId() {
        return prefs.getString("registration_id", "");
    }

    public void setDeviceId(String deviceId) {
        prefs.edit().putString("device_id", deviceId).apply();
    }

    public String getDeviceId() {
        return prefs.getString("device_id", "");
    }

    public void setRegisterPhone(String phone) {
        prefs.edit().putString("register_phone", phone).apply();
    }

    /**
     * This flag is separate from the stored registration ID itself; setting the ID does not set
     * it.
     */
    public boolean isRegistrationIdSet() {
        return prefs.getBoolean("is_registration_id", false);
    }

    public void setRegistrationIdSet(boolean is_registration_id) {
        prefs.edit().putBoolean("is_registration_id", is_registration_id).apply();
    }

    public boolean isEnableNotification() {
        return prefs.getBoolean("is_enable_notification", true);
    }

    public void setEnableNotification(boolean is_enable_notification) {
        prefs.edit().putBoolean("is_enable_notification", is_enable_notification).apply();
    }

    public boolean isEnableLocation() {
        // The getter and setter share this exact key string; changing it in only one place would
        // lose the saved setting.
        return prefs.getBoolean("is_enable_nocation", false);
    }

    public void setEnableLocation(boolean is_enable_location) {
        prefs.edit().putBoolean("is_enable_nocation", is_enable_location).apply();
    }

    /**
     * Removes every key, including counters, device ID and notification settings, which then read
     * back as their defaults.
     */
    public void clearAll(Context context) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }
}
