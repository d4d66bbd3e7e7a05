package com.branoza.BranoZaOneAndroid.viewmodel.Events;

import com.branoza.BranoZaOneAndroid.http.httpHelper.EventListHttp;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.viewmodel.DataLoadListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

/**
 * Singleton holding the user's memberships and events. setListener must be called before any
 * load, since every outcome goes to the listener.
 */
public class EventsViewModel {
    private static volatile EventsViewModel instance;

    private DataLoadListener<EventItem, Boolean> mListener;
    private List<EventItem> lsEvents = new ArrayList<>();
    private String eventsUuid = "";

    public static EventsViewModel getInstance() {
        if (instance == null) {
            synchronized (EventsViewModel.class) {
                if (instance == null) {
                    instance = new EventsViewModel();
                }
            }
        }
        return instance;
    }

    public void setListener(DataLoadListener<EventItem, Boolean> listener) {
        mListener = listener;
    }

    /**
     * A non-empty list kept from an earlier load for the same user is handed back without a
     * request, unless forceRetrieve is set.
     */
    public void loadEvents(boolean forceRetrieve) {
        final String uuid = UserPreferences.getInstance().getUuid();
        if (!forceRetrieve && lsEvents.size() > 0 && uuid.equals(eventsUuid)) {
            mListener.onLoadSuccess(lsEvents);
            return;
        }
        EventListHttp.retrieveEventsList(new EventListHttp.HttpCall() {
            @Override
            public void onFailure() {
                mListener.onLoadFailure(true);
            }

            @Override
            public void onSuccess(ResponseBody responseBody) {
            }

            @Override
            public void onResponseData(List<EventItem> events) {
                lsEvents = events;
                eventsUuid = uuid;
                mListener.onLoadSuccess(lsEvents);
            }
        });
    }
}
