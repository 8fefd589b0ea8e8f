/*
 * Immutable city, state and country triple, built from a reverse geocode of coordinates or a
 * Position, from a database cursor or from a Parcel, and written to ContentValues or a Parcel. The
 * shared EMPTY instance is returned whenever no address can be resolved, and isNotEmpty tells it
 * apart from a real result.
 */
package com.evernote.location;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import app.text.TextHelpers;
import com.evernote.sync.query.CursorConverter;

import java.io.IOException;
import java.util.List;

public final class Address implements Parcelable {
    public final String city;
    public final String state;
    public final String country;

    public static final Address EMPTY = new Address(null, null, null);

    /**
     * Each part is trimmed while null stays null, so "  " becomes "" rather than null and still
     * counts as present in isNotEmpty.
     */
    public Address(String city, String state, String country) {
        this.city = city == null ? null : city.trim();
        this.state = state == null ? null : state.trim();
        this.country = country == null ? null : country.trim();
    }

    @NonNull
    @WorkerThread
    public static Address fromLocation(Context context, double latitude, double longitude) throws IOException {
        List<android.location.Address> addresses = null;
        // Without a Geocoder backend the lookup is skipped and EMPTY is returned. getFromLocation
        // blocks on I/O, which is why this must run on a worker thread; at most one result is
        // requested.
        if (Geocoder.isPresent()) {
            addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
        }
        if (addresses == null || addresses.isEmpty()) {
            return Address.EMPTY;
        } else {
            android.location.Address address = addresses.get(0);
            // Locality maps to city, admin area to state and country name to country; any of them
            // may be null.
            return new Address(address.getLocality(), address.getAdminArea(), address.getCountryName());
        }
    }

    @NonNull
    @WorkerThread
    public static Address fromPosition(Context context, Position position) throws IOException {
        // Checked first because Position.getLatitude and getLongitude throw IllegalStateException
        // on an unset position.
        if (!position.isSet()) {
            return Address.EMPTY;
        } else {
            return fromLocation(context, position.getLatitude(), position.getLongitude());
        }
    }

    public void writeToValues(ContentValues contentValues, boolean defaults) {
        contentValues.put("city", city);
        contentValues.put("state", state);
        contentValues.put("country", country);
    }

    public boolean isNotEmpty() {
        // True if any part is non-null, so EMPTY gives false.
        return city != null || state != null || country != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            // Reads in the same order writeToParcel writes: city, state, country.
            return new Address(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(city);
        dest.writeString(state);
        dest.writeString(country);
    }

    public static final CursorConverter<Address> CURSOR_CONVERTER = new CursorConverter<Address>() {
        @Override
        @Nullable
        public Address convert(@NonNull Cursor cursor) {
            // Columns are taken by index, so the query feeding this converter must project city,
            // state and country as columns 0, 1 and 2.
            return new Address( cursor.getString(0), cursor.getString(1), cursor.getString(2));
        }
    };

    @Override
    public String toString() {
        StringBuilder builder = TextHelpers.newBuilderWith("Address{city=");
        builder.append(city);
        builder.append(", state=");
        builder.append(state);
        builder.append(", country=");
        builder.append(country);
        builder.append("}");
        return builder.toString();
    }
}
