/*
 * Carries one event's id, start time, summary and url, built either from a JSON object or from a
 * Parcel. writeToParcel and readFromParcel must keep the same field order, since a Parcel is read
 * back strictly in the order it was written.
 */
package com.prinevan.eatwhereman.domain;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class PlaceEvent implements Parcelable {
    private String eventId;
    private Long startTime;
    private String summary;
    private String url;

    public PlaceEvent() {}

    public PlaceEvent(Parcel in) {
        readFromParcel(in);
    }

    public PlaceEvent(JSONObject json) {
        // optString gives an empty string and optLong gives 0 for a missing key, so a JSON-built
        // event never has null fields.
        eventId = json.optString("event_id");
        startTime = json.optLong("start_time");
        summary = json.optString("summary");
        url = json.optString("url");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(eventId);
        // writeLong unboxes startTime, so an event built with the no-argument constructor, or
        // given a null start time, cannot be written until startTime is set.
        dest.writeLong(startTime);
        dest.writeString(summary);
        dest.writeString(url);
    }

    public String getEventId() {
        return eventId;
    }

    public Long getStartTime() {
        return startTime;
    }

    public String getSummary() {
        return summary;
    }

    public String getUrl() {
        return url;
    }

    public void readFromParcel(Parcel in) {
        eventId = in.readString();
        startTime = in.readLong();
        summary = in.readString();
        url = in.readString();
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setStartTime(Long startTime) {
        this.startTime = startTime;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public PlaceEvent createFromParcel(Parcel source) {
            return new PlaceEvent(source);
        }

        @Override
        public PlaceEvent[] newArray(int size) {
            return new PlaceEvent[size];
        }
    };
}
