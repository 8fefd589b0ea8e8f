/*
 * Static helpers for an Android note client. They cover bit-flag arithmetic, date-only calendars,
 * stream reading, Base64 text, default preferences, EXIF rotation, notebook-provider queries,
 * fragment factories, paywall intents and toast messages for space error codes. The class has no
 * fields, so there is no shared state and no call order to keep. A few methods build on others:
 * showErrorToast on getErrorMessageRes, getToday on copyDate, isDialogOfFragment on
 * isSameDialogGroup, and createTierIntent on getCurrentTier. Each provider query closes the cursor
 * it opens before returning and yields null when no row matches.
 */
package com.evernote.bezier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.client.AbstractAccount;
import com.evernote.enml.EnmlConverter;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.provider.NoteQueries;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.account.ServiceLevel;
import com.evernote.sync.query.CursorConverter;
import com.evernote.ui.BetterFragment;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.cooperation.CooperationSpaceListFragment;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.notebook.NotebookFragment;
import com.evernote.ui.tags.TagsListFragment;
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult;
import com.evernote.ui.templates.gallery.TemplateDataApplier;
import com.evernote.ui.tiers.upgrade.PaywallIntentFactory;
import com.evernote.util.ToastUtils;
import app.text.TextHelpers;
import com.obnevio.voicenote.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class ClientUtils {
    /**
     * Replaces all four margins on layoutParams, setting left, top and right to 0 and bottom to 30
     * dp converted to pixels with the display metrics, then reapplies the params to the view. For
     * example, at a display density of 2.0 the bottom margin is 60 px.
     */
    public static void applyBottomMargin(View view, LinearLayout.LayoutParams layoutParams, Resources resources) {
        int bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, resources.getDisplayMetrics());
        // Compares the screen height against 640 after dividing by density; when it is larger, the
        // margin is recomputed from the same 30 dp value.
        if (DeviceHelper.getScreenHeight() / DeviceHelper.getScreenDensity() > 640.0f) {
            bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30.0f, resources.getDisplayMetrics());
        }
        layoutParams.setMargins(0, 0, 0, bottomMargin);
        view.setLayoutParams(layoutParams);
    }

    /**
     * Returns flags with every bit of every mask turned off. With no masks, flags comes back
     * unchanged. For example, flags 0b1111 and mask 0b0011 give 0b1100, which is 12.
     */
    public static int clearFlags(int flags, int... masks) {
        for (int mask : masks) {
            flags &= ~mask;
        }
        return flags;
    }

    @Nullable
    public static String base64Encode(@Nullable String text) {
        // Null or empty input yields null rather than an empty string. The text is turned into
        // bytes with the platform default charset, and flag 0 is Base64.DEFAULT, so the output
        // carries line terminators.
        return TextUtils.isEmpty(text) ? null : new String(Base64.encode(text.getBytes(), 0), Charset.defaultCharset());
    }

    /**
     * Fills buffer from offset until length bytes have been read, looping because a single read
     * may return fewer bytes than asked for. Each request is capped at the space left after
     * offset, so a read never runs past the end of the array. Returns false as soon as the stream
     * ends, leaving the buffer partly filled. A length of 0 or less returns true without reading.
     */
    public static boolean readFully(InputStream inputStream, byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int read = inputStream.read(buffer, offset, Math.min(length, buffer.length - offset));
            if (read < 0) {
                return false;
            }
            length -= read;
            offset += read;
        }
        return true;
    }

    /**
     * Returns flags with every bit of every mask turned on. For example, flags 0b0100 and mask
     * 0b0001 give 0b0101, which is 5.
     */
    public static int combineFlags(int flags, int... masks) {
        for (int mask : masks) {
            flags |= mask;
        }
        return flags;
    }

    // Default-argument bridge: the result argument is passed on as null when its default bit is set.
    public static void callWithDefaults(TemplateDataApplier.ApplyCallback applyCallback, boolean success, String message, TemplateApplyResult templateApplyResult, int defaultsMask, Object marker) {
        // Only bit value 4 of defaultsMask is tested. For example, a mask of 5 has that bit set,
        // so the callback gets null as its result, while a mask of 3 passes templateApplyResult
        // through.
        int resultDefaulted = defaultsMask & 4;
        applyCallback.onApplyResult(success, message, resultDefaulted != 0 ? null : templateApplyResult);
    }

    /**
     * Copies only year, month and day into target and drops the time of day. Because clear()
     * resets the hour, minute, second and millisecond fields, target ends up at midnight of that
     * date in its own time zone.
     */
    public static void copyDate(Calendar source, Calendar target) {
        // MONTH is zero-based, so January is 0.
        int year = source.get(Calendar.YEAR);
        int month = source.get(Calendar.MONTH);
        int day = source.get(Calendar.DAY_OF_MONTH);
        target.clear();
        target.set(year, month, day);
    }

    /**
     * Two ids share a group when integer division by 75 gives the same quotient. For example, 150
     * and 224 both give 2 and match, while 149 gives 1 and does not. Division truncates toward
     * zero, so every id from -74 to 74 falls into group 0.
     */
    public static boolean isSameDialogGroup(int dialogId, int otherDialogId) {
        return dialogId / 75 == otherDialogId / 75;
    }

    /**
     * A null fragment is never a match, and its dialog id is never read.
     */
    public static boolean isDialogOfFragment(int dialogId, BetterFragment betterFragment) {
        return betterFragment != null && isSameDialogGroup(dialogId, betterFragment.getDialogId());
    }

    /**
     * Returns false and shows nothing when the code has no mapped message, that is, when
     * getErrorMessageRes returns -1.
     */
    public static boolean showErrorToast(int errorCode) {
        int messageRes = getErrorMessageRes(errorCode);
        if (messageRes == -1) {
            return false;
        }
        ToastUtils.show(messageRes);
        return true;
    }

    public static String getCooperationSpaceFragmentName() {
        return CooperationSpaceListFragment.class.getName();
    }

    public static int getDayOfWeek(Calendar calendar) {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    public static String getDefaultPreference(Context context, String key) {
        // Yields an empty string, not null, when the key has no stored value.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /**
     * Reads the EXIF Orientation tag of the image at path. It returns -1 both when the tag is
     * missing and when the file cannot be read, so callers cannot tell those two cases apart.
     */
    public static int getExifOrientation(String path) {
        try {
            return new ExifInterface(path).getAttributeInt("Orientation", -1);
        } catch (IOException e) {
            return -1;
        }
    }

    public static ServiceLevel getCurrentTier() {
        // The tier depends only on TextHelpers.isAccountFlagSet: PRO when it is set, PREMIUM
        // otherwise.
        return TextHelpers.isAccountFlagSet() ? ServiceLevel.PRO : ServiceLevel.PREMIUM;
    }

    @NonNull
    public static Calendar getToday() {
        // Calendar.getInstance gives the current moment in the default time zone and locale.
        // Passing the same instance as both source and target in copyDate then truncates it to
        // midnight today.
        Calendar instance = Calendar.getInstance();
        copyDate(instance, instance);
        return instance;
    }

    /**
     * Appends resourceGuid as a path segment to the linked or personal resources URI, as chosen by
     * linked, and reads note_guid from the first row. Returns null when the provider gives no
     * cursor or no rows. The finally block closes the cursor on every path, including the early
     * return with the value.
     */
    public static String queryNoteGuid(AbstractAccount abstractAccount, String resourceGuid, boolean linked) {
        Cursor cursor = null;
        try {
            if (linked) {
                cursor = abstractAccount.getNotebookProvider().query(Uri.parse(NoteProviderUris.LinkedResources.uri + "/" + resourceGuid), new String[]{"note_guid"}, null, null, null);
            } else {
                cursor = abstractAccount.getNotebookProvider().query(Uri.parse(NoteProviderUris.Resources.uri + "/" + resourceGuid), new String[]{"note_guid"}, null, null, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * A null bundle leaves the new fragment without arguments instead of setting them to null.
     */
    public static EvernoteFragment newNotebookFragment(Bundle bundle) {
        EvernoteFragment notebookFragment = new NotebookFragment();
        if (bundle != null) {
            notebookFragment.setArguments(bundle);
        }
        return notebookFragment;
    }

    public static String getNotebookFragmentName() {
        return NotebookFragment.class.getName();
    }

    /**
     * Reads the filename column of the first row at uri. Null means the provider returned no
     * cursor or the cursor was empty.
     */
    public static String getFileName(AbstractAccount abstractAccount, Uri uri) {
        Cursor cursor = abstractAccount.getNotebookProvider().query(uri, new String[]{"filename"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    public static String getResourceHash(AbstractAccount abstractAccount, Uri uri) {
        if (abstractAccount == null) {
            return null;
        }
        // The user id is stripped from the URI before the provider is queried.
        Uri hashUri = NoteProviderUris.stripUserId(uri);
        Cursor cursor = abstractAccount.getNotebookProvider().query(hashUri, new String[]{"hash"}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    // The hash column holds raw bytes, and the caller receives them as a hex
                    // string.
                    return EvernoteStoreUtils.toHexString(cursor.getBlob(0));
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Opens the note's content stream through the linked-note provider and parses it with
     * EnmlConverter, gathering the parsed strings into a set. Duplicates collapse, and the order
     * of the parsed list is lost. The reader is closed in finally even when parsing throws, and an
     * IOException from opening or reading reaches the caller. InputStreamReader decodes with the
     * platform default charset.
     */
    public static Set<String> readLinesSet(AbstractAccount abstractAccount, String guid, boolean linked) throws IOException {
        Set<String> hashSet = new HashSet<>();
        Reader reader = null;
        try {
            reader = new InputStreamReader(abstractAccount.getLinkedNoteProvider().openNoteStream(guid, linked));
            hashSet.addAll(new EnmlConverter().parse(reader));
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return hashSet;
    }

    public static List<DraftResource> queryDraftResources(AbstractAccount abstractAccount, String noteGuid, boolean linked, List<String> hashes, CursorConverter<DraftResource> cursorConverter) {
        // A null or empty hash list returns an immutable empty list before any query is built, so
        // the size check below only ever sees at least one hash.
        if (hashes == null || hashes.isEmpty()) {
            return Collections.emptyList();
        }
        // linked picks the linked-notebook resources table over the personal one, just as in
        // queryNoteGuid.
        Uri uri = linked ? NoteProviderUris.LinkedResources.uri : NoteProviderUris.Resources.uri;
        Object[] formatArgs = new Object[4];
        formatArgs[0] = "note_guid";
        formatArgs[1] = noteGuid;
        formatArgs[2] = "hash";
        int size = hashes.size();
        if (size == 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Cannot query for ");
            stringBuilder.append(0);
            stringBuilder.append(" elements");
            throw new IllegalArgumentException(stringBuilder.toString());
        }
        // One hash gives " = ?"; more give one placeholder per hash, for example " IN (?,?,?)" for
        // three.
        String hashCondition = size == 1 ? " = ?" : TextHelpers.newBuilderWith(" IN (").append(TextUtils.join(",", Collections.nCopies(size, "?"))).append(")").toString();
        formatArgs[3] = hashCondition;
        // For three hashes the selection reads note_guid = '<noteGuid>' and lower(hex(hash)) IN
        // (?,?,?). The hashes are bound as arguments and compared with the lowercase hex of the
        // stored blob, so they must be lowercase hex strings to match. noteGuid is placed directly
        // inside the quotes rather than bound.
        String selection = String.format("%s = '%s' and lower(hex(%s)) %s", formatArgs);
        // Each row of the result is mapped to a DraftResource by cursorConverter.
        return NoteQueries.newUriQuery(uri).selection(selection).argsList(hashes).execute(abstractAccount).toList(cursorConverter);
    }

    /**
     * Same pattern as newNotebookFragment: arguments are set only when bundle is non-null.
     */
    public static EvernoteFragment newTagsListFragment(Bundle bundle) {
        EvernoteFragment tagsListFragment = new TagsListFragment();
        if (bundle != null) {
            tagsListFragment.setArguments(bundle);
        }
        return tagsListFragment;
    }

    public static String getTagsListFragmentName() {
        return TagsListFragment.class.getName();
    }

    public static Intent createTierIntent(AbstractAccount abstractAccount, Activity activity, ServiceLevel serviceLevel, String source) {
        // A null serviceLevel falls back to the tier from getCurrentTier.
        if (serviceLevel == null) {
            serviceLevel = getCurrentTier();
        }
        // The first argument is always true, so the forced variant of the paywall intent is used
        // whatever the inputs.
        return PaywallIntentFactory.INSTANCE.getPaywallIntentForced(true, activity, serviceLevel, source);
    }

    /**
     * True only when every bit of every mask is set in flags. For example, flags 5 passes masks 4
     * and 1, but fails mask 6 because 5 & 6 is 4. An empty mask list, or a mask of 0, always
     * passes.
     */
    public static boolean hasAllFlags(int flags, int... masks) {
        for (int mask : masks) {
            if ((flags & mask) != mask) {
                return false;
            }
        }
        return true;
    }

    /**
     * The arguments come value first, then key, the opposite of SharedPreferences.putString.
     */
    public static void savePreference(Context context, String value, String key) {
        SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(context).edit();
        edit.putString(key, value);
        // commit writes synchronously, so the value is stored before the method returns. Its
        // boolean success result is not checked here.
        edit.commit();
    }

    // Maps a space service error code to its toast message, or -1 when there is none.
    public static int getErrorMessageRes(int errorCode) {
        // Each default branch falls into the next inner switch, so the whole method acts like one
        // flat lookup. For example, 11008, 11011, 11017, 11034, 11036 to 11038, 11042, 11045 and
        // 11046 reach no case and return -1, as does any code outside these ranges. 1002 and 1005
        // share a single network-error message.
        switch (errorCode) {
            case 1002:
            case 1005:
                return R.string.co_space_net_error;
            default:
                switch (errorCode) {
                    case 11001:
                        return R.string.space_toast_not_found_11001;
                    case 11002:
                        return R.string.space_toast_exception_11002;
                    case 11003:
                        return R.string.space_toast_invalid_param_11003;
                    case 11004:
                        return R.string.space_toast_permission_denied_11004;
                    case 11005:
                        return R.string.space_toast_no_user_11005;
                    case 11006:
                        return R.string.space_toast_require_auth_11006;
                    case 11007:
                        return R.string.space_toast_invalid_auth_11007;
                    default:
                        switch (errorCode) {
                            case 11009:
                                return R.string.space_toast_internal_11009;
                            case 11010:
                                return R.string.space_toast_not_active_11010;
                            default:
                                switch (errorCode) {
                                    case 11012:
                                        return R.string.co_space_name_audit_issue;
                                    case 11013:
                                        return R.string.space_toast_notebook_count_limit_11013;
                                    case 11014:
                                        return R.string.space_toast_do_not_in_space_11014;
                                    case 11015:
                                        return R.string.space_toast_modify_role_to_owner_11015;
                                    case 11016:
                                        return R.string.space_toast_space_member_full_11016;
                                    default:
                                        switch (errorCode) {
                                            case 11018:
                                                return R.string.space_toast_private_space_11018;
                                            case 11019:
                                                return R.string.space_toast_target_do_not_in_space_11019;
                                            case 11020:
                                                return R.string.space_toast_do_not_request_join_11020;
                                            case 11021:
                                                return R.string.space_toast_doing_11021;
                                            case 11022:
                                                return R.string.space_toast_space_note_not_found_11022;
                                            case 11023:
                                                return R.string.space_toast_space_notebook_not_found_11023;
                                            case 11024:
                                                return R.string.space_toast_space_notebook_in_another_11024;
                                            case 11025:
                                                return R.string.space_toast_space_not_found_11025;
                                            case 11026:
                                                return R.string.space_toast_modify_role_error_11026;
                                            case 11027:
                                                return R.string.space_toast_remove_member_error_11027;
                                            case 11028:
                                                return R.string.space_toast_space_name_length_11028;
                                            case 11029:
                                                return R.string.space_toast_space_name_duplicated_11029;
                                            case 11030:
                                                return R.string.space_toast_notebook_name_repeated_11030;
                                            case 11031:
                                                return R.string.space_toast_note_not_active_11031;
                                            case 11032:
                                                return R.string.space_toast_notebook_not_active_11032;
                                            case 11033:
                                                return R.string.space_toast_owner_exit_space_11033;
                                            default:
                                                switch (errorCode) {
                                                    case 11035:
                                                        return R.string.co_space_pay_wall_space_count_title;
                                                    default:
                                                        switch (errorCode) {
                                                            case 11039:
                                                                return R.string.space_toast_note_active_11039;
                                                            case 11040:
                                                                return R.string.space_toast_notebook_active_11040;
                                                            case 11041:
                                                                return R.string.space_toast_space_cannot_share_11041;
                                                            default:
                                                                switch (errorCode) {
                                                                    case 11043:
                                                                        return R.string.co_space_monolith_notebook_shared_with_me;
                                                                    case 11044:
                                                                        return R.string.co_space_shared_notebook_limit;
                                                                    default:
                                                                        switch (errorCode) {
                                                                            case 11047:
                                                                                return R.string.co_space_notebook_name_audit_issue;
                                                                            default:
                                                                                return -1;
                                                                        }
                                                                }
                                                        }
                                                }
                                        }
                                }
                        }
                }
        }
    }

    /**
     * Turns an EXIF orientation into clockwise rotation degrees using the standard EXIF values: 3
     * is 180, 6 is 90 and 8 is 270. Any other value, including the -1 that getExifOrientation
     * returns on failure, gives 0.
     */
    public static int orientationToDegrees(int orientation) {
        if (orientation == 3) {
            return 180;
        }
        if (orientation != 6) {
            return orientation != 8 ? 0 : 270;
        } else {
            return 90;
        }
    }
}
