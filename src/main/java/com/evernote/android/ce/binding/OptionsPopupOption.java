/*
 * An options popup choice that can go into a parcel. The parcel holds two strings, id and then
 * label, and CREATOR reads them back in that same order.
 */
package com.evernote.android.ce.binding;

import android.os.Parcel;
import android.os.Parcelable;

/** One choice of an options popup: the id the editor gets back and the label the user reads. */
public class OptionsPopupOption implements Parcelable {
    public String id;
    public String label;

    public OptionsPopupOption() {}

    public OptionsPopupOption(String id, String label) {
        this.id = id;
        this.label = label;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, id then label, must match the reads in createFromParcel. If either side
        // changed, the two fields would swap.
        dest.writeString(id);
        dest.writeString(label);
    }

    public static final Creator<OptionsPopupOption> CREATOR = new Creator<OptionsPopupOption>() {
        @Override
        public OptionsPopupOption createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first readString fills id and the
            // second fills label.
            return new OptionsPopupOption(in.readString(), in.readString());
        }

        @Override
        public OptionsPopupOption[] newArray(int size) {
            return new OptionsPopupOption[size];
        }
    };
}
