/*
 * Shows the member's events home screen: a header with name, date and avatar (or a horizontal menu
 * instead), above a list of event rows. On view creation it binds the views and asks Firebase for
 * user info. That callback starts a non-forced load through the shared EventsViewModel, whose
 * success callback regroups the items in displayItems and hands them to the list adapter; pull to
 * refresh forces a reload. Tapping a row routes to a summary, kiosk, web, series or detail screen,
 * using the row's event and its parallel EventGroup. A captured avatar is previewed locally,
 * uploaded, then reloaded remotely with a new cache signature, while isUploadingImage keeps the
 * preview in place.
 */
package com.branoza.BranoZaOneAndroid.fragment.Events;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.activity.Alerts.AlertsActivity;
import com.branoza.BranoZaOneAndroid.activity.Events.EventSummaryActivity;
import com.branoza.BranoZaOneAndroid.activity.Kiosk.KioskActivity;
import com.branoza.BranoZaOneAndroid.activity.Main.MainActivity;
import com.branoza.BranoZaOneAndroid.activity.RootPager.MainDetailActivity;
import com.branoza.BranoZaOneAndroid.activity.Series.SeriesActivity;
import com.branoza.BranoZaOneAndroid.adapter.EventsListAdapter;
import com.branoza.BranoZaOneAndroid.adapter.HorizontalMenuAdapter;
import com.branoza.BranoZaOneAndroid.fragment.Root.CameraFragment;
import com.branoza.BranoZaOneAndroid.fragment.WebView.WebViewFragment;
import com.branoza.BranoZaOneAndroid.http.httpHelper.ProfileHttp;
import com.branoza.BranoZaOneAndroid.model.EventGroup;
import com.branoza.BranoZaOneAndroid.model.EventItem;
import com.branoza.BranoZaOneAndroid.model.MainMenu;
import com.branoza.BranoZaOneAndroid.model.classes_submenu.ClassesSubMenu;
import com.branoza.BranoZaOneAndroid.utils.CommonUtils;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.branoza.BranoZaOneAndroid.view.dialog.events.ShowQRDialog;
import com.branoza.BranoZaOneAndroid.viewmodel.DataLoadListener;
import com.branoza.BranoZaOneAndroid.viewmodel.Events.EventsViewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.signature.ObjectKey;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves as its own refresh listener, Firebase user callback, event load listener and horizontal
 * menu click listener, so every result flows back into this one fragment.
 */
public class EventsFragment extends CameraFragment
        implements SwipeRefreshLayout.OnRefreshListener, FirebaseUtils.Callback, DataLoadListener<EventItem, Boolean>,
        HorizontalMenuAdapter.Listener {

    private TextView tvName;
    private TextView tvDate;
    private ImageView ivUser;
    private ListView lvEvents;
    private LinearLayout headerLayer;
    private RecyclerView rcHorizontalMenu;
    private HorizontalMenuAdapter menuAdapter;
    private View separateLine;
    private SwipeRefreshLayout swipeRefreshLayout;

    private EventsListAdapter adapter;
    /**
     * Parallel to lsEvents: index i of both lists describes the same list row, and the row click
     * handler reads both at the clicked position.
     */
    private List<EventGroup> lsEventGroups = new ArrayList<>();
    private List<ClassesSubMenu> classesSubMenuList = new ArrayList<>();
    /**
     * Replaced as a whole by displayItems and passed to the adapter; its order is the order of the
     * rows on screen.
     */
    private List<EventItem> lsEvents = new ArrayList<>();
    private ImageView eventsQRImageView;
    private SQLiteDatabase mDb;
    private FrameLayout notificationsBadgeFrameLayout;
    private EventsViewModel viewModel;
    /**
     * Handed only to the first membership row in displayItems.
     */
    private String base64Image = "";

    TransferObserver observer;
    TransferUtility transferUtility;

    /**
     * Codes sent with permission requests: 2 marks a request that includes camera, 1 a request for
     * storage alone.
     */
    private static final int MY_PERMISSIONS_REQUEST_STORAGE = 1;
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    private static final int PICK_PHOTOS_REQUEST_CODE = 1;
    private static final int CAPTURE_IMAGES_FROM_CAMERA = 2;
    protected String imageFilePath;
    /**
     * True from capture until the upload answers; while set, onStart keeps the local preview and
     * downloadImageAWS does nothing.
     */
    private boolean isUploadingImage = false;


    public static EventsFragment newInstance() {
        return new EventsFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A shared instance; submitRetrieveEvents points its listener back at this fragment before
        // each load.
        viewModel = EventsViewModel.getInstance();


        ivUser = view.findViewById(R.id.fragment_events_iv_user);
        tvName = view.findViewById(R.id.fragment_events_tv_name);
        tvDate = view.findViewById(R.id.fragment_events_tv_date);
        lvEvents = view.findViewById(R.id.fragment_events_listview);
        headerLayer= view.findViewById(R.id.headerLayer);
        separateLine= view.findViewById(R.id.separateLine);
        rcHorizontalMenu = view.findViewById(R.id.rcHorizontalMenu);
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        rcHorizontalMenu.setLayoutManager(layoutManager);

        eventsQRImageView = view.findViewById(R.id.eventsQRImageView);
        eventsQRImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showQRDialog();
            }
        });

        notificationsBadgeFrameLayout = view.findViewById(R.id.notificationsBadgeFrameLayout);
        notificationsBadgeFrameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToNotificationsActivity();
            }
        });

        adapter = new EventsListAdapter(getActivity());  // Adapter (Custom adapter).
        lvEvents.setAdapter(adapter);  // Bind data

        configuration();
        // Fills the list from getDataFromDataBase before any network load; since that returns a
        // new empty list, the list starts empty and lsEventGroups is cleared.
        displayEventsFromDataBase();
        lvEvents.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                EventItem event = lsEvents.get(position);
                // Sets the mid on the EventItem held in lsEvents itself, from the group's
                // description, before any routing happens.
                event.mid  = getMidByLocation(lsEventGroups.get(position).description);
                if(lsEventGroups.get(position).description.equals("1")) {
                    getActivity().startActivity(new Intent(getActivity(), EventSummaryActivity.class));
                }else if(lsEventGroups.get(position).description.equals("2")){
                    Intent i = new Intent(getActivity(), KioskActivity.class);
                    i.putExtra("location", lsEventGroups.get(position).description);
                    getActivity().startActivity(i);
                }else{
                    // A usable web URL wins over series and detail routing; its mid comes from the
                    // event's own locationId, not from the group.
                    if (!TextUtils.isEmpty(event.webViewUrl) && CommonUtils.isValidUrl(event.webViewUrl)) {
                        String mid = getMidByLocation(event.locationId);
                        pushFragment(WebViewFragment.newInstance(event.webViewUrl, mid));
                        return;
                    }
                    if(event.series.equals("1")) {
                        // Entries are "location:mid:series", comma separated
                        String myLocations = UserPreferences.getInstance().getSeries();
                        String[] itemsLocation = myLocations.split(",");
                        for(String s: itemsLocation){
                            String[] myLocation = s.split(":");
                            // Entries without exactly three parts are skipped. Example:
                            // "10:m1:55,11:m2:60" with locationId "60" opens SeriesActivity with
                            // location "11", mid "m2", series "60"; with no match, control falls
                            // through to the detail screen.
                            if(myLocation.length == 3 ) {
                                String location = myLocation[0];
                                String mid = myLocation[1];
                                String seriesItem = myLocation[2];
                                if(event.locationId.equals(seriesItem)){
                                    Intent i = new Intent(getActivity(), SeriesActivity.class);
                                    i.putExtra("com.branoza.BranoZaOneAndroid.activity.SeriesActivity.EVENT",event);
                                    i.putExtra("com.branoza.BranoZaOneAndroid.activity.SeriesActivity.LOCATION_ID",location);
                                    i.putExtra("com.branoza.BranoZaOneAndroid.activity.SeriesActivity.MID_ID",mid);
                                    i.putExtra("com.branoza.BranoZaOneAndroid.activity.SeriesActivity.SERIES",seriesItem);
                                    getActivity().startActivity(i);
                                    return;
                                }
                            }
                        }
                    }
                    // Fallback for rows not routed above, also reached when series is "1" but no
                    // stored entry matches.
                    Intent i = new Intent(getActivity(), MainDetailActivity.class);
                    i.putExtra("com.branoza.BranoZaOneAndroid.activity.EventMenuDetailsActivity.EVENT",event);
                    i.putExtra("location",event.locationId);
                    getActivity().startActivity(i);
                }
            }
        });


        swipeRefreshLayout = view.findViewById(R.id.fragment_events_swipe);
        swipeRefreshLayout.setOnRefreshListener(this);

        view.findViewById(R.id.fragment_events_iv_user).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPictureDialog();
            }
        });

        // The answer arrives in withDatabaseRef or failed, and withDatabaseRef starts the first
        // event load.
        FirebaseUtils.getInstance().retrieveUserInfo(this);

        // Runtime permission checks apply only from API 23 on; the returned flag is not used here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        }
    }

    private void configuration(){
        ArrayList<MainMenu> lsHorizontalMenu = UserPreferences.getInstance().getHorizontalMenu();

        // A non-empty horizontal menu replaces the header and its separator. Example: one menu
        // item with tile height 80 sets the recycler's height to dpToPx(80) pixels; invalidate and
        // requestLayout make the new height take effect.
        headerLayer.setVisibility(lsHorizontalMenu.size() > 0 ? View.GONE : View.VISIBLE);
        rcHorizontalMenu.setVisibility(lsHorizontalMenu.size() > 0 ? View.VISIBLE : View.GONE);
        separateLine.setVisibility(lsHorizontalMenu.size() > 0 ? View.GONE : View.VISIBLE);

        if(lsHorizontalMenu.size() > 0) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rcHorizontalMenu.getLayoutParams();
            params.height = CommonUtils.dpToPx(requireActivity(),lsHorizontalMenu.get(0).getTileHeight());
            rcHorizontalMenu.setLayoutParams(params);
            rcHorizontalMenu.invalidate();
            rcHorizontalMenu.requestLayout();

            menuAdapter = new HorizontalMenuAdapter(requireActivity(), lsHorizontalMenu,this);
            rcHorizontalMenu.setAdapter(menuAdapter);
        }
    }

    public void showQRDialog()
    {
        new ShowQRDialog(getContext()).show();
    }

    // Looks up the mid in the stored "location:mid" pairs, comma separated
    public String getMidByLocation(String location) {
        String myLocations = UserPreferences.getInstance().getMid();
        String[] itemsLocation = myLocations.split(",");
        String mid = "";

        for(String s: itemsLocation) {
            String[] myLocation = s.split(":");
            if(myLocation[0].equals(location))
                mid = myLocation[1];
        }

        return mid;
    }

    public void goToNotificationsActivity() {
        getActivity().startActivity(new Intent(getActivity(), AlertsActivity.class));
    }


    /**
     * Resets the avatar to the placeholder on each start, unless an upload runs and its local
     * preview stays. The remote picture replaces it after the delayed load.
     */
    @Override
    public void onStart() {
        super.onStart();
        setTitleImageSmall(R.drawable.logo);
        tvName.setText(UserPreferences.getInstance().getFullName());
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d, yyyy");
        tvDate.setText(sdf.format(new Date()));

        // The delayed remote load below replaces the placeholder when it arrives.
        if (!isUploadingImage) {
            ivUser.setImageResource(R.drawable.ic_action_user);
        }

        downloadImageAWS();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Pull to refresh clears the indicator at once, forces a retrieve and shows the indicator again.
     */
    @Override
    public void onRefresh() {
        swipeRefreshLayout.setRefreshing(false);
        submitRetrieveEvents(true, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Called from load and upload callbacks; the change is queued through post instead of being
     * set at once.
     */
    private void hideRefreshIndicator() {
        post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_events;
    }



    /**
     * Gives the adapter the current lsEvents and redraws; lsEventGroups must already match it
     * index for index.
     */
    private void displayListView() {
        adapter.setItems(lsEvents);
        adapter.notifyDataSetChanged();
    }



    /**
     * Called only on API 23 and above. Storage permissions are requested only when no rationale is
     * due, while camera is always requested when missing. Only one request can be pending, so all
     * go in one request, under the camera code when camera is among them. Returns true only when a
     * camera request was made.
     */
    private boolean checkPermissions() {
        if (getActivity() == null) {
            return false;
        }

        List<String> permissions = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.READ_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }

        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        if (ContextCompat.checkSelfPermission(getActivity().getApplicationContext(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
            // The request carries any storage permissions collected above together with camera, so
            // the camera code covers all of them.
            ActivityCompat.requestPermissions(getActivity(),
                    permissions.toArray(new String[0]),
                    MY_PERMISSIONS_REQUEST_CAMERA);
            return true;
        }

        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(),
                    permissions.toArray(new String[0]),
                    MY_PERMISSIONS_REQUEST_STORAGE);
        }
        return false;
    }




    @Override
    protected void imageCaptured(File imageFile) {
        // Shows the captured file straight away as a round preview, before the upload answers.
        Glide.with(this)
                .load(imageFile)
                .circleCrop()
                .into(ivUser);

        // Set after the preview so that onStart and downloadImageAWS leave it in place while
        // uploading.
        isUploadingImage = true;
        submitProfilePicture(true, imageFile);
    }

    private void submitProfilePicture(boolean showLoading, File imageFile) {
        if (showLoading) {
            showLoadingDialog();
        }
        ProfileHttp.sendProfileImage(imageFile, new ProfileHttp.HttpCall() {
            @Override
            public void onFailure() {
                // Cleared before downloadImageAWS is called, otherwise that reload would return at
                // once.
                isUploadingImage = false;
                dismissLoadingDialog();
                hideRefreshIndicator();
                toastMessage("Please check your internet connection.");
                // Brings back the server picture in place of the local preview.
                downloadImageAWS();
            }

            @Override
            public void onSuccess(String response) {
                isUploadingImage = false;
                dismissLoadingDialog();
                hideRefreshIndicator();
                // A new signature makes the next Glide load of the same URL skip the cached
                // picture and fetch the new one.
                UserPreferences.getInstance().setSignatureVersion(Long.toString(System.currentTimeMillis()));
                // The member may have left the screen while the upload ran.
                MainActivity activity = (MainActivity) getActivity();
                if (activity != null) {
                    activity.updateHeaderImage();
                }


                // refresh image
                downloadImageAWS();
            }
        });
    }

    private void downloadImageAWS() {
        // Checked when the load is scheduled, not when the delayed message runs.
        if (isUploadingImage) {
            return;
        }
        // A one-off main-thread Handler whose message, sent with a one second delay, triggers the
        // load; the message code only identifies the message.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Skips the load if the fragment has been detached during the delay.
                if (getActivity() != null) {
                    // The URL is the stored base URL plus the user's uuid and ".jpg"; the stored
                    // signature version keys Glide's cache, so it changes only after an upload
                    // succeeds.
                    Glide.with(getActivity())
                            .load(UserPreferences.getInstance().getBaseImageUrl() +
                                    UserPreferences.getInstance().getUuid() + ".jpg")
                            .circleCrop()
                            .placeholder(R.drawable.ic_action_user)
                            .signature(new ObjectKey(UserPreferences.getInstance().getSignatureVersion()))
                            .into(ivUser);
                }
            }
        }.sendEmptyMessageDelayed(R.string.unexpected_error, 1000);
    }


    /**
     * showRefresh shows the indicator during the load; forceRetrieve is passed to the view model
     * unchanged.
     */
    private void submitRetrieveEvents(boolean showRefresh, boolean forceRetrieve) {
        if (showRefresh) {
            swipeRefreshLayout.setRefreshing(true);
        }
        // Reassigned on each call because the view model is shared and reports to whichever
        // listener was set last.
        viewModel.setListener(this);
        viewModel.loadEvents(forceRetrieve);
    }


    @Override
    public void success(FirebaseUser user) {
    }


    @Override
    public void withDatabaseRef(DataSnapshot snapshot) {
        // Refreshes name and navigation header from preferences, then loads events quietly without
        // forcing a retrieve.
        tvName.setText(UserPreferences.getInstance().getFullName());
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            activity.updateNavigationHeaderTitles();
        }

        submitRetrieveEvents(false, false);
    }

    @Override
    public void failed(FirebaseUtils.ErrorType errorType) {
        // Toasts only while the fragment is still attached to a context.
        if (getContext() != null) {
            toastMessage("Please check your internet connection.");
        }
    }

    public void deleteDataFromEventsDatabase()
    {
    }

    public void fillEventsDatabase(List<EventItem> items)
    {
    }

    public void displayEventsFromDataBase(){
        displayItems(getDataFromDataBase());
    }

    /**
     * Builds rows in two passes: membership rows first, in input order, then rows with locationId
     * "1". Example: input [A(5), B(1), C(7)] gives [A, C, B]. A opens the memberships section
     * because it is at index 0, and B opens the events section. If index 0 is location "1" or "2",
     * no row opens the memberships section. Rows with location "2" are left out.
     */
    public void displayItems(List<EventItem> items){
        List<EventItem> listEvents = new ArrayList<>();
        // Groups are indexed like lsEvents, so rebuild them together
        lsEventGroups.clear();
        for(int i=0; i < items.size(); i++ ) {
            if(!items.get(i).locationId.equals("1") && !items.get(i).locationId.equals("2")) {
                if(i == 0) {
                    items.get(i).isFirstItem = 1;
                    items.get(i).sectionTitle = R.string.myMemberships;
                    items.get(i).base64Image = base64Image;
                    listEvents.add(items.get(i));
                }else
                    listEvents.add(items.get(i));
                EventGroup eventGroup = new EventGroup(0,items.get(i).locationName, items.get(i).locationId, R.drawable.logo);
                eventGroup.isComingSoon = false;
                lsEventGroups.add(eventGroup);
            }else{
                // Reset here for both locations "1" and "2"; the second pass marks every location
                // "1" row again.
                items.get(i).isFirstItem = 0;
            }
        }

        for(int i=0; i < items.size(); i++ ) {
            // Every location "1" row gets its own events section title and first-item flag.
            if (items.get(i).locationId.equals("1")) {
                items.get(i).sectionTitle = R.string.eventsTitle;
                items.get(i).isFirstItem = 1;
                listEvents.add(items.get(i));
                EventGroup eventGroup = new EventGroup(0, items.get(i).locationName, items.get(i).locationId, R.drawable.logo);
                eventGroup.isComingSoon = false;
                lsEventGroups.add(eventGroup);
            }
        }
        lsEvents = listEvents;
        displayListView();
    }

    public List<EventItem> getDataFromDataBase(){
        return new ArrayList<>();
    }

    /**
     * Returns false when the database list is empty. Otherwise the result is only the last
     * comparison made, by toString, between a database item and an incoming item with the same
     * locationId; locationId "1" is never compared.
     */
    public boolean compareItems(List<EventItem> listEvents) {
        boolean itemsEquals = false;
        if(getDataFromDataBase().size() > 0) {
            for (EventItem dataBaseItem : getDataFromDataBase()) {
                for (EventItem item : listEvents) {
                    if(item.locationId.equals(dataBaseItem.locationId)) {
                        if(!dataBaseItem.locationId.equals("1")) {
                            // Overwritten on each matching pair, so an earlier mismatch can be
                            // hidden by a later match.
                            itemsEquals = item.toString().equals(dataBaseItem.toString());
                        }
                    }
                }
            }
        }
        return itemsEquals;
    }

    @Override
    public void onLoadSuccess(List<EventItem> data) {
        // Clears the pull-to-refresh indicator and rebuilds the rows from the loaded items.
        hideRefreshIndicator();
        displayItems(data);
    }

    @Override
    public void onLoadFailure(Boolean data) {
        // Clears the indicator and toasts; rows already shown stay unchanged.
        hideRefreshIndicator();
        toastMessage("Please check your internet connection.");
    }

    @Override
    public void onItemClicked(MainMenu item) {
        // A horizontal menu tile opens a web view for the item's view name within this screen.
        pushFragment(WebViewFragment.newInstance(item.getView_name()));
    }
}
