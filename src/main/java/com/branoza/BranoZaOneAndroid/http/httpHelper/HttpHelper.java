package com.branoza.BranoZaOneAndroid.http.httpHelper;

import android.os.Handler;
import android.os.Looper;

import com.branoza.BranoZaOneAndroid.BuildConfig;
import com.branoza.BranoZaOneAndroid.http.response.UserResponse;
import com.branoza.BranoZaOneAndroid.http.rest.ApiInterface;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Calls to the club's mobile API about the user: registration of the signed-in user and password
 * change. The club's vendor credentials (vendor_id, api_key, username, passcode) are not part of
 * the app, so they are left out of the requests.
 */
public class HttpHelper {

    public interface HttpCall {
        void onResponse();

        void onFailure();
    }

    private static ApiInterface getApi() {
        return getApi(UserPreferences.getInstance().getBaseMobileApiUrl());
    }

    /**
     * The API at baseUrl; answers reach their callbacks on the main thread.
     */
    static ApiInterface getApi(String baseUrl) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(ApiInterface.class);
    }

    /**
     * Registers the user with the club, with the registration code when one is given. methodType
     * is "R" for a new account and "U" for a login.
     */
    public static void registerUser(String source, String firstName, String lastName, String uuid, String email,
                                    String deviceToken, String mobilePhone, String gender, String password,
                                    String code, String methodType, String appBundleId, final HttpCall callback) {
        Call<UserResponse> call;
        if (code != null && !code.isEmpty()) {
            call = getApi().registerUserWithCode(source, null, null, null, null, firstName, lastName, uuid, email,
                    deviceToken, methodType, mobilePhone, gender, password, password, code, appBundleId,
                    "android", BuildConfig.VERSION_NAME);
        } else {
            call = getApi().registerUserWithoutCode(source, null, null, null, null, firstName, lastName, uuid, email,
                    deviceToken, methodType, mobilePhone, gender, password, password, appBundleId,
                    "android", BuildConfig.VERSION_NAME);
        }
        call.enqueue(new Callback<UserResponse>() {
            @Override
            public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                if (response.isSuccessful() && response.body() != null && response.body().isSuccess()) {
                    callback.onResponse();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<UserResponse> call, Throwable t) {
                callback.onFailure();
            }
        });
    }

    public static void changePassword(String uuid, String password, String appBundleId, final HttpCall callback) {
        String url = UserPreferences.getInstance().getBaseUrlService() + "change_password.php";
        getApi().changePassword(url, null, null, null, uuid, password, password, appBundleId).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    callback.onResponse();
                } else {
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure();
            }
        });
    }
}
