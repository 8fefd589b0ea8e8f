/*
 * Immutable latitude and longitude with an optional altitude, or the shared UNSET marker meaning
 * there is no position. Instances come from a ReminderSpec, an Android Location, raw coordinates
 * or a Parcel, and are read through getters that throw when unset. They are written to
 * ContentValues, a Parcel, or a degrees-minutes-seconds string. Unset coordinates and a missing
 * altitude hold NaN, which equals and hashCode handle through Double.compare and doubleToLongBits.
 */
package com.evernote.location;

import android.content.ContentValues;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import app.text.TextHelpers;
import com.evernote.account.ReminderSpec;

public final class Position implements Parcelable {
    /**
     * Unset marker; all coordinates are NaN so equality and hashing stay consistent for it.
     */
    public static final Position UNSET = new Position(false, Double.NaN, Double.NaN, false, Double.NaN);

    private final boolean set;
    private final double latitude;
    private final double longitude;

    private final boolean hasAltitude;
    private final double altitude;

    public Position (double latitude, double longitude) {
        this(latitude, longitude, null);
    }

    /**
     * Guards the coordinate getters; callers are expected to test isSet first.
     */
    private void checkSet() {
        if (!set) {
            throw new IllegalStateException("You should not query for values of unset position");
        }
    }

    public static Position fromThrift(ReminderSpec spec) {
        // Both latitude and longitude must be present; an altitude without them yields UNSET.
        if (spec.isSetLatitude() && spec.isSetLongitude()) {
            Double altitude = spec.isSetAltitude() ? spec.getAltitude() : null;
            return new Position(spec.getLatitude(), spec.getLongitude(), altitude);
        } else {
            return UNSET;
        }
    }

    public static Position fromLocation(Location location) {
        if (location == null) {
            return UNSET;
        } else {
            // Altitude is passed only when the Location reports one; otherwise null gives a
            // position without altitude.
            Double altitude = location.hasAltitude() ? location.getAltitude() : null;
            return new Position(location.getLatitude(), location.getLongitude(), altitude);
        }
    }

    /**
     * Converts decimal degrees to degrees, minutes and tenths of seconds plus a hemisphere letter.
     * For latitude 40.5 the result is 40°30'00.0"N. Values not greater than zero, 0 included, get
     * S or W.
     */
    private String formatCoordinate(double coordinate, boolean isLatitude) {
        char direction;
        if (isLatitude) {
            direction = coordinate > 0 ? 'N' : 'S';
        } else {
            direction = coordinate > 0 ? 'E' : 'W';
        }
        coordinate = Math.abs(coordinate);
        int degrees = (int) Math.floor(coordinate);
        coordinate = (coordinate - degrees) * 60;
        int minutes = (int) Math.floor(coordinate);
        // Seconds are rounded to tenths, which can give 60.0; the carry below rolls that into
        // minutes and, if needed, degrees. For 10.99999 minutes is 59 and seconds round(599.64)/10
        // = 60.0, carried to 11°00'00.0".
        double seconds = Math.round((coordinate - minutes) * 600) / 10.0;
        if (seconds >= 60) {
            seconds -= 60;
            minutes++;
            if (minutes >= 60) {
                minutes -= 60;
                degrees++;
            }
        }
        return degrees + "\u00b0" + String.format("%02d'", minutes) + String.format("%04.1f\"", seconds) + direction;
    }

    public void writeToValues(ContentValues contentValues, boolean defaults) {
        // Unset coordinates and a missing altitude are stored as SQL null rather than NaN.
        contentValues.put("latitude", set ? latitude : null);
        contentValues.put("longitude", set ? longitude : null);
        contentValues.put("altitude", hasAltitude ? altitude : null);
    }

    public boolean isSet() {
        return set;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o != null && getClass() == o.getClass()) {
            Position position = (Position) o;
            // Double.compare treats NaN as equal to NaN, so two unset positions, or two without
            // altitude, compare equal here.
            if (set != position.set) {
                return false;
            } else if (Double.compare(position.latitude, latitude) != 0) {
                return false;
            } else if (Double.compare(position.longitude, longitude) != 0) {
                return false;
            } else if (hasAltitude != position.hasAltitude) {
                return false;
            } else {
                return Double.compare(position.altitude, altitude) == 0;
            }
        } else {
            return false;
        }
    }

    public double getLatitude() {
        checkSet();
        return latitude;
    }

    public double getLongitude() {
        checkSet();
        return longitude;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields equals compares, combined with the multiplier 31;
        // doubleToLongBits gives every NaN one canonical bit pattern, keeping hashes equal where
        // equals is true.
        int result = (set ? 1 : 0);
        long temp = Double.doubleToLongBits(latitude);
        result = 31 * result + (int)(temp ^ temp >>> 32);
        temp = Double.doubleToLongBits(longitude);
        result = 31 * result + (int)(temp ^ temp >>> 32);
        result = 31 * result + (hasAltitude ? 1 : 0);
        temp = Double.doubleToLongBits(altitude);
        result = 31 * result + (int)(temp ^ temp >>> 32);
        return result;
    }

    @Override
    public String toString() {
        String positionString = "UNSET";
        if (set) {
            checkSet();
            // Altitude is shown in metres to one decimal only when present.
            positionString = formatCoordinate(latitude, true) + " " + formatCoordinate(longitude, false) + (hasAltitude ? String.format(" %.1fm", altitude): "");
        }
        StringBuilder builder = TextHelpers.newBuilderWith("Position{");
        builder.append(positionString);
        builder.append("}");
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            // Mirrors writeToParcel: a set flag byte, then for a set position the two coordinates,
            // an altitude flag byte and the altitude if flagged. An unset flag returns the shared
            // UNSET instance.
            boolean isSet = (in.readByte() == 1);
            if(!isSet) return UNSET;
            double latitude = in.readDouble();
            double longitude = in.readDouble();
            boolean hasAltitude = (in.readByte() == 1);
            return hasAltitude ? new Position( latitude, longitude, in.readDouble()) : new Position( latitude, longitude);
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (set ? 1 : 0));
        if(set) {
            dest.writeDouble(latitude);
            dest.writeDouble(longitude);

            dest.writeByte((byte) (hasAltitude ? 1 : 0));
            if(hasAltitude) {
                dest.writeDouble(altitude);
            }
        }
    }

    public Position(double latitude, double longitude, Double altitude) {
        // An altitude of exactly 0 is treated like a missing one: new Position(1, 2, 0.0) has
        // hasAltitude false and altitude NaN.
        this(true, latitude, longitude, altitude != null && altitude != 0, altitude != null && altitude != 0 ? altitude : Double.NaN);
    }

    private Position(boolean set, double latitude, double longitude, boolean hasAltitude, double altitude) {
        this.set = set;
        this.latitude = latitude;
        this.longitude = longitude;
        // Rejects an altitude without coordinates; UNSET passes set false together with
        // hasAltitude false.
        if (!set && hasAltitude) {
            throw new IllegalArgumentException("Cannot set only altitude");
        }
        this.hasAltitude = hasAltitude;
        this.altitude = altitude;
    }
}
