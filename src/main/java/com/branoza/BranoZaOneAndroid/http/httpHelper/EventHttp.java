/*
 * Sends one notification subscription through the API built for the given base URL and turns the
 * outcome into HttpCall calls: an HTTP 2xx answer goes to onSuccess with the raw body, anything
 * else goes to onFailure.
 */
package com.branoza.BranoZaOneAndroid.http.httpHelper;

import com.branoza.BranoZaOneAndroid.http.request.SubmitNotificationRequest;
import com.branoza.BranoZaOneAndroid.model.Event;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Requests about a single event: the event notification subscription.
 */
public class EventHttp {

    public interface HttpCall {
        void onFailure();

        void onSuccess(ResponseBody responseBody);

        void onResponseData(List<Event> eventsList);
    }

    /**
     * Posts the subscription to baseNotificationUrl + "branoza-subscriptions". The answer reaches
     * the callback on the main thread.
     */
    public static void submitEventNotification(String baseNotificationUrl, SubmitNotificationRequest request,
                                               final HttpCall callback) {
        // getApi builds a new Retrofit instance on every call, using the base URL the caller
        // passes.
        HttpHelper.getApi(baseNotificationUrl)
                .submitEventNotification(request)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            // The body is passed on unread, so the callback owns it and must
                            // consume or close it.
                            callback.onSuccess(response.body());
                        } else {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Network errors and HTTP errors both end in onFailure, so the caller
                        // cannot tell them apart.
                        callback.onFailure();
                    }
                });
    }
}
