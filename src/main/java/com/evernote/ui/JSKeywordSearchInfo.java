/*
 * Gives a note-rendering WebView the search keywords and the image regions where they were
 * recognized, through methods exposed to JavaScript. init stores the note URI and turns the search
 * query into a keywords array, using a saved search definition when one matches.
 * getResourceHighlightableImages lists hashes of the note's large images. For each hash the
 * recognition index is read through the content resolver while editing of the note is locked, and
 * KeywordHighlighter finds matching boxes. The results are returned as JSON with x, y, h and w per
 * box. Highlight methods return null until keywords are set.
 */
package com.evernote.ui;

import android.content.ContentResolver;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.recognition.KeywordHighlighter;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.search2.Highlight;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.ui.helper.AbstractHelper;
import com.evernote.util.SearchHelper;

import app.text.TextHelpers;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the currently searched keyword/phrase during any search.
 *
 */
public class JSKeywordSearchInfo extends AbstractHelper
{
    /**
     * Created once in the static block below, tagged with the simple class name.
     */
    protected static final TaggedLogger LOGGER;

    /**
     * Used to open the recognition index stream for each resource.
     */
    private ContentResolver contentResolver;
    /**
     * Set by init or the three-argument constructor; both the resource queries and the GUID lookup
     * build on it.
     */
    private Uri noteUri;
    /**
     * Stays null until init finds a search string or a constructor passes keywords; the highlight
     * and keyword methods return null while it is null.
     */
    private String[] keywords = null;
    /**
     * Supplies the provider helper and user id for queries; only the two-argument constructor sets
     * it.
     */
    private AbstractAccount account;

    static
    {
        String simpleName = JSKeywordSearchInfo.class.getSimpleName();
        LOGGER = TextHelpers.createTaggedLogger(simpleName, "tag", simpleName, null);
    }
    
    /**
     * Starts with no note URI and no keywords, so init must run before any highlight method
     * returns data.
     */
    public JSKeywordSearchInfo(AbstractAccount account, ContentResolver contentResolver)
    {
        this.contentResolver = contentResolver;
        this.account = account;
    }

    /**
     * Sets the note and keywords directly, without init.
     */
    public JSKeywordSearchInfo(ContentResolver contentResolver, Uri uri, String[] keywords)
    {
        this.contentResolver = contentResolver;
        this.noteUri = uri;
        this.keywords = keywords;
    }

    /**
     * Takes the second path segment; for a path /notes/abc the segments are [notes, abc] and the
     * GUID is abc. Fewer than two segments gives null.
     */
    private String getNoteGuid()
    {
        String noteGuid = null;
        if (noteUri != null && noteUri.getPathSegments() != null && noteUri.getPathSegments().size() > 1)
        {
            noteGuid = noteUri.getPathSegments().get(1);
        }
        return noteGuid;
    }

    /**
     * Builds noteUri/resources_recodata/<hash>, tagged with the account's user id, and opens it
     * for reading.
     */
    private InputStream getResourceIndexInputStream(String hash) throws FileNotFoundException
    {
        Uri resourcesUri = noteUri.buildUpon().appendEncodedPath("resources_recodata").appendEncodedPath(hash).build();

        resourcesUri = NoteProviderUris.withUserId(resourcesUri, account.getUserId());
        return this.contentResolver.openInputStream(resourcesUri);
    }

    /**
     * Reads the whole recognition index for one resource into memory. Returns null when the note
     * has no GUID or when opening or reading fails; the stream is closed and editing unlocked in
     * either case.
     */
    private byte[] getResourceIndexBytes(String hash)
    {

        String noteGuid = getNoteGuid();
        if (noteGuid == null)
            return null;

        byte[] indexBytes = null;
        InputStream istream = null;
        try
        {
            // Locks editing of the note so it does not change while its index is being read.
            EditingSessionManager.getInstance().lockEditing(noteGuid);

            istream = getResourceIndexInputStream(hash);
            byte[] buffer = new byte[1024];
            ByteArrayOutputStream outstream = new ByteArrayOutputStream();
            int size = -1;
            // read returns -1 at end of stream, which ends the loop; zero-length reads just
            // continue.
            while ((size = istream.read(buffer)) >= 0)
            {
                outstream.write(buffer, 0, size);
            }
            indexBytes = outstream.toByteArray();
        }
        catch (Exception e)
        {
            LOGGER.error("getResourceIndexBytes()::Error" + e.getMessage(), e);
            indexBytes = null;
        }
        finally
        {
            if(istream != null)
            {
                try
                {
                    istream.close();
                }
                catch (Exception e) { /* no matter */  }
            }
            try
            {
                // Runs even after a failure, so the lock is released whenever this method returns.
                EditingSessionManager.getInstance().unlockEditing(noteGuid);
            }
            catch (IOException e) { /* ignore */ }
        }

        return indexBytes;
    }

    /**
     * Get information about the keywords used in the currently active search
     * query that appear in the image pointed to by a given image hash
     *
     * @param hash hash of the underlying Resource
     * @return JSON object of the highlight data applicable for the image hash
     */
    @JavascriptInterface
    public JSONObject getHighlightedRegion(String hash)
    {
        if (keywords == null)
            return null;

        byte[] recoIndexBytes = getResourceIndexBytes(hash);
        if (recoIndexBytes == null)
            return null;

        LOGGER.info("recoIndexBytes::length=" + recoIndexBytes.length + " keywordsArray=" + keywords.length, null);
        Collection<Highlight> result = null;
        try
        {
        	// Each Highlight gives one box in the image's own coordinates.
        	result = KeywordHighlighter.findHighlights(recoIndexBytes, keywords, 0);
            Iterator<Highlight> iterator = result.iterator();
            JSONObject highlightImage = null;
            JSONArray highlights = null;
            while (iterator.hasNext())
            {
                Highlight highlight = iterator.next();

                LOGGER.info("getHighlightedRegion()::highlight=" + highlight.height + " w=" + highlight.width, null);
                // The JSON object is made on the first highlight, so an image with no highlights
                // returns null rather than an empty object.
                if (highlightImage == null)
                {
                    highlightImage = new JSONObject();
                    highlightImage.put("hash", hash);
                    highlights = new JSONArray();
                }
                JSONObject h = new JSONObject();
                h.put("x", highlight.x);
                h.put("y", highlight.y);
                h.put("h", highlight.height);
                h.put("w", highlight.width);

                highlights.put(h);
            }
            if (highlightImage != null)
            {
                // This method puts the boxes under the key "highlight"; for one hit the result
                // looks like {"hash":"ab12","highlight":[{"x":10,"y":20,"h":5,"w":30}]}.
                highlightImage.put("highlight", highlights);
                return highlightImage;
            }
        }
        catch (Exception expected)
    	{
    	}
        // Reached when no highlights were found or any step threw.
        return null;
    }

    /**
     * Get information about the keywords used in the currently active search
     * query that appear in any highlightable (that is, any image) Resource in
     * the session's active Note
     *
     * @return JSON array, as a string, of the highlight data for each image
     */
    @JavascriptInterface
    public String getHighlightedRegions()
    {
        if (keywords == null)
            return null;

        // Each hash is looked up on its own, so the same note index may be read once per image.
        List<String> imageHashes = getResourceHighlightableImages();
        JSONArray result = new JSONArray();

        for (String imageHash : imageHashes)
        {
            byte[] recoIndexBytes = getResourceIndexBytes(imageHash);
            Collection<Highlight> highlightCollection = null;
            // The try is inside the loop, so a failing image is skipped and the others are still
            // processed.
            try
            {
                highlightCollection = KeywordHighlighter.findHighlights(recoIndexBytes, keywords, 0);
                Iterator<Highlight> iterator = highlightCollection.iterator();
                JSONObject highlightImage = null;
                JSONArray highlights = null;
                while (iterator.hasNext())
                {
                    Highlight highlight = iterator.next();
                    if (highlightImage == null)
                    {
                        highlightImage = new JSONObject();
                        highlightImage.put("hash", imageHash);
                        highlights = new JSONArray();
                    }
                    // As in getHighlightedRegion, each Highlight is added as an x/y/h/w object,
                    // here under the key "highlights".
                    JSONObject h = new JSONObject();
                    h.put("x", highlight.x);
                    h.put("y", highlight.y);
                    h.put("h", highlight.height);
                    h.put("w", highlight.width);
                    highlights.put(h);
                }
                // Images without any highlight are left out; if none match, the result is "[]".
                if (highlightImage != null)
                {
                    highlightImage.put("highlights", highlights);
                    result.put(highlightImage);
                }
            }
            catch (Exception expected)
            {
            }
        }

        return result.toString();
    }

    /**
     * Return the resource hashes of all images larger than 75x75 in the
     * currently loaded note
     *
     * @return A list of these hashes
     */
    @JavascriptInterface
    public List<String> getResourceHighlightableImages()
    {
        // The comparison is strict, so a 75x75 image is excluded and a 76x76 one included. Both
        // limits are equal, so their order in the argument array does not change the result.
        final String imageMinWidth = "75";
        final String imageMinHeight = "75";
        final String resourcesGuidMimeWhere = "height > ? AND width > ? AND mime like ?";
        final String MIME_TYPE_LIKE_IMAGE_PERCENT = "image/%";

        final String[] imageMimeArgs = {imageMinWidth, imageMinHeight, MIME_TYPE_LIKE_IMAGE_PERCENT, };

        ArrayList<String> resourceHashes = new ArrayList<String>();
        Cursor cursor = null;
        try
        {
            // Queries noteUri/resources for the hash column of image rows above the size limits.
            cursor = account.getProviderHelper().query(noteUri.buildUpon().appendEncodedPath("resources").build(),
                    new String[] {"hash"}, resourcesGuidMimeWhere, imageMimeArgs, null);
            if (cursor != null && cursor.moveToFirst())
            {
                LOGGER.info("mNoteUri=" + noteUri + " cursor count=" + cursor.getCount() + " coln count="
                        + cursor.getColumnCount(), null);
                do
                {
                    // Hashes are stored as blobs and converted to hex, the form later appended to
                    // the recognition index URI.
                    String hash = EvernoteStoreUtils.toHexString(cursor.getBlob(0));
                    LOGGER.info("HASH=" + hash, null);
                    resourceHashes.add(hash);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ex)
        {
            // do nothing
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        return resourceHashes;
    }

    /**
     * Sets up the note URI and the keywords of the given search query.
     *
     * @param noteUri The note URI for which the recognition data has to be found.
     * @param searchQuery query string
     */
    @JavascriptInterface
    public void init(Uri noteUri, String searchQuery)
    {
        String searchString = null;
        Cursor cursor = null;
        // Set before the try, so the note URI is updated even if the keyword lookup fails.
        this.noteUri = noteUri;

        try
        {
            // Looks for a saved search definition whose grammar equals the query; sqlEscapeString
            // quotes the query so quotes inside it cannot break the clause.
            cursor = account.getProviderHelper().query(NoteProviderUris.SearchDefinitions.CONTENT_URI,
                    new String[] {"words"}, "grammar = " + DatabaseUtils.sqlEscapeString(searchQuery),
                    null, null);

            // An empty words column counts as no match, and the keywords then come from the query
            // itself.
            if (cursor != null && cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0)))
            {
                searchString = cursor.getString(0);
            }

            // Custom builds leave the search text out of the log.
            if (!Evernote.isCustomBuild())
                LOGGER.info("Init()::searchString=" + searchString, null);
            else
                LOGGER.info("Init()::", null);

            // if no search definition was found, derive the keywords from the query itself
            if (searchString == null)
            {
                // A colon marks search operators, so the query is parsed and only its base token
                // text is kept; otherwise the whole query is used as is.
                if (searchQuery.contains(":"))
                {
                    searchString = com.evernote.ui.search.QueryParser.parseQuery(Evernote.getAppContext(), searchQuery)
                            .getBaseTokenText(Evernote.getAppContext());
                }
                else
                {
                    searchString = searchQuery;
                }
            }

            if (searchString != null)
            {
                // If anything above throws, keywords keeps its previous value.
                keywords = SearchHelper.normalizeSearchLines(searchString);
            }
        }
        catch (Exception eAdd)
        {
            LOGGER.error("Adding search error=" + eAdd.toString(), eAdd);
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * get the keyword string to this particular search
     *
     * @return keyword strings
     */
    public String getKeywordString()
    {
        // Returns an empty string, not null, when no keywords are set, unlike the
        // JavaScript-facing methods.
        if (keywords == null)
            return "";
        return TextUtils.join(" ", keywords);
    }

    @JavascriptInterface
    public Uri getNoteUri()
    {
        return noteUri;
    }

    /**
     * get the keyword strings to this particular search
     *
     * @return keyword strings
     */
    @JavascriptInterface
    public String getHighlightableKeywords()
    {
        if (keywords == null)
            return null;
        // Produces a JSON array string such as ["cat","dog"].
        JSONArray keywordsList = new JSONArray(Arrays.asList(keywords));
        return keywordsList.toString();
    }
}
