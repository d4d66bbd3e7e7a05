package com.branoza.BranoZaOneAndroid.http.request;

import com.google.gson.annotations.SerializedName;

/**
 * Body of an event notification subscription: the member, the event's location and whether
 * notifications are on.
 */
public class SubmitNotificationRequest {

    @SerializedName("uuid")
    public String uuid;

    @SerializedName("location_id")
    public String locationId;

    @SerializedName("enabled")
    public boolean enabled;

    public SubmitNotificationRequest(String uuid, String locationId, boolean enabled) {
        this.uuid = uuid;
        this.locationId = locationId;
        this.enabled = enabled;
    }
}
