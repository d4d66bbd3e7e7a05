package com.branoza.BranoZaOneAndroid.http.httpHelper;

import okhttp3.ResponseBody;

/**
 * Answers of the requests about the Firebase environment (SplashActivity listens to them).
 */
public class FirebaseHttp {

    public interface HttpCall {
        void onFailure();

        void onResponseFirebaseData(String resp);

        void onSuccess(ResponseBody body);
    }
}
