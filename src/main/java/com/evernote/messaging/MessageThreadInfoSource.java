/*
 * Defines the account-scoped source of participant names, block and mute state and messaging sync
 * operations, plus shared helpers that turn names into display text. create picks the
 * IdentityCache implementation for an open account and NoOpContactNameUtil otherwise. The
 * constructor keeps the application context and a plural formatter for subclasses. The final
 * getUserName family builds an Evernote UserIdentifier from an int id and delegates to the
 * abstract lookups, while the static formatName and joinNames format a single name or a list of
 * names.
 */
package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralsProvider;
import com.evernote.android.component.ComponentResolver;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.client.AbstractAccount;
import com.evernote.account.Contact;
import com.evernote.account.ContactType;
import com.evernote.util.SearchHelper;
import com.obnevio.voicenote.R;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public abstract class MessageThreadInfoSource {
    protected static final TaggedLogger LOG;

    static {
        String simpleName = MessageThreadInfoSource.class.getSimpleName();
        LOG = app.text.TextHelpers.createWithTag(simpleName, "tag", simpleName, null);
    }

    public static MessageThreadInfoSource create(@NonNull AbstractAccount account) {
        return account.isOpen() ? new IdentityCache(account) : new NoOpContactNameUtil();
    }
    
    public abstract boolean isSyncing();
    public abstract void reset();
    public abstract void refresh();
    public abstract void clearCache();
    public abstract io.reactivex.Single<String> observeUserName();
    public abstract void updateParticipants(List<ContactIdentity> contacts, boolean blacklistInvitesOnly,
            boolean blacklistRemovedUsers, NameFormat format);
    public abstract io.reactivex.Single<SparseArray<String>> observeUserNames(Set<Integer> userIds);
    public abstract String getUserDisplayName(UserIdentifier id, String defaultName);
    public abstract NameSummary formatParticipants(@NonNull List<ContactIdentity> participants,
            MessageThreadInfoSource.NameFormat format, boolean showOthers);
    public abstract String getUserNameFromSpec(UserIdentifier id);
    public abstract long getUserIdFor(int userId);
    public abstract boolean isContactBlocked(String userId, ContactType type);
    public abstract boolean isContactPending(String mailbox, ContactType type);
    public abstract boolean isBlocked(int userId);
    public abstract void sync();
    public abstract int getStatusFor(long userId);
    public abstract boolean setBlocked(int userId, boolean blocked);
    public abstract boolean isUserRemoved(int userId);
    public abstract void setMuted(int userId, boolean muted);
    public abstract void sendMessage(String type, String title) throws Exception;
    public abstract int updateFlags(List<Integer> userIds, List<Boolean> flags);
    public abstract boolean verifySignature(byte[] signature);

    protected final Context context;
    protected PluralFormatter plurals;

    /**
     * Stores the application context and a plural formatter resolved through ComponentResolver;
     * both are set before any subclass constructor body runs.
     */
    public MessageThreadInfoSource() {
        context = Evernote.getAppContext();
        plurals = ((PluralsProvider) app.text.TextHelpers.resolveComponent(context, "context", PluralsProvider.class,
                "clazz",
                ComponentResolver.instance, context, PluralsProvider.class)).getFormatter();
    }

    /**
     * How much of a name {@link #formatName(String, NameFormat)} keeps
     */
    public enum NameFormat {

        /**
         * The whole name
         */
        FULL,

        /**
         * The first word of the name
         */
        FIRST,

        /**
         * Everything after the first word, or empty for a single word
         */
        LAST,

        /**
         * The first word and the initial of the second
         */
        FIRST_AND_INITIAL
    }

    /**
     * Returned by {@link #formatParticipants(List, NameFormat, boolean)}
     */
    public static final class NameSummary {

        public final List<String> names;

        public final int othersCount;

        /**
         * Shared instance with an immutable empty name list and no others.
         */
        public static final MessageThreadInfoSource.NameSummary EMPTY = new MessageThreadInfoSource.NameSummary(Collections.<String>emptyList(), 0);

        NameSummary(List<String> names, int othersCount) {
            this.names = names;
            this.othersCount = othersCount;
        }

    }

    /**
     * Splits on single spaces. For "Ada Byron King", FIRST gives "Ada", LAST gives "Byron King"
     * and FIRST_AND_INITIAL gives "Ada B.". A lone "Ada" stays "Ada" except under LAST, which
     * yields an empty string. A null or empty name becomes the unknown-user string whatever the
     * format.
     */
    public static String formatName(String name, MessageThreadInfoSource.NameFormat format) {
        if (TextUtils.isEmpty(name)) {
            return Evernote.getAppContext().getString(R.string.unknown_evernote_user);
        }
        String[] nameParts = name.split(" ");
        switch (format) {
            case FIRST: {
                if (nameParts.length > 1) name = nameParts[0];
                break;
            }
            case LAST: {
                if (nameParts.length > 1) name = name.substring(name.indexOf(" ") + 1);
                else name = "";
                break;
            }
            case FIRST_AND_INITIAL:
                // Names containing CJK characters are kept whole under this format.
                if (!SearchHelper.containsCjk(name) && nameParts.length > 1 && !nameParts[1].isEmpty()) {
                    // Two spaces in a row give an empty second part; such names are left whole.
                    name = nameParts[0] + " " + nameParts[1].substring(0, 1) + ".";
                }
                break;
            case FULL:
            default:
                break;
        }
        return name;
    }

    public final String getUserName(int evernoteUserId) {
        return getUserNameOrDefault(evernoteUserId, null);
    }

    /**
     * Ids of zero or below return defaultName without any lookup; otherwise an Evernote identifier
     * is built, and a null or empty display name also falls back to defaultName.
     */
    public final String getUserNameOrDefault(int evernoteUserId, String defaultName) {
        if (evernoteUserId <= 0) {
            return defaultName;
        }
        UserIdentifier id = new UserIdentifier();
        id.id = Long.toString(evernoteUserId);
        id.serviceType = ContactType.EVERNOTE;
        String displayName = getUserDisplayName(id, defaultName);
        if (!TextUtils.isEmpty(displayName)) {
            return displayName;
        }
        return defaultName;
    }

    /**
     * Unlike getUserNameOrDefault, this makes no id check; every int, even zero or negative, goes
     * to getUserNameFromSpec as an Evernote identifier.
     */
    public final String getUserNameForId(int evernoteUserId) {
        UserIdentifier id = new UserIdentifier();
        id.id = Long.toString(evernoteUserId);
        id.serviceType = ContactType.EVERNOTE;
        return getUserNameFromSpec(id);
    }

    /** The photo URL of the service user, the account's own for its own id (getUserNameFromSpec). */
    public final String getAvatarUrl(int evernoteUserId) {
        return getUserNameForId(evernoteUserId);
    }

    /**
     * Falls back to the localized unknown-user string rather than null.
     */
    public final String getUserNameForUser(UserIdentifier id) {
        return getUserDisplayName(id, context.getString(R.string.unknown_evernote_user));
    }

    public final String getAvatarUri() {
        return app.text.TextHelpers.newBuilderWith("android.resource://")
                .append(context.getPackageName()).append("/").append(R.drawable.ic_list_avatar).toString();
    }

    /**
     * Empty or null names are skipped and counted. "and" goes before the last name only when none
     * were skipped; otherwise the plural "others" text ends the string. For example, [Ann, Bob,
     * Cy] gives "Ann, Bob and Cy", while [Ann, "", Bob] gives "Ann, Bob" followed by " and " and
     * plural_others formatted with N=1. An empty list gives "".
     */
    public static String joinNames(@NonNull Context context, List<String> names) {
        StringBuilder joinedNames = new StringBuilder();
        String token;
        final int length = names.size();
        boolean hasPrevious = false;
        int unknownCount = 0;
        for (int i = 0; i < length; i++) {
            String name = names.get(i);
            if (!hasPrevious) {
                token = "";
            } else if (i == length - 1 && unknownCount == 0) {
                token = app.text.TextHelpers.newBuilderWith(" ").append(Evernote.getAppContext().getString(R.string.and)).append(" ").toString();
            } else {
                token = ", ";
            }
            if (!TextUtils.isEmpty(name)) {
                joinedNames.append(token).append(name);
                hasPrevious = true;
            } else {
                unknownCount++;
            }
        }
        if (unknownCount > 0) {
            // When every name was empty, length equals unknownCount and the result is only the
            // plural text, with no leading " and ".
            if (length > unknownCount) {
                joinedNames.append(" ").append(context.getString(R.string.and)).append(" ");
            }
            joinedNames.append(((PluralsProvider) app.text.TextHelpers.resolveComponent(context, "context", PluralsProvider.class,
                    "clazz",
                    ComponentResolver.instance, context, PluralsProvider.class)).getFormatter().format(R.string.plural_others, "N", Integer.toString(unknownCount)));
        }
        return joinedNames.toString();
    }

    /**
     * Names a user by an id string and a contact service type; the int helpers above fill it with
     * the decimal Evernote user id and ContactType.EVERNOTE.
     */
    public static class UserIdentifier {
        public String id;
        public ContactType serviceType;

        public UserIdentifier() {}

        public UserIdentifier(String id, ContactType type) {
            this.id = id;
            serviceType = type;
        }
    }

    /**
     * Participant backed by a fresh Contact that carries only the given name.
     */
    public static class NamedParticipant extends ContactIdentity {
        public NamedParticipant(String name) {
            super(new Contact());
            contact.setName(name);
        }
    }
}
