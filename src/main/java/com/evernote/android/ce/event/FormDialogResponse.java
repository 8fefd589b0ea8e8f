/*
 * Holds the form dialog's answer and writes it to a parcel as three entries: the id, the cancelled
 * flag as an int, and the values map. CREATOR reads the same three entries in the same order to
 * rebuild the response.
 */
package com.evernote.android.ce.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's answer to a FormDialogRequest: the values entered by element id, or cancelled. It
 * comes back in the form dialog screen's result intent.
 */
public class FormDialogResponse extends CeEvent implements Parcelable {
    public String id;
    public boolean cancelled;
    public Map<String, String> values;

    public FormDialogResponse() {}

    public FormDialogResponse(String id, boolean cancelled, Map<String, String> values) {
        this.id = id;
        this.cancelled = cancelled;
        this.values = values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        // The flag goes into the parcel as an int: true writes 1 and false writes 0. On reading,
        // any nonzero int counts as cancelled.
        dest.writeInt(cancelled ? 1 : 0);
        dest.writeMap(values);
    }

    public static final Creator<FormDialogResponse> CREATOR = new Creator<FormDialogResponse>() {
        @Override
        @SuppressWarnings("unchecked")
        public FormDialogResponse createFromParcel(Parcel in) {
            String id = in.readString();
            boolean cancelled = in.readInt() != 0;
            // readHashMap returns a raw HashMap whose entries are loaded with this class's loader.
            // The unchecked cast lets that map fill the String-to-String values field.
            HashMap values = in.readHashMap(FormDialogResponse.class.getClassLoader());
            return new FormDialogResponse(id, cancelled, values);
        }

        @Override
        public FormDialogResponse[] newArray(int size) {
            return new FormDialogResponse[size];
        }
    };
}
