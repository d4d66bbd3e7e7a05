package com.branoza.BranoZaOneAndroid.http.httpHelper;

import com.branoza.BranoZaOneAndroid.utils.UserPreferences;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Uploads the member's profile photo to the club's mobile API, which then serves it under the base
 * image URL as <uuid>.jpg.
 */
public class ProfileHttp {

    public interface HttpCall {
        void onFailure();

        void onSuccess(String response);
    }

    /**
     * Sends the file as the multipart part "file" named <uuid>.jpg; the callback runs on the main
     * thread with the server's answer.
     */
    public static void sendProfileImage(File imageFile, final HttpCall callback) {
        String url = UserPreferences.getInstance().getBaseUrlService() + "upload_profile_image.php";
        MultipartBody.Part part = MultipartBody.Part.createFormData("file",
                UserPreferences.getInstance().getUuid() + ".jpg",
                RequestBody.create(MediaType.parse("image/jpeg"), imageFile));

        HttpHelper.getApi(UserPreferences.getInstance().getBaseMobileApiUrl()).submitImageProfile(url, part).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        callback.onSuccess(response.body().string());
                        return;
                    }
                } catch (IOException e) {
                    // An unreadable answer counts as a failed upload.
                }
                callback.onFailure();
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure();
            }
        });
    }
}
