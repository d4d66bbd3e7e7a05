/*
 * Shows an event's menu, where each of four buttons loads a page about that event into an embedded
 * WebView, and a switch turns notifications for the event on or off. When the view is created, it
 * wires up the controls and starts a lasting listener on the Firebase "configuration" node. That
 * listener fills the four base URLs that the buttons append query parameters to, and onDestroyView
 * detaches it. The event and the location come from the arguments bundle that
 * newInstance(EventItem, String) builds. Each switch change reads the notification base URL once
 * from the same node and sends a request through EventHttp, whose callbacks close the loading
 * dialog.
 */
package com.branoza.BranoZaOneAndroid.fragment.Events;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.EventHttp;
import com.branoza.BranoZaOneAndroid.http.request.SubmitNotificationRequest;
import com.branoza.BranoZaOneAndroid.model.Event;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.List;

import okhttp3.ResponseBody;

public class EventMenuDetailsFragment extends RootFragment implements View.OnClickListener, FirebaseUtils.Callback, EventHttp.HttpCall {

    /**
     * Arguments key for the parcelable EventItem. The location string sits beside it under the
     * plain key "location".
     */
    public static final String BUNDLE_EVENT_MENU =
            "com.branoza.BranoZaOneAndroid.fragment.EventMenuDetailsFragment_EVENT";

    private TextView tvTitle;
    private TextView tvDate;
    private ImageView ivEvent;
    private WebView webView;
    private Switch swNotify;
    private ImageView ivHeaderList;


    private LinearLayout fragment_event_details_btn_workouts, fragment_event_details_btn_classes,
            fragment_event_details_btn_leaderboard, fragment_event_details_btn_activity,
            fragment_kiosk_btn_activity;
    private ImageView workoutsImageView, classesImageView, leaderboardImageView, activityImageView;


    private FirebaseUtils firebaseUtils = FirebaseUtils.getInstance();
    /**
     * Base URLs start as empty strings and are overwritten by the configuration listener. The
     * membership URL serves the activity button.
     */
    private String base_webview_activity_service = "";
    private String base_webview_class_service = "";
    private String base_webview_leaderboard_service = "";
    private String base_webview_workout_service = "";
    private String base_webview_membership_service = "";

    private EventItem eventItem;
    /**
     * Kept so that onDestroyView can remove exactly the listener instance that
     * retrieveConfigurationInfo added.
     */
    private ValueEventListener configurationListener;

    public EventMenuDetailsFragment() {
    }

    public static EventMenuDetailsFragment newInstance() {
        return new EventMenuDetailsFragment();
    }

    /**
     * onClick and submitNotification both read the event and the location back from these
     * arguments. They therefore need a fragment built by this factory, not by the no-argument one.
     */
    public static EventMenuDetailsFragment newInstance(EventItem event, String location){
        EventMenuDetailsFragment fragment = new EventMenuDetailsFragment();

        // The 1 is only an initial capacity, and the Bundle grows to hold both entries.
        Bundle args = new Bundle(1);
        args.putParcelable(BUNDLE_EVENT_MENU, event);
        args.putString("location", location);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvTitle = view.findViewById(R.id.fragment_event_details_tv_title);
        tvDate = view.findViewById(R.id.fragment_event_details_tv_date);
        ivEvent = view.findViewById(R.id.fragment_event_details_iv_event);
        webView = view.findViewById(R.id.fragment_event_details_webview);
        swNotify = view.findViewById(R.id.fragment_event_details_sw_notify);
        ivHeaderList = view.findViewById(R.id.ivHeaderList);

        workoutsImageView= view.findViewById(R.id.workoutsImageView);
        classesImageView= view.findViewById(R.id.classesImageView);
        leaderboardImageView= view.findViewById(R.id.leaderboardImageView);
        activityImageView= view.findViewById(R.id.activityImageView);

        // Fires on every change of checked state, whether the user made it or setChecked did in
        // success or failed. Each change sends a new notification request.
        swNotify.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setEventNotification(isChecked);
            }
        });

        fragment_event_details_btn_workouts= view.findViewById(R.id.fragment_event_details_btn_workouts);
        fragment_event_details_btn_classes= view.findViewById(R.id.fragment_event_details_btn_classes);
        fragment_event_details_btn_leaderboard= view.findViewById(R.id.fragment_event_details_btn_leaderboard);
        fragment_event_details_btn_activity = view.findViewById(R.id.fragment_event_details_btn_activity);
        fragment_kiosk_btn_activity = view.findViewById(R.id.fragment_kiosk_btn_activity);

        // Only these four buttons get the fragment as their click listener, and onClick handles
        // exactly their ids.
        fragment_event_details_btn_workouts.setOnClickListener(this);
        fragment_event_details_btn_classes.setOnClickListener(this);
        fragment_event_details_btn_leaderboard.setOnClickListener(this);
        fragment_event_details_btn_activity.setOnClickListener(this);
        // Until the first snapshot arrives, the base URLs stay empty strings, so a link built
        // before then starts with the query text alone.
        retrieveConfigurationInfo();
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_menu_event_details;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches the persistent listener so that it stops writing base URLs into a fragment that
        // no longer has a view.
        FirebaseUtils.getInstance().getFirebaseRef().child("configuration").removeEventListener(configurationListener);
    }

    public void clearClickedBgItem(){
        // Resets all four icons to gray so that only the selected one is highlighted afterwards.
        workoutsImageView.setImageResource(R.drawable.final_menu_icon_workouts_gray);
        classesImageView.setImageResource(R.drawable.final_menu_icon_classes_gray);
        leaderboardImageView.setImageResource(R.drawable.final_menu_icon_leaderboard_gray);
        activityImageView.setImageResource(R.drawable.final_menu_icon_membership_gray);
    }


    public void setClickedBgItems(int id){
        // Clears first, then tints only the tapped button's icon teal. An id outside the four
        // cases leaves every icon gray.
        clearClickedBgItem();
        switch (id){
            case R.id.fragment_event_details_btn_activity:
                activityImageView.setImageResource(R.drawable.final_menu_icon_membership_teal);
                break;
            case R.id.fragment_event_details_btn_classes:
                classesImageView.setImageResource(R.drawable.final_menu_icon_classes_teal);
                break;
            case R.id.fragment_event_details_btn_leaderboard:
                leaderboardImageView.setImageResource(R.drawable.final_menu_icon_leaderboard_teal);
                break;
            case R.id.fragment_event_details_btn_workouts:
                workoutsImageView.setImageResource(R.drawable.final_menu_icon_workouts_teal);
                break;
        }
    }



    @Override
    public void withDatabaseRef(DataSnapshot databaseRef) {
    }


    @Override
    public void onClick(View view) {
        // The event is read again from the arguments on each click rather than cached when the
        // view is created.
        eventItem=getArguments().getParcelable(BUNDLE_EVENT_MENU);
        setClickedBgItems(view.getId());
        switch (view.getId()){

            case R.id.fragment_event_details_btn_activity: {
                // The membership URL gets only the mid parameter. For example, base "B" and mid 7
                // give "Bmid=7".
                String link = base_webview_membership_service+"mid="+eventItem.mid;
                Log.d("TAG",link);
                displayWebview(link);
                break;
            }
            case R.id.fragment_event_details_btn_workouts: {
                // With base "B", mid 7 and locationId 3, the link is
                // "Bmid=7&location_id=3&class_date=", with the date parameter left empty. The
                // classes and leaderboard cases build the same shape on their own base.
                String link = base_webview_workout_service +"mid="+eventItem.mid+"&location_id="+eventItem.locationId+"&class_date=";
                Log.d("TAG", link);
                displayWebview(link);
                break;
            }
            case R.id.fragment_event_details_btn_classes: {
                String link = base_webview_class_service+"mid="+eventItem.mid+"&location_id="+eventItem.locationId+"&class_date=";
                Log.d("TAG", link);
                displayWebview(link);
                break;
            }

            case R.id.fragment_event_details_btn_leaderboard: {
                String link = base_webview_leaderboard_service+"mid="+eventItem.mid+"&location_id="+eventItem.locationId+"&class_date=";
                Log.d("TAG", link);
                displayWebview(link);
                break;
            }
        }
    }


    private void retrieveConfigurationInfo() {
        // addValueEventListener keeps listening, so a later change to "configuration" replaces
        // these values until onDestroyView removes the listener.
        configurationListener = FirebaseUtils.getInstance().getFirebaseRef().child("configuration").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // An empty node is ignored. Each key is copied only when present, so a key that is
                // missing keeps its previous value or the empty default.
                if(snapshot.hasChildren()){
                    if (snapshot.child("base_webview_membership_service").exists()){
                        // The cast expects a string value. A value stored as any other type throws
                        // ClassCastException here.
                        base_webview_membership_service=(String)snapshot.child("base_webview_membership_service").getValue();
                        Log.d("MENBERSHIP",base_webview_membership_service);
                    }
                    if (snapshot.child("base_webview_class_service").exists()){
                        base_webview_class_service=(String)snapshot.child("base_webview_class_service").getValue();
                    }
                    if (snapshot.child("base_webview_leaderboard_service").exists()){
                        base_webview_leaderboard_service=(String)snapshot.child("base_webview_leaderboard_service").getValue();
                    }
                    if (snapshot.child("base_webview_workout_service").exists()){
                        base_webview_workout_service =(String)snapshot.child("base_webview_workout_service").getValue();
                    }
                }
            }
            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }


    private void setEventNotification(final boolean isChecked) {
        // Reads the configuration once per toggle instead of keeping a listener. isChecked is
        // final so that the anonymous listener can capture it.
        FirebaseUtils.getInstance().getFirebaseRef().child("configuration").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                if (snapshot.hasChildren()) {
                    // If the key is missing, getValue returns null and that null is passed on as
                    // the base URL.
                    String base_notification_url = (String) snapshot.child("base_notification_url").getValue();
                    submitNotification(base_notification_url, isChecked);
                }
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
    }

    private void submitNotification(String base_notification_url, boolean isChecked) {
        // Opens the loading dialog, which onSuccess, onFailure or onResponseData closes when
        // EventHttp reports back.
        showLoadingDialog();
        // The request carries the user id from preferences, the location from the arguments, and
        // the new switch state.
        EventHttp.submitEventNotification(base_notification_url, new SubmitNotificationRequest(
                UserPreferences.getInstance().getUuid(), getArguments().getString("location"), isChecked), this);
    }

    private void displayWebview(String link) {

        // JavaScript and the custom client are applied again before every load, so link taps stay
        // inside this WebView.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new EventWebViewClient());
        webView.loadUrl(link);


    }


    @Override
    public void success(FirebaseUser user) {
        // These two FirebaseUtils callbacks set the switch directly. If the state actually
        // changes, the switch listener fires and sends another notification request.
        swNotify.setChecked(true);
    }

    @Override
    public void failed(FirebaseUtils.ErrorType errorType) {
        swNotify.setChecked(false);
    }

    @Override
    public void onFailure() {
        // These EventHttp callbacks only close the dialog that submitNotification opened. Neither
        // the response body nor the event list is used.
        dismissLoadingDialog();
    }

    @Override
    public void onSuccess(ResponseBody responseBody) {
        dismissLoadingDialog();
    }

    @Override
    public void onResponseData(List<Event> eventsList) {
        dismissLoadingDialog();
    }


    private void getEventNotificationStatus() {
    }

    /**
     * This class opens url on webView
     */

    private class EventWebViewClient extends WebViewClient {
        /**
         * Loads every navigated URL inside this same WebView and returns true, so the WebView does
         * not also handle it. It also calls dismissLoadingDialog on each navigation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            webView.loadUrl(url);
            dismissLoadingDialog();
            return true;
        }
    }

}
