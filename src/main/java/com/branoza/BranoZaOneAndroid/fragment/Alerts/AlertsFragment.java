/*
 * Subscribes to the member's node under notifications/receivers and rebuilds the list on each
 * change, putting unread children first and read ones after, and remembering how many are unread.
 * Row taps use that count to tell unread from read. An unread alert is handed to
 * FirebaseUtils.moveFirebaseRecord by key, and both kinds open a dialog with the title and
 * message. The listener is attached in onViewCreated and removed in onDestroyView, so it runs only
 * while the views exist.
 */
package com.branoza.BranoZaOneAndroid.fragment.Alerts;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.branoza.BranoZaOneAndroid.R;
import com.branoza.BranoZaOneAndroid.adapter.BaseAdapter;
import com.branoza.BranoZaOneAndroid.fragment.Root.RootFragment;
import com.branoza.BranoZaOneAndroid.utils.FirebaseUtils;
import com.branoza.BranoZaOneAndroid.utils.UserPreferences;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the member's notifications, unread ones first; opening an unread one moves it to read.
 */
public class AlertsFragment extends RootFragment implements ValueEventListener {
    private AlertsAdapter adapter;
    private TextView tvEmpty;
    private DatabaseReference receiverRef;
    /**
     * The list holds the unread alerts first, so positions below this count are unread.
     */
    private int unreadCount;

    public static AlertsFragment newInstance() {
        return new AlertsFragment();
    }

    @Override
    protected int getFragmentViewResId() {
        return R.layout.fragment_alerts;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.fragment_alerts_listview);
        tvEmpty = view.findViewById(R.id.fragment_alerts_tv_empty);
        adapter = new AlertsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The test position < unreadCount works because onDataChange puts all unread
                // alerts ahead of read ones; with 2 unread, positions 0 and 1 are unread and 2
                // onward are read.
                openAlert(adapter.getItem(position), position < unreadCount);
            }
        });

        receiverRef = FirebaseUtils.getInstance().getFirebaseRef().child("notifications").child("receivers")
                .child(UserPreferences.getInstance().getUuid());
        receiverRef.addValueEventListener(this);
    }

    @Override
    public void onDestroyView() {
        receiverRef.removeEventListener(this);
        super.onDestroyView();
    }

    private void openAlert(DataSnapshot alert, boolean unread) {
        // Only unread alerts are moved, by their snapshot key; a read alert just opens the dialog
        // again.
        if (unread) {
            FirebaseUtils.getInstance().moveFirebaseRecord(alert.getKey());
        }
        new AlertDialog.Builder(getActivity())
                .setTitle(text(alert, "title"))
                .setMessage(text(alert, "message"))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        List<DataSnapshot> alerts = new ArrayList<>();
        for (DataSnapshot alert : snapshot.child("unread").getChildren()) {
            alerts.add(alert);
        }
        // The count is taken before the read children are appended, so it equals the number of
        // unread alerts; 3 unread and 5 read give 8 rows with unreadCount 3.
        unreadCount = alerts.size();
        for (DataSnapshot alert : snapshot.child("read").getChildren()) {
            alerts.add(alert);
        }
        adapter.setItems(alerts);
        // setItems only swaps the list, so the adapter must be told the data changed before the
        // rows redraw.
        adapter.notifyDataSetChanged();
        tvEmpty.setVisibility(alerts.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    /**
     * A missing child yields an empty string instead of null, and non-string values are shown
     * through toString.
     */
    private static String text(DataSnapshot alert, String key) {
        Object value = alert.child(key).getValue();
        return value == null ? "" : value.toString();
    }

    private class AlertsAdapter extends BaseAdapter<DataSnapshot> {
        AlertsAdapter() {
            super(getActivity());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.view_alert_cell, parent, false);
            DataSnapshot alert = getItem(position);
            ((TextView) row.findViewById(R.id.view_alert_cell_tv_title)).setText(text(alert, "title"));
            ((TextView) row.findViewById(R.id.view_alert_cell_tv_message)).setText(text(alert, "message"));
            // INVISIBLE rather than GONE keeps the marker's space, so titles line up on read and
            // unread rows. It is set in both cases because rows are recycled.
            row.findViewById(R.id.view_alert_cell_unread).setVisibility(position < unreadCount ? View.VISIBLE : View.INVISIBLE);
            return row;
        }
    }
}
