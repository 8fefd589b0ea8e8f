package com.evernote.android.ce.event;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The editor asks the app to show a form: a title and its elements (each a map with its "type",
 * "id" and content). It travels in the intent of the form dialog screen.
 */
public class FormDialogRequest extends CeEvent implements Parcelable {
    public String id;
    public String title;
    public List<Map<String, Object>> elements;

    public FormDialogRequest() {}

    public FormDialogRequest(String id, String title, List<Map<String, Object>> elements) {
        this.id = id;
        this.title = title;
        this.elements = elements;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeList(elements);
    }

    public static final Creator<FormDialogRequest> CREATOR = new Creator<FormDialogRequest>() {
        @Override
        @SuppressWarnings("unchecked")
        public FormDialogRequest createFromParcel(Parcel in) {
            String id = in.readString();
            String title = in.readString();
            ArrayList elements = in.readArrayList(FormDialogRequest.class.getClassLoader());
            return new FormDialogRequest(id, title, elements);
        }

        @Override
        public FormDialogRequest[] newArray(int size) {
            return new FormDialogRequest[size];
        }
    };
}
