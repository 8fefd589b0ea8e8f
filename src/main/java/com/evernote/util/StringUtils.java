package com.evernote.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Patterns;

import androidx.annotation.Nullable;

import app.text.TextHelpers;
import com.evernote.ui.widget.TextAppearanceSpan2;

public class StringUtils {

    static {
        TextHelpers.newCheckedInstanceWithMarker(StringUtils.class.getSimpleName(), "tag", StringUtils.class.getSimpleName(), null);
    }

    public static boolean contentEquals(final CharSequence seq1, final CharSequence seq2) {

        // This also covers two nulls, which count as equal.
        if (seq1 == seq2) return true;

        if (seq1 == null || seq2 == null) return false;

        final int length = seq1.length();
        if (length != seq2.length()) return false;

        // Two Strings are compared with String.equals. Other CharSequence types are compared
        // character by character.
        if (seq1 instanceof String && seq2 instanceof String) {
            return seq1.equals(seq2);
        }

        // Step through this manually.
        for (int i = 0; i < length; i++) {
            if (seq1.charAt(i) != seq2.charAt(i)) {
                return false;
            }
        }

        return true;
    }

    public static boolean isNullOrEmpty(final CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Despite the names, highlightSpan covers the text between matches and plainSpan covers the
     * matches themselves.
     */
    public static SpannableString highlightMatches(String text, String query,
                                                   TextAppearanceSpan2 highlightSpan,
                                                   TextAppearanceSpan2 plainSpan) {
        SpannableString span = new SpannableString(text);

        // If the query is empty, then we have no spans to build.
        // Just one span over the full length of this string.
        if (TextUtils.isEmpty(query)) {
            // With an empty query, the whole text gets highlightSpan.
            span.setSpan(highlightSpan, 0, text.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            return span;
        }

        int next = 0;
        int found = 0;

        // When there are no more matches, "next" will point to the end of this string.
        // Highlight any text between match points.
        while (next <= text.length()) {
            found = text.indexOf(query, next);

            // Break out when there are no more occurrences of the string
            if (found == -1) {
                break;
            }

            // Highlight the text between each match
            span.setSpan(CharacterStyle.wrap(highlightSpan), next, found,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Mark the matched query itself
            span.setSpan(CharacterStyle.wrap(plainSpan), found, found + query.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The search resumes after the whole match, so matches never overlap. For "aaa" with
            // query "aa", only one match is found, at index 0.
            next = found + query.length();
        }

        // The string does not end immediately after a query, add a highlighted span for the end
        // of the string.
        if (next != text.length()) {
            span.setSpan(highlightSpan, next, span.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        return span;
    }

    public static boolean isValidEmail(@Nullable String value) {

        return !TextUtils.isEmpty(value) && Patterns.EMAIL_ADDRESS.matcher(value).matches();

    }

}
