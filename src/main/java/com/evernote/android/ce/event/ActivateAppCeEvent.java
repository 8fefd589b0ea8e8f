package com.evernote.android.ce.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.evernote.android.ce.binding.CeApp;

/**
 * The editor asks to activate an app: the template manager, or the editor itself with a payload
 * that is handed back to it. It travels in intents between the gallery and the note.
 */
public class ActivateAppCeEvent extends CeEvent implements Parcelable {
    public CeApp app;
    public Object payload;

    public ActivateAppCeEvent() {}

    public ActivateAppCeEvent(CeApp app, Object payload) {
        this.app = app;
        this.payload = payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(app == null ? null : app.name());
        dest.writeValue(payload);
    }

    public static final Creator<ActivateAppCeEvent> CREATOR = new Creator<ActivateAppCeEvent>() {
        @Override
        public ActivateAppCeEvent createFromParcel(Parcel in) {
            String app = in.readString();
            return new ActivateAppCeEvent(app == null ? null : CeApp.valueOf(app),
                    in.readValue(ActivateAppCeEvent.class.getClassLoader()));
        }

        @Override
        public ActivateAppCeEvent[] newArray(int size) {
            return new ActivateAppCeEvent[size];
        }
    };
}
