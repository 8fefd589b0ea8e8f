package com.evernote.ui;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.evernote.android.room.filter.ItemFlag;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Settings of the smart notebook stickers: the tag and notebook that the camera files a page
 * under when a sticker is recognized on it. The rows live in smart_tags_table, one per sticker id.
 */
public class SmartNotebookSettingsActivity extends BetterFragmentActivity {

    static final TaggedLogger LOG = TaggedLogger.forClass(SmartNotebookSettingsActivity.class);
    static final TaggedLogger LOGGER = LOG;

    /** Set when the user cancels the setup dialog. */
    boolean canceled;
    /** Whether smart notebook stickers are in use. */
    boolean enabled;

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /** The sticker ids of smart_tags_table's rows, in the order of R.array.amsc_smartnb_sticker_default_tag. */
    public static final class StickerIds {
        /** Home, Work, Travel, Action, Ideas; Ideas takes the one remaining flag value. */
        public static final int[] STICKER_IDS = {
                ItemFlag.HOME.getValue(),
                ItemFlag.WORK.getValue(),
                ItemFlag.TRAVEL.getValue(),
                ItemFlag.ACTION.getValue(),
                ItemFlag.APPROVED.getValue()
        };

        private StickerIds() {
        }
    }

    /** The default entries, one per default tag name (same index). */
    public static final class Defaults {
        public static final int[] ENTRIES = StickerIds.STICKER_IDS;

        private Defaults() {
        }
    }

    /** One sticker's settings. */
    public static final class SmartTagInfo {
        public final int stickerId;
        public String tagGuid;
        public String tagName;
        public boolean tagIsLinked;
        public String notebookGuid;
        public String notebookName;
        public boolean notebookIsLinked;
        public boolean notebookIsBusiness;
        public String userId;

        public SmartTagInfo(int stickerId) {
            this.stickerId = stickerId;
        }

        @Override
        public String toString() {
            return "SmartTagInfo{stickerId=" + stickerId + ", tagGuid=" + tagGuid + ", tagName=" + tagName
                    + ", tagIsLinked=" + tagIsLinked + ", notebookGuid=" + notebookGuid + ", notebookName="
                    + notebookName + ", notebookIsLinked=" + notebookIsLinked + ", notebookIsBusiness="
                    + notebookIsBusiness + "}";
        }
    }

    /** The account's sticker settings as stored in smart_tags_table. */
    public static final class SmartTags {
        private final AbstractAccount account;
        private final List<SmartTagInfo> infos;

        private SmartTags(AbstractAccount account, List<SmartTagInfo> infos) {
            this.account = account;
            this.infos = infos;
        }

        public List<SmartTagInfo> getInfos() {
            return Collections.unmodifiableList(infos);
        }

        /** Reads the rows with their tag names; null when the table has none or can't be read. */
        @Nullable
        public static SmartTags fromAccount(AbstractAccount account) {
            List<SmartTagInfo> infos = read(account);
            return infos.isEmpty() ? null : new SmartTags(account, infos);
        }

        private static List<SmartTagInfo> read(AbstractAccount account) {
            List<SmartTagInfo> infos = new ArrayList<>();
            try {
                SQLiteDatabase db = account.getDatabase().getReadableDatabase();
                try (Cursor c = db.query("smart_tags_table", new String[]{"sticker_id", "tag_guid", "notebook_guid",
                        "tag_linked", "notebook_linked", "notebook_business"}, null, null, null, null, null)) {
                    while (c.moveToNext()) {
                        SmartTagInfo info = new SmartTagInfo(c.getInt(0));
                        info.tagGuid = c.getString(1);
                        info.notebookGuid = c.getString(2);
                        info.tagIsLinked = c.getInt(3) != 0;
                        info.notebookIsLinked = c.getInt(4) != 0;
                        info.notebookIsBusiness = c.getInt(5) != 0;
                        info.tagName = tagName(db, info.tagGuid, info.tagIsLinked);
                        infos.add(info);
                    }
                }
            } catch (Exception e) {
                LOG.error("couldn't read smart tags", e);
            }
            return infos;
        }

        @Nullable
        private static String tagName(SQLiteDatabase db, @Nullable String tagGuid, boolean linked) {
            if (tagGuid == null) {
                return null;
            }
            try (Cursor c = db.query(linked ? "linked_tags_table" : "tags_table", new String[]{"name"}, "guid=?",
                    new String[]{tagGuid}, null, null, null)) {
                return c.moveToFirst() ? c.getString(0) : null;
            }
        }

        /** The tag name of each sticker, keyed by the sticker id. */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            for (SmartTagInfo info : infos) {
                if (info.tagName != null) {
                    bundle.putString(String.valueOf(info.stickerId), info.tagName);
                }
            }
            return bundle;
        }

        /**
         * Resolves each sticker's tag name and gives the stickers without a notebook the account's
         * default notebook.
         */
        public static Completable refresh(AbstractAccount account) {
            return Completable.fromAction(() -> {
                SmartTagGuidResolver tagResolver = new SmartTagGuidResolver(account);
                SmartTagNotebookUpdater notebookUpdater = new SmartTagNotebookUpdater(account);
                for (SmartTagInfo info : read(account)) {
                    notebookUpdater.apply(tagResolver.apply(info));
                }
            });
        }

        /** Same as {@link #refresh(AbstractAccount)} for this account, run in the background. */
        public void refresh() {
            refresh(account).subscribeOn(Schedulers.io())
                    .subscribe(() -> { }, e -> LOG.error("couldn't refresh smart tags", e));
        }
    }

    /** The name Kotlin callers reach the static members by. */
    public static final class Companion {
        private Companion() {
        }

        public static SmartTags forAccount(AbstractAccount account) {
            SmartTags tags = SmartTags.fromAccount(account);
            return tags != null ? tags : new SmartTags(account, new ArrayList<>());
        }
    }
}
