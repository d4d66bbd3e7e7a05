/*
 * Keeps the member's account fields, the server addresses and the menu JSON in one private
 * SharedPreferences file that the whole process shares. getInstance(Context) has to run first, and
 * the Javadoc says the Application does this. After that, getInstance() hands back the same
 * object; before it, getInstance() returns null. Every string goes through get and put, so a
 * missing key reads as "" rather than null, and each write is made with apply. Menus are stored as
 * raw JSON text and are parsed into MainMenu lists by Gson on every read.
 */
package com.branoza.BranoZaOneAndroid.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.branoza.BranoZaOneAndroid.model.MainMenu;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * The signed-in user's details and the loaded configuration, kept in SharedPreferences.
 */
public class UserPreferences {

    /**
     * Name of the backing file. Changing it would leave every value stored under the old name
     * unreachable, so an existing install would look signed out.
     */
    private static final String PREFS_NAME = "user_preferences";

    /**
     * Volatile so that a thread calling getInstance() sees the object published inside the
     * synchronized block of the other overload.
     */
    private static volatile UserPreferences instance;

    private SharedPreferences mPrefs;

    private UserPreferences(Context context) {
        // The application context is used so that the static instance never holds on to an
        // Activity that was passed in.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Binds the preferences to the given context's application; called from the Application.
     */
    public static UserPreferences getInstance(Context context) {
        // Each call builds a new object and replaces the shared one. All of them read the same
        // file, so stored values survive the replacement.
        synchronized (UserPreferences.class) {
            instance = new UserPreferences(context);
        }
        return instance;
    }

    /**
     * Returns null until getInstance(Context) has run. Callers such as FeedSavedFirestoreUtils,
     * ShowQRDialog and EventsViewModel then fail on the call they make through it.
     */
    public static UserPreferences getInstance() {
        return instance;
    }

    private String get(String key) {
        // The "" default means no string getter returns null for an unset key, and isAuthorized
        // and getMenus depend on that.
        return mPrefs.getString(key, "");
    }

    private void put(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a put already sees the new value. Passing null removes the key, which
        // then reads back as "".
        mPrefs.edit().putString(key, value).apply();
    }

    private ArrayList<MainMenu> getMenus(String key) {
        String json = get(key);
        // A missing or empty key gives a new empty list without calling Gson. Malformed JSON is
        // not caught here, so Gson's exception reaches the caller.
        if (TextUtils.isEmpty(json)) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the generic type ArrayList<MainMenu>, which
        // erasure would otherwise lose. Each read returns a fresh list, so changes to it are never
        // written back.
        return new Gson().fromJson(json, new TypeToken<ArrayList<MainMenu>>() {}.getType());
    }

    // A stored uuid means login or registration has completed.
    public boolean isAuthorized() {
        // Setting the uuid to "" or null makes this false again.
        return !TextUtils.isEmpty(getUuid());
    }

    public boolean isDarkMode() {
        // Booleans are read straight from the prefs rather than through get, and they default to
        // false when never written.
        return mPrefs.getBoolean("dark_mode", false);
    }

    public boolean isVideoOnboard() {
        return mPrefs.getBoolean("video_onboard", false);
    }

    public String getFullName() {
        // trim drops the joining space when a part is missing. First "Ana" with no last name gives
        // "Ana", and neither name set gives "".
        return (get("first_name") + " " + get("last_name")).trim();
    }

    public ArrayList<MainMenu> getMainMenu() {
        return getMenus("main_menu");
    }

    /**
     * The JSON is stored as given without being checked. It is only parsed later, when getMainMenu
     * reads it through getMenus.
     */
    public void setMainMenu(String json) {
        put("main_menu", json);
    }

    public ArrayList<MainMenu> getHorizontalMenu() {
        return getMenus("horizontal_menu");
    }

    public void setHorizontalMenu(String json) {
        put("horizontal_menu", json);
    }

    public String getUuid() {
        return get("uuid");
    }

    public void setUuid(String uuid) {
        // Any non-empty value here makes isAuthorized true.
        put("uuid", uuid);
    }

    public String getEmail() {
        return get("email");
    }

    public void setEmail(String email) {
        put("email", email);
    }

    public void setFirstName(String firstName) {
        put("first_name", firstName);
    }

    public void setLastName(String lastName) {
        put("last_name", lastName);
    }

    public void setPwd(String pwd) {
        put("pwd", pwd);
    }

    public void setUserType(String userType) {
        put("user_type", userType);
    }

    public String getPrograms() {
        return get("programs");
    }

    public void setPrograms(String programs) {
        put("programs", programs);
    }

    public void setDefaultProgram(String defaultProgram) {
        put("default_program", defaultProgram);
    }

    public String getLocations() {
        return get("locations");
    }

    public void setLocations(String locations) {
        put("locations", locations);
    }

    public String getMid() {
        return get("mid");
    }

    public void setMid(String mid) {
        put("mid", mid);
    }

    public void setRoles(String roles) {
        put("roles", roles);
    }

    public String getQRText() {
        return get("qr_text");
    }

    public void setQRText(String qrText) {
        put("qr_text", qrText);
    }

    public void setProgramsEnabled(String programsEnabled) {
        put("programs_enabled", programsEnabled);
    }

    public String getSeries() {
        return get("series");
    }

    public void setSeries(String series) {
        put("series", series);
    }

    public String getVersion() {
        return get("version");
    }

    public void setVersion(String version) {
        put("version", version);
    }

    public void setEnv(String env) {
        put("env", env);
    }

    public String getSignatureVersion() {
        return get("signature_version");
    }

    public void setSignatureVersion(String signatureVersion) {
        put("signature_version", signatureVersion);
    }

    public String getBaseMobileApiUrl() {
        return get("base_mobile_api_url");
    }

    public void setBaseMobileApiUrl(String url) {
        put("base_mobile_api_url", url);
    }

    public void setBaseMobileApiUrlProd(String url) {
        put("base_mobile_api_url_prod", url);
    }

    public String getBaseUrlService() {
        return get("base_url_service");
    }

    public void setBaseUrlService(String url) {
        put("base_url_service", url);
    }

    public String getBaseImageUrl() {
        return get("base_image_url");
    }

    public void setBaseImageUrl(String url) {
        put("base_image_url", url);
    }

    public String getEventList() {
        return get("events_list");
    }

    public void setEventList(String url) {
        put("events_list", url);
    }

    public void setClassesListUrl(String url) {
        put("classes_list", url);
    }

    public void setCheckInClass(String url) {
        put("checkin_class", url);
    }

    public void setReserveClass(String url) {
        put("reserve_class", url);
    }

    public void setSettingListUrl(String url) {
        put("settings_list", url);
    }

    public void setHomeListUrl(String url) {
        put("home_list", url);
    }

    public void setLeaderboardListUrl(String url) {
        put("leaderboard_list", url);
    }

    public void setBenchmarkListUrl(String url) {
        put("benchmark_list", url);
    }

    public void setWorkoutsListUrl(String url) {
        put("workouts_list", url);
    }

    public void setWorkoutsListMultipleUrl(String url) {
        put("workouts_list_multi", url);
    }

    public void setWorkoutsScoresUrl(String url) {
        put("workouts_scores", url);
    }

    public void setSaveWorkoutScoresMultipleUrl(String url) {
        put("workout_scores_multiple", url);
    }

    public String getMoreUrl() {
        return get("base_more_url");
    }

    public void setMoreUrl(String url) {
        put("base_more_url", url);
    }

    public void setClassesSubMenu(String json) {
        put("classes_submenu", json);
    }

    public void setLeaderboardSubMenu(String json) {
        put("leaderboard_submenu", json);
    }

    public void setWorkoutsSubMenu(String json) {
        put("workouts_submenu", json);
    }

    public void setMidDefaultProgramUrl(String url) {
        put("mid_default_program_url", url);
    }

    public void setMidProgramUrl(String url) {
        put("mid_program_url", url);
    }

    public void setBenchmarkHeaderUrl(String url) {
        put("header_benchmark", url);
    }

    public void setLeaderboardHeaderUrl(String url) {
        put("header_leaderboard", url);
    }

    public void setTrackingWorkoutHeaderUrl(String url) {
        put("header_workout", url);
    }

    public void setSeriesWorkoutListUrl(String url) {
        put("series_workout_list", url);
    }

    public void setSeriesWorkoutDetailsListUrl(String url) {
        put("series_workout_list_detail", url);
    }

    public void setSeriesWorkoutDetailsMultiListUrl(String url) {
        put("series_workout_list_detail_multi", url);
    }
}
