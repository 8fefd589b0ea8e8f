package com.evernote.ui.landing;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The message invite that a screen was opened for, handed on under MSG_INVITE_INFO_EXTRA; a
 * thread id of -1 means the invite names no thread.
 */
public class MessageInviteInfo implements Parcelable {

    public long threadId;

    protected MessageInviteInfo(Parcel in) {
        threadId = in.readLong();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(threadId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessageInviteInfo> CREATOR = new Creator<MessageInviteInfo>() {
        @Override
        public MessageInviteInfo createFromParcel(Parcel in) {
            return new MessageInviteInfo(in);
        }

        @Override
        public MessageInviteInfo[] newArray(int size) {
            return new MessageInviteInfo[size];
        }
    };
}
