/*
 * Declares the Retrofit service for the app's backend, where each method maps to one HTTP request.
 * @Query values are appended to the URL, @Field values go in a form body, and a @Url parameter
 * replaces the relative path so the caller picks the endpoint at run time. A method only builds a
 * Call, and nothing is sent until the caller executes or enqueues it. Most methods return the raw
 * ResponseBody for the caller to parse, while a few are converted into UserResponse, Benchmark,
 * WorkoutItem or SeriesItem models. Many requests repeat the same api_key, username and passcode
 * query trio.
 */
package com.branoza.BranoZaOneAndroid.http.rest;

import com.branoza.BranoZaOneAndroid.http.request.SubmitNotificationRequest;
import com.branoza.BranoZaOneAndroid.http.response.UserResponse;
import com.branoza.BranoZaOneAndroid.model.Series.SeriesItem;
import com.branoza.BranoZaOneAndroid.model.Views.Benchmark.Benchmark;
import com.branoza.BranoZaOneAndroid.model.Views.Workout.WorkoutItem;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {

    /**
     * Starts a two-step email check whose second step is validatePin, which must receive the same
     * email plus the pin the user entered.
     */
    @GET("generatepin/?")
    Call<ResponseBody> sendPin(
            @Query("email_address") String email
    );

    /**
     * Both values travel in the query string, and the caller reads the raw body to learn the
     * outcome.
     */
    @GET("validatepin/?")
    Call<ResponseBody> validatePin(
            @Query("email_address") String email,
            @Query("pin_code") String pinCode
    );

    @FormUrlEncoded
    @POST("onboard/?")
    Call<ResponseBody> validatePassword(
            @Query("email_address") String email,
            @Field("password") String password
    );

    /**
     * Unlike the two uuid.php POST variants below, this is a GET whose path has an extra api/
     * segment, so its final URL resolves differently against the base URL. Every value, including
     * the device token, is sent as a query parameter, and the reply is converted into
     * UserResponse.
     */
    @GET("api/uuid.php?")
    Call<UserResponse> registerUser(
            @Query("source") String source,
            @Query("vendor_id") String vendorId,
            @Query("api_key") String apiKey,
            @Query("username") String username,
            @Query("passcode") String employeeId,
            @Query("first_name") String firstName,
            @Query("last_name") String lastName,
            @Query("uuid") String uuid,
            @Query("email_address") String email,
            @Query("token_id") String deviceToken,
            @Query("method_type") String methodType);

    /**
     * Retrofit leaves out any query parameter whose value is null, so passing null for code sends
     * the same parameter set as registerUserWithoutCode. Only the two password fields go in the
     * form body; everything else is in the query string.
     */
    @FormUrlEncoded
    @POST("uuid.php?")
    Call<UserResponse> registerUserWithCode(
            @Query("source") String source,
            @Query("vendor_id") String vendorId,
            @Query("api_key") String apiKey,
            @Query("username") String username,
            @Query("passcode") String employeeId,
            @Query("first_name") String firstName,
            @Query("last_name") String lastName,
            @Query("uuid") String uuid,
            @Query("email_address") String email,
            @Query("token_id") String deviceToken,
            @Query("method_type") String methodType,
            @Query("mobile_phone") String mobile_phone,
            @Query("gender") String gender,
            @Field("password") String password,
            @Field("password_confirm") String password_confirm,
            @Query("code") String code,
            @Query("app_bundle_id") String appBundleId,
            @Query("platform") String platform,
            @Query("version") String version);

    /**
     * Sends the same request as registerUserWithCode without the code parameter, posted to the
     * same uuid.php path.
     */
    @FormUrlEncoded
    @POST("uuid.php?")
    Call<UserResponse> registerUserWithoutCode(
            @Query("source") String source,
            @Query("vendor_id") String vendorId,
            @Query("api_key") String apiKey,
            @Query("username") String username,
            @Query("passcode") String employeeId,
            @Query("first_name") String firstName,
            @Query("last_name") String lastName,
            @Query("uuid") String uuid,
            @Query("email_address") String email,
            @Query("token_id") String deviceToken,
            @Query("method_type") String methodType,
            @Query("mobile_phone") String mobile_phone,
            @Query("gender") String gender,
            @Field("password") String password,
            @Field("password_confirm") String password_confirm,
            @Query("app_bundle_id") String appBundleId,
            @Query("platform") String platform,
            @Query("version") String version);

    /**
     * The caller supplies the whole endpoint through url, and the credential trio, location_id and
     * asset_type are appended to it.
     */
    @GET
    Call<ResponseBody> retrieveHeaderImages(
            @Url String url,
            @Query("api_key") String apiKey,
            @Query("username") String username,
            @Query("passcode") String passcode,
            @Query("location_id") String locationId,
            @Query("asset_type") String assetType);

    /**
     * Like the leaderboard and benchmark header lookups below, sends only location_id, without the
     * api_key, username and passcode trio.
     */
    @GET
    Call<ResponseBody> retrieveTrackingWorkoutHeader(
            @Url String url,
            @Query("location_id") String locationId
    );

    @GET
    Call<ResponseBody> getRegistrationType(
            @Url String url,
            @Query("api_key") String apiKey,
            @Query("username") String username,
            @Query("passcode") String passcode
    );

    /**
     * Adds build and platform to the credential trio, and returns the body unparsed.
     */
    @GET
    Call<ResponseBody> retrieveFirebaseVersion(
            @Url String url,
            @Query("api_key") String apiKey,
            @Query("username") String username,
            @Query("passcode") String passcode,
            @Query("build") String build,
            @Query("platform") String platform
    );

    /**
     * Any query string must already be part of url, because no other parameter is added.
     */
    @GET
    Call<ResponseBody> retrieveGymsByEmail(@Url String url);

    /**
     * fetch_type and vendor_id are passed through as given, next to the credential trio.
     */
    @GET("api/mobileapp.php?")
    Call<ResponseBody> retrieveEvents(@Query("fetch_type") String fetch_type, @Query("vendor_id") String vendor_id, @Query("api_key") String api_key, @Query("username") String username,
                                      @Query("passcode") String passcode);

    /**
     * The two fixed-path overloads of this lookup differ only by the series parameter. locations
     * is a single string, so the caller must join a list into one value.
     */
    @GET("api/bto_mobile_locations.php?")
    Call<ResponseBody> retrieveEventsList(@Query("fetch_type") String fetch_type, @Query("vendor_id") String vendor_id, @Query("api_key") String api_key, @Query("username") String username,
                                          @Query("passcode") String passcode, @Query("locations") String locations);

    @GET("api/bto_mobile_locations.php?")
    Call<ResponseBody> retrieveEventsListData(@Query("fetch_type") String fetch_type, @Query("vendor_id") String vendor_id, @Query("api_key") String api_key, @Query("username") String username,
                                              @Query("passcode") String passcode, @Query("locations") String locations, @Query("series") String series);

    /**
     * This overload takes the endpoint from url instead of a fixed path and adds programs and
     * uuid. Null values are dropped from the query, so the caller can leave out a filter by
     * passing null.
     */
    @GET
    Call<ResponseBody> retrieveEventsListData(@Url String url, @Query("fetch_type") String fetch_type, @Query("vendor_id") String vendor_id, @Query("api_key") String api_key, @Query("username") String username,
                                              @Query("passcode") String passcode, @Query("locations") String locations, @Query("series") String series, @Query("programs") String programs, @Query("uuid") String uuid);

    @GET("api/bto_featured.php?")
    Call<ResponseBody> retrieveEventsSummaryFeature(@Query("fetch_type") String fetch_type, @Query("vendor_id") String vendor_id, @Query("api_key") String api_key, @Query("username") String username,
                                                    @Query("passcode") String passcode);

    /**
     * The target comes from url. Credentials, uuid and the bundle id go in the query, while the
     * new password and its confirmation go in the form body.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> changePassword(
            @Url String url,
            @Query("api_key") String apiKey,
            @Query("username") String username,
            @Query("passcode") String passcode,
            @Query("uuid") String uuid,
            @Field("new_password") String newPass,
            @Field("confirm_password") String confirmPassword,
            @Query("app_bundle_id") String appBundleId
    );

    // Benchmark
    @GET
    Call<List<Benchmark>> retrieveBenchmark(
            @Url String url,
            @Query("mid") String mid,
            @Query("location_id") String locationId
    );

    // Workouts
    @GET
    Call<List<WorkoutItem>> retrieveWorkouts(
            @Url String url,
            @Query("date_select") String selectedDate,
            @Query("template_type") String templateType,
            @Query("CLASS_START_DATE") String classStartDate,
            @Query("location_id") String locationId,
            @Query("mid") String mid
    );

    // Leaderboard
    @GET
    Call<ResponseBody> retrieveLeaderboard(
            @Url String url,
            @Query("mid") String mid,
            @Query("id") String uuid,
            @Query("date_select") String selectedDate,
            @Query("template_type") String templateType,
            @Query("CLASS_START_DATE") String classStartDate,
            @Query("CLASS_END_DATE") String classEndDate,
            @Query("LOCATION_ID") String locationId,
            @Query("gender") String gender
    );

    /**
     * Query keys are case-sensitive in a URL, so the upper-case CLASS_START_DATE and
     * CLASS_END_DATE keys must be kept exactly as written.
     */
    @GET
    Call<ResponseBody> retrieveClasses(
            @Url String url,
            @Query("date_select") String selectedDate,
            @Query("location_id") String locationId,
            @Query("mid") String mid,
            @Query("CLASS_START_DATE") String classStartDate,
            @Query("CLASS_END_DATE") String classEndDate
    );

    /**
     * A GET with no body and no parameters, so the caller must build the whole request, score
     * included, into url.
     */
    @GET
    Call<ResponseBody> submitWorkoutsScore(
            @Url String url
    );

    @GET
    Call<ResponseBody> retrieveLeaderboardHeader(
            @Url String url,
            @Query("location_id") String locationId
    );

    @GET
    Call<ResponseBody> retrieveBenchmarkHeader(
            @Url String url,
            @Query("location_id") String locationId
    );

    /**
     * segment_id is a primitive int, so unlike the String parameters it is always sent and cannot
     * be dropped by passing null. The JSON array is converted into SeriesItem objects.
     */
    @GET
    Call<List<SeriesItem>> retrieveSeriesDetailsList(
            @Url String url,
            @Query("segment_id") int segment_id,
            @Query("location_id") String location_id,
            @Query("mid") String userId
    );

    @GET
    Call<List<SeriesItem>> retrieveSeriesList(
            @Url String url,
            @Query("series_id") String series_id
    );

    /**
     * As with submitWorkoutsScore, the caller builds every parameter into url.
     */
    @GET
    Call<ResponseBody> submitDefaultProgram(
            @Url String url
    );

    @Multipart
    @POST
    Call<ResponseBody> submitImageProfile(
            @Url String url,
            @Part MultipartBody.Part file
    );

    /**
     * The path has no leading slash, so it resolves relative to the base URL's path. The login
     * email and password are sent as form fields.
     */
    @FormUrlEncoded
    @POST("login_webview_script.php")
    Call<ResponseBody> submitLogin(
            @Field("login_email") String email,
            @Field("login_pass") String pass
    );

    /**
     * Each map entry becomes one form field, so any number of scores can be posted in one request.
     * Retrofit rejects a null key or a null value in the map.
     */
    @FormUrlEncoded
    @POST
    Call<ResponseBody> submitMultipleWorkoutsScore(
            @Url String url,
            @FieldMap Map<String, String> fields
    );

    /**
     * The request object is serialized into the body by the Retrofit converter, and no credentials
     * are added here.
     */
    @POST("branoza-subscriptions")
    Call<ResponseBody> submitEventNotification(
            @Body SubmitNotificationRequest request
    );

    /**
     * The message text is a query parameter of a GET, so it is URL-encoded into the URL rather
     * than sent in a body.
     */
    @GET("chat.php?")
    Call<ResponseBody> submitMessage(
            @Query("api_key") String apiKey,
            @Query("username") String userName,
            @Query("passcode") String passcode,
            @Query("mid") String mid,
            @Query("message") String message
    );
}
