/*
 * Immutable value describing one pricing-page entry: a feature class string, string resources for
 * title and description, a drawable for the icon, the lowest service level that includes it, and a
 * stackable flag. The shorter constructors all pass through to the six-argument one, which
 * defaults the plan to BASIC and stackable to false. Equality and hashing use only featureClass
 * and titleRes, so entries with the same class and title count as one feature even when their
 * other fields differ.
 */
package com.evernote.pricing;

import static com.evernote.account.ServiceLevel.BASIC;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;

import app.text.TextHelpers;
import com.evernote.account.ServiceLevel;

/**
 * Represents a feature class and displayable title; equality considers the feature class
 * and the title.
 */
public class Feature {

    public final String featureClass;

    @StringRes
    public final int titleRes;

    @StringRes
    public final int descriptionRes;

    @DrawableRes
    public final int iconRes;

    @NonNull
    public final ServiceLevel minimumPlan;

    public final boolean stackable;

    public Feature(String featureClass, int titleRes, int descriptionRes, int iconRes) {
        this(featureClass, titleRes, descriptionRes, iconRes, BASIC, false);
    }

    public Feature(String featureClass, int titleRes, int descriptionRes, int iconRes,
                   boolean stackable) {
        this(featureClass, titleRes, descriptionRes, iconRes, BASIC, stackable);
    }

    public Feature(String featureClass, int titleRes, int descriptionRes, int iconRes,
                   @NonNull ServiceLevel minimumPlan) {
        this(featureClass, titleRes, descriptionRes, iconRes, minimumPlan, false);
    }

    public Feature(String featureClass, int titleRes, int descriptionRes, int iconRes,
                   @NonNull ServiceLevel minimumPlan, boolean stackable) {
        this.featureClass = featureClass;
        this.titleRes = titleRes;
        this.descriptionRes = descriptionRes;
        this.iconRes = iconRes;
        this.minimumPlan = minimumPlan;
        this.stackable = stackable;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof Feature)) {
            return false;
        }

        Feature f = (Feature) o;
        // Only class and title are compared. For example, two DEVICE_COUNT entries with the same
        // title resource but different icons or plans are equal.
        return (featureClass.equals(f.featureClass) && titleRes == f.titleRes);
    }

    @Override
    public int hashCode() {
        // Hashes the concatenation of class and title, so "OCR" with 5 hashes "OCR5". Objects that
        // are equal under equals therefore always share a hash.
        return (featureClass + Integer.toString(titleRes)).hashCode();
    }

    @Override
    public String toString() {
        return TextHelpers.appendTwoStrings(TextHelpers.newBuilderWith("Feature{featureClass='"), featureClass, "'}");
    }
}
