/*
 * Describes which notes a list should show and turns that into two strings. getUri picks a
 * content-provider URI from the query type, guid, linked flag and saved-search flag. getName joins
 * the search terms, task clause, extra clause and content-class clause with AND, and adds a
 * business-notebook restriction for types 7 and 15. setQuery, setTarget, setQueryMode or
 * setBusiness set the target first; setContentClasses and addSubscriptionFilter read the linked
 * flag at call time, so they should follow it. Each task setter replaces the task clause and uses
 * one shared Calendar to find the start of the given day, and equals and hashCode are built from
 * the two derived strings.
 */
package com.evernote.ui.helper;

import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.room.notebook.NotificationMode;
import com.evernote.client.AbstractAccount;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.provider.EvernoteProvider;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.publicinterface.NoteProviderUris.LinkedNotebooks;
import com.evernote.publicinterface.NoteProviderUris.LinkedNotes;
import com.evernote.publicinterface.NoteProviderUris.LinkedSearches;
import com.evernote.publicinterface.NoteProviderUris.LinkedTags;
import com.evernote.publicinterface.NoteProviderUris.Notebooks;
import com.evernote.publicinterface.NoteProviderUris.Notes;
import com.evernote.publicinterface.NoteProviderUris.Searches;
import com.evernote.publicinterface.NoteProviderUris.Tags;
import com.evernote.publicinterface.broadcast.ContentClass;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NoteFilter implements UriProvider, Cloneable {

    /**
     * Reused by every task setter to compute the start of a day, and changed on each of those
     * calls.
     */
    private final Calendar calendar;
    private AbstractAccount account;
    private String guid;
    private String linkedGuid;
    /**
     * Selects the branch taken in getUri; the value 10 is never stored, because setQuery and
     * setQueryMode both turn it into 1.
     */
    private int queryType;
    /**
     * Chooses linked tables and URIs; set by the query setters and read by getUri,
     * setContentClasses and addSubscriptionFilter.
     */
    private boolean linked;
    private boolean savedSearch;
    /**
     * getName joins the search terms, task clause, extra clause and content-class clause with AND,
     * in that order.
     */
    private String extraClause;
    private String searchTerms;
    private String taskClause;
    private String contentClassClause;
    /**
     * Used only by getUri, and only for unlinked type-12 filters.
     */
    private String pathSegment;
    private List<ContentClass> contentClasses;

    static {
        TaggedLogger.forClass(NoteFilter.class);
    }

    public NoteFilter(AbstractAccount account)
    {
        this.guid = null;
        this.linkedGuid = null;
        this.queryType = 0;
        this.linked = false;
        this.savedSearch = false;
        this.extraClause = null;
        this.searchTerms = null;
        this.contentClassClause = null;
        this.calendar = Calendar.getInstance();
        this.pathSegment = null;
        this.taskClause = null;
        this.contentClasses = null;
        this.account = account;
    }

    @Nullable
    private Uri buildSearchUri(boolean linked, boolean paramBoolean2)
    {
        if (!linked) {
            return Searches.searches.buildUpon().appendPath(this.guid).build();
        }
        if (this.linkedGuid != null) {
            return LinkedSearches.linkedSearches.buildUpon().appendEncodedPath(this.linkedGuid).appendPath(this.guid).build();
        }
        if (!paramBoolean2) {
            return LinkedSearches.businessSearches.buildUpon().appendPath(this.guid).build();
        }
        return null;
    }

    @Override
    public String getName()
    {
        // Returns the joined selection, or null when every part is empty. Example: search terms
        // "cat" and extra clause "x = 1", with nothing else set, give "cat AND x = 1". hasClause
        // decides whether an AND goes before each later part.
        StringBuilder localStringBuilder = new StringBuilder();
        boolean hasClause;
        if (!TextUtils.isEmpty(this.searchTerms))
        {
            localStringBuilder.append(this.searchTerms);
            hasClause = true;
        }
        else
        {
            hasClause = false;
        }
        if (!TextUtils.isEmpty(this.taskClause))
        {
            if (hasClause) {
                localStringBuilder.append(" AND ");
            }
            localStringBuilder.append(this.taskClause);
            hasClause = true;
        }
        if (!TextUtils.isEmpty(this.extraClause))
        {
            if (hasClause) {
                localStringBuilder.append(" AND ");
            }
            localStringBuilder.append(this.extraClause);
            hasClause = true;
        }
        if (!TextUtils.isEmpty(this.contentClassClause))
        {
            if (hasClause) {
                localStringBuilder.append(" AND ");
            }
            localStringBuilder.append(this.contentClassClause);
            hasClause = true;
        }
        int type = this.queryType;
        // business queries are limited to the notebooks of the account's business
        if (((type == 7) || (type == 15)) && (this.account.isLoggedIn()))
        {
            if (hasClause) {
                localStringBuilder.append(" AND ");
            }
            // The business id comes from the session info; when the account is not logged in this
            // whole restriction is left out, so the result may then be null.
            localStringBuilder.append("remote_notebooks").append(".").append("business_id").append("=");
            localStringBuilder.append(this.account.getSessionInfo().getBusinessId());
            localStringBuilder.append(" AND ");
            localStringBuilder.append(EvernoteProvider.BUSINESS_NOTEBOOK_SELECTION);
        }
        if (localStringBuilder.length() > 0) {
            return localStringBuilder.toString();
        }
        return null;
    }

    @Override
    public NoteFilter clone()
            throws CloneNotSupportedException
    {
        // Object.clone makes a shallow copy, so the clone shares the Calendar, the account and the
        // content-class list with this filter.
        return (NoteFilter)super.clone();
    }

    public int getQueryType()
    {
        return this.queryType;
    }

    public String getGuid()
    {
        return this.guid;
    }

    @Override
    public boolean equals(Object obj)
    {
        // A null argument, or one that is not a NoteFilter, fails here before the identity check.
        if (!(obj instanceof NoteFilter)) {
            return false;
        }
        NoteFilter other = (NoteFilter)obj;
        if (other == this) {
            return true;
        }
        // Compares the derived name and URI rather than queryType, so filters of different types
        // with the same selection and URI string count as equal; the account is compared last.
        if ((TextUtils.equals(getName(), other.getName())) && (TextUtils.equals(this.guid, other.guid)) && (TextUtils.equals(this.linkedGuid, other.linkedGuid)) && (TextUtils.equals(getUri(), other.getUri())) && (this.account.equals(other.account))) {
            return true;
        }
        return false;
    }

    public String getLinkedGuid()
    {
        return this.linkedGuid;
    }

    public boolean containsContentClass(ContentClass contentClass)
    {
        List localList = this.contentClasses;
        // False until content classes have been set; a later setContentClasses replaces the list.
        return (localList != null) && (localList.contains(contentClass));
    }

    @Override
    public String getUri()
    {
        Uri localUri;
        // Types 0 and 11, and any unlisted type such as 8, give the plain notes or linked-notes
        // URI. Example: type 4, unlinked, guid "g" yields Notes.notes with "g" appended.
        switch (this.queryType)
        {
            default:
                if (this.linked) {
                    localUri = LinkedNotes.linkedNotes;
                } else {
                    localUri = Notes.notes;
                }
                break;
            case 17:
                localUri = Searches.searches.buildUpon().appendPath(this.guid).build();
                break;
            case 16:
                localUri = NoteProviderUris.noteUriFor(true, this.linked).buildUpon().appendPath(this.guid).build();
                break;
            case 15:
                localUri = LinkedNotes.allBusinessNotes;
                break;
            case 14:
                localUri = LinkedNotes.allActiveBusinessNotes;
                break;
            case 13:
                localUri = Notes.allAccountNotes;
                break;
            case 12: {
                // Linked filters ignore guid and pathSegment here and list all linked notes.
                if (linked)
                {
                    localUri = LinkedNotes.linkedNotes;
                } else {
                    localUri = Notes.notes.buildUpon().appendPath(guid).appendPath(pathSegment).build();
                }
                break;
            }
            case 11:
                if (this.linked) {
                    localUri = LinkedNotes.linkedNotes;
                } else {
                    localUri = Notes.notes;
                }
                break;
            case 9:
                // Always built as linked, so linkedGuid decides the result: the search under that
                // linked notebook, or else a business search.
                localUri = buildSearchUri(true, false);
                break;
            case 7:
                localUri = LinkedNotes.linkedNotes;
                break;
            case 6:
                localUri = LinkedNotes.linkedNotes;
                break;
            case 5:
                if (this.linked) {
                    localUri = LinkedNotes.linkedNotes;
                } else {
                    localUri = Notes.notes;
                }
                // The "stack" segment is appended already encoded, while the guid is encoded by
                // appendPath.
                localUri = localUri.buildUpon().appendEncodedPath("stack").appendPath(this.guid).build();
                break;
            case 4:
                if (this.linked) {
                    localUri = LinkedNotes.linkedNotes;
                } else {
                    localUri = Notes.notes;
                }
                localUri = localUri.buildUpon().appendPath(this.guid).build();
                break;
            case 3:
                localUri = buildSearchUri(this.linked, true);
                break;
            case 2:
                // With savedSearch set, the guid names a search rather than a notebook.
                if (this.savedSearch)
                {
                    localUri = buildSearchUri(this.linked, false);
                }
                else
                {
                    if (this.linked) {
                        localUri = LinkedNotebooks.linkedNotebooks;
                    } else {
                        localUri = Notebooks.notebooks;
                    }
                    localUri = localUri.buildUpon().appendPath(this.guid).appendEncodedPath("notes").build();
                }
                break;
            case 1:
                if (this.savedSearch)
                {
                    localUri = buildSearchUri(this.linked, false);
                }
                else if (this.searchTerms == null)
                {
                    if (this.linked) {
                        localUri = LinkedTags.linkedTags;
                    } else {
                        localUri = Tags.tags;
                    }
                    localUri = localUri.buildUpon().appendPath(this.guid).appendEncodedPath("notes").build();
                }
                else
                {
                    if (this.linked) {
                        localUri = LinkedTags.linkedTags;
                    } else {
                        localUri = Tags.tags;
                    }
                    localUri = localUri.buildUpon().appendEncodedPath("notes").build();
                }
                break;
            case 0:
                if (this.linked) {
                    localUri = LinkedNotes.linkedNotes;
                } else {
                    localUri = Notes.notes;
                }
                break;
        }
        String uriString = null;
        // A null URI from buildSearchUri becomes a null string for callers.
        if (localUri != null) {
            uriString = localUri.toString();
        }
        return uriString;
    }

    public boolean isBusiness()
    {
        // These are the two types that getUri maps to the all-business and active-business note
        // URIs.
        int m = this.queryType;
        return (m == 15) || (m == 14);
    }

    @Override
    public int hashCode()
    {
        // Uses the same derived strings as equals but leaves out the account, so filters that are
        // equal always hash alike.
        return Arrays.hashCode(new Object[] { getName(), this.guid, this.linkedGuid, getUri() });
    }

    public boolean isLinked()
    {
        return this.linked;
    }

    public boolean hasTaskClause()
    {
        return !TextUtils.isEmpty(this.taskClause);
    }

    public boolean isNotebook(String notebookGuid)
    {
        // True only for type 2 with the same guid; savedSearch is not checked, so a type-2 saved
        // search with that guid also matches.
        return (2 == this.queryType) && (TextUtils.equals(this.guid, notebookGuid));
    }

    public void setContentClasses(@NonNull List<ContentClass> contentClasses)
    {
        this.contentClasses = contentClasses;
        this.contentClassClause = null;
        if (!contentClasses.isEmpty())
        {
            String column;
            // The column prefix follows the linked flag at this moment; changing the query
            // afterwards keeps the old prefix.
            if (this.linked) {
                column = "linked_notes.content_class";
            } else {
                column = "notes.content_class";
            }
            if (contentClasses.size() == 1)
            {
                ContentClass localContentClass = contentClasses.get(0);
                this.contentClassClause = new StringBuilder(column).append(" = ").append(DatabaseUtils.sqlEscapeString(localContentClass.getValue())).toString();
            }
            else
            {
                StringBuilder localStringBuilder = new StringBuilder("(");
                DatabaseUtils.appendEscapedSQLString(localStringBuilder, contentClasses.get(0).getValue());
                for (int m = 1; m < contentClasses.size(); m++)
                {
                    localStringBuilder.append(",");
                    DatabaseUtils.appendEscapedSQLString(localStringBuilder, contentClasses.get(m).getValue());
                }
                localStringBuilder.append(")");
                this.contentClassClause = (column + " IN " + localStringBuilder.toString());
            }
        }
    }

    public void setContentClassArray(ContentClass... contentClasses)
    {
        // Arrays.asList returns a fixed-size view over the array, so later writes to the array
        // show through containsContentClass.
        setContentClasses(Arrays.asList(contentClasses));
    }

    public void setTarget(int type, String guid, String linkedGuid)
    {
        // Linked is true exactly when linkedGuid is non-empty, and savedSearch is always cleared.
        // Example: setTarget(2, "g", null) gives the unlinked URI for notebook g's notes.
        setQuery(type, guid, linkedGuid, false, TextUtils.isEmpty(linkedGuid) ^ true);
    }

    public void setQuery(int type, String guid, String linkedGuid, boolean savedSearch, boolean linked)
    {
        // Type 10 is redirected to type 1 as linked, and linkedGuid and savedSearch keep their
        // earlier values.
        if (type == 10)
        {
            setQueryMode(1, guid, true);
            return;
        }
        this.queryType = type;
        this.guid = guid;
        this.linkedGuid = linkedGuid;
        this.savedSearch = savedSearch;
        // A non-empty linkedGuid forces linked regardless of the flag passed in.
        boolean isLinked = true;
        // without a linked notebook guid only these types are linked unless requested
        if (TextUtils.isEmpty(linkedGuid)) {
            if ((this.queryType != 6) && (this.queryType != 7) && (this.queryType != 9) && (this.queryType != 15)) {
                isLinked = linked;
            } else {
                isLinked = true;
            }
        }
        this.linked = isLinked;
    }

    public void setQueryMode(int type, String guid, boolean linked)
    {
        // Unlike setQuery, this leaves linkedGuid, savedSearch and pathSegment as they were, so
        // values from an earlier setQuery still reach getUri.
        this.queryType = (type & 0xFFFFFFFF);
        if (this.queryType == 10) {
            this.queryType = 1;
        }
        this.guid = guid;
        this.linked = linked;
    }

    public void setBusiness(boolean business)
    {
        if ((business) && (!business)) {
            throw new IllegalArgumentException("Business notes are always linked");
        }
        // Both branches clear the guid; true selects type 7 as linked, false selects type 0 as
        // unlinked.
        if (business) {
            setQueryMode(7, null, true);
        } else {
            setQueryMode(0, null, business);
        }
    }

    public void setGuid(String guid)
    {
        this.guid = guid;
    }

    public void setExtraClause(String extraClause)
    {
        this.extraClause = extraClause;
    }

    public void setTaskDueDateFilter(Date date, boolean showCompleted)
    {
        // Finds the start of the given day in the default time zone by zeroing hour, minute and
        // second on the shared Calendar. The clause keeps tasks with a task date and no due date.
        // Completed ones are included only when showCompleted is set, and then only if they were
        // completed at or after that instant.
        this.calendar.setTime(date);
        this.calendar.set(Calendar.HOUR_OF_DAY, 0);
        this.calendar.set(Calendar.MINUTE, 0);
        this.calendar.set(Calendar.SECOND, 0);
        long l = this.calendar.getTime().getTime();
        // Both branches build the same clause, which replaces any earlier task clause, including
        // one added by addSubscriptionFilter.
        if (this.linked)
        {
            String str = "task_due_date IS NULL AND (task_complete_date IS NULL ";
            if (showCompleted) {
                str = str + "OR task_complete_date >= " + l;
            }
            this.taskClause = str + ") AND task_date IS NOT NULL ";
        }
        else
        {
            String str = "task_due_date IS NULL AND (task_complete_date IS NULL ";
            if (showCompleted) {
                str = str + "OR task_complete_date >= " + l;
            }
            this.taskClause = str + ") AND task_date IS NOT NULL ";
        }
    }

    public void setTaskDueDateRange(long minDueDate, long maxDueDate, Date date, boolean showCompleted)
    {
        this.calendar.setTime(date);
        this.calendar.set(Calendar.HOUR_OF_DAY, 0);
        this.calendar.set(Calendar.MINUTE, 0);
        this.calendar.set(Calendar.SECOND, 0);
        long l = this.calendar.getTime().getTime();
        if (this.linked)
        {
            String str = "task_due_date IS NOT NULL AND (task_complete_date IS NULL ";
            if (showCompleted) {
                str = str + " OR task_complete_date >= " + l;
            }
            this.taskClause = str + ")";
            if (minDueDate > 0L)
            {
                StringBuilder localStringBuilder = new StringBuilder();
                localStringBuilder.append(this.taskClause).append(" AND ").append("task_due_date").append(">= ");
                this.taskClause = localStringBuilder.append(minDueDate).toString();
            }
            if (maxDueDate > 0L)
            {
                StringBuilder localStringBuilder = new StringBuilder();
                localStringBuilder.append(this.taskClause).append(" AND ").append("task_due_date").append("<= ");
                this.taskClause = localStringBuilder.append(maxDueDate).toString();
            }
        }
        else
        {
            this.taskClause = "task_due_date IS NOT NULL AND (task_complete_date IS NULL";
            if (showCompleted) {
                this.taskClause = (this.taskClause + " OR task_complete_date >= " + l);
            }
            this.taskClause = this.taskClause + ")";
            if (minDueDate > 0L)
            {
                StringBuilder localStringBuilder = new StringBuilder();
                localStringBuilder.append(this.taskClause).append(" AND ").append("task_due_date").append(">= ");
                this.taskClause = localStringBuilder.append(minDueDate).toString();
            }
            if (maxDueDate > 0L)
            {
                StringBuilder localStringBuilder = new StringBuilder();
                localStringBuilder.append(this.taskClause).append(" AND ").append("task_due_date").append("<= ");
                this.taskClause = localStringBuilder.append(maxDueDate).toString();
            }
        }
    }

    /** The words searched for (joined with "and"), or null. */
    public String getSearchTerms()
    {
        return this.searchTerms;
    }

    public void addSearchTerm(String term)
    {
        if (!TextUtils.isEmpty(this.searchTerms)) {
            this.searchTerms = this.searchTerms + " and " + term;
        } else {
            this.searchTerms = term;
        }
    }

    public void setTaskDueBefore(Date date, long maxDueDate, boolean showCompleted)
    {
        this.calendar.setTime(date);
        this.calendar.set(Calendar.HOUR_OF_DAY, 0);
        this.calendar.set(Calendar.MINUTE, 0);
        this.calendar.set(Calendar.SECOND, 0);
        long l = this.calendar.getTime().getTime();
        if (this.linked)
        {
            String str = "(task_complete_date IS NULL ";
            if (showCompleted) {
                str = str + " OR task_complete_date >= " + l;
            }
            this.taskClause = str + ") AND task_date IS NOT NULL ";
            if (maxDueDate > 0L)
            {
                StringBuilder localStringBuilder = new StringBuilder();
                localStringBuilder.append(this.taskClause).append(" AND (").append("task_due_date").append("<= ");
                this.taskClause = localStringBuilder.append(maxDueDate).append(" OR ").append("task_due_date").append(" IS NULL)").toString();
            }
        }
        else
        {
            this.taskClause = "(task_complete_date IS NULL ";
            if (showCompleted) {
                this.taskClause = (this.taskClause + "OR task_complete_date >= " + l);
            }
            this.taskClause = this.taskClause + ") AND task_date IS NOT NULL ";
            if (maxDueDate > 0L)
            {
                StringBuilder localStringBuilder = new StringBuilder();
                localStringBuilder.append(this.taskClause).append(" AND (").append("task_due_date").append("<= ");
                this.taskClause = localStringBuilder.append(maxDueDate).append(" OR ").append("task_due_date").append(" IS NULL)").toString();
            }
        }
    }

    public void addSubscriptionFilter()
    {
        // Appends to the task clause, so it must run after any task setter, which would otherwise
        // overwrite it. Unlinked filters are left unchanged.
        if (this.linked)
        {
            String str = new StringBuilder("remote_notebooks.subscription_settings!=").append(NotificationMode.NONE.getValue()).toString();
            if (TextUtils.isEmpty(this.taskClause)) {
                this.taskClause = str;
            } else {
                this.taskClause = this.taskClause + " AND " + str;
            }
        }
    }

    public void setPathSegment(String pathSegment)
    {
        this.pathSegment = pathSegment;
    }
}
