package com.branoza.BranoZaOneAndroid.http.httpHelper;

import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrieves the user's memberships and events from the configured events_list URL. The fetch type
 * and the club's vendor credentials are not part of the app, so they are left out of the request.
 */
public class EventListHttp {

    public interface HttpCall {
        void onFailure();

        void onSuccess(ResponseBody responseBody);

        void onResponseData(List<EventItem> events);
    }

    /**
     * Asks for the events of the user's stored locations, series and programs. The JSON array
     * answered is read into EventItem and handed to onResponseData on the main thread.
     */
    public static void retrieveEventsList(final HttpCall callback) {
        UserPreferences preferences = UserPreferences.getInstance();
        HttpHelper.getApi(preferences.getBaseMobileApiUrl()).retrieveEventsListData(preferences.getEventList(), null, null, null, null, null,
                preferences.getLocations(), preferences.getSeries(), preferences.getPrograms(), preferences.getUuid())
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.isSuccessful()) {
                            List<EventItem> events = new Gson().fromJson(response.body().charStream(),
                                    new TypeToken<List<EventItem>>() {}.getType());
                            callback.onResponseData(events);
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
