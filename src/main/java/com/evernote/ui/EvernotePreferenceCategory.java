package com.evernote.ui;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;

/**
 * A preference category that tells each of its rows where it stands (index and row count), so the
 * rows draw rounded corners at the category's top and bottom.
 */
public class EvernotePreferenceCategory extends PreferenceCategory {

    /** A row that draws itself by its place in the category. */
    public interface CategoryListener {
        void setCategoryPosition(CategoryPosition position);
    }

    /** A row's index in its category and the category's row count. */
    public static class CategoryPosition {
        private final int position;
        private final int count;

        public CategoryPosition(int position, int count) {
            this.position = position;
            this.count = count;
        }

        public int getPosition() {
            return position;
        }

        public int getCount() {
            return count;
        }
    }

    public EvernotePreferenceCategory(Context context) {
        super(context);
    }

    public EvernotePreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernotePreferenceCategory(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean addPreference(Preference preference) {
        boolean added = super.addPreference(preference);
        updatePositions();
        return added;
    }

    @Override
    public boolean removePreference(Preference preference) {
        boolean removed = super.removePreference(preference);
        updatePositions();
        return removed;
    }

    private void updatePositions() {
        int count = getPreferenceCount();
        for (int i = 0; i < count; i++) {
            Preference preference = getPreference(i);
            if (preference instanceof CategoryListener) {
                ((CategoryListener) preference).setCategoryPosition(new CategoryPosition(i, count));
            }
        }
    }
}
