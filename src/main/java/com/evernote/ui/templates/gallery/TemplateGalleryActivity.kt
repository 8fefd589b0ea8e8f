/*
 * Hosts the template gallery page in a full-screen TemplateGalleryWebView, loading a URL that
 * galleryUrl builds from the extras that started the screen. The companion's launch methods fill
 * an intent with those extras and pass it to the private start, which opens the screen for a
 * result from a fragment. createIntent only builds the intent, and the caller starts it. Back
 * steps through the page's own history before the screen closes. When the screen returns, the
 * caller reads its result intent through getActivateEvent and getApplyResult.
 */
package com.evernote.ui.templates.gallery

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.di.factory.Editor
import com.evernote.template.data.model.category.TemplateCategory
import com.evernote.ui.templates.gallery.beans.TemplateApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNoteApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateNotebookApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceApplyResult
import com.evernote.ui.templates.gallery.beans.TemplateSpaceNotebookApplyResult

/**
 * The template gallery: the gallery page in a web view, opened from a note (for a result: the
 * template applied, or an app of the editor to activate), from the home page or from a deep link
 * (a series or a template to show).
 */
class TemplateGalleryActivity : AppCompatActivity() {

    /**
     * Set in onCreate; onBackPressed and onDestroy read it, so they depend on onCreate having run
     * first.
     */
    private lateinit var webView: TemplateGalleryWebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        webView = TemplateGalleryWebView(this)
        setContentView(webView)
        // The query comes from the launching intent, so a notebook, section, series or template
        // named in its extras reaches the page.
        webView.loadUrl(galleryUrl(intent))
    }

    override fun onBackPressed() {
        // While the page has earlier history, back goes to it; only with none left does the screen
        // close as usual.
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView.shutDown()
        super.onDestroy()
    }

    /** Opens the gallery from the home page. */
    object Launcher {
        @JvmStatic
        fun launch(fragment: Fragment?, analyticsId: String?, notebookGuid: String?, returnToPortal: Boolean?,
                   categoryFrom: String?, newNote: Boolean, fromNote: Boolean, isLinked: Boolean) {
            // Forwards every argument unchanged, so callers of Launcher and of the companion get
            // the same intent.
            TemplateGalleryActivity.launch(fragment, analyticsId, notebookGuid, returnToPortal, categoryFrom, newNote, fromNote, isLinked)
        }
    }

    companion object {
        /**
         * Each key's value equals its name. galleryUrl turns a key into a query name by dropping
         * the EXTRA_ prefix and lowercasing it, so renaming a key changes what the page receives.
         */
        const val EXTRA_ANALYTICS_ID = "EXTRA_ANALYTICS_ID"
        const val EXTRA_NOTEBOOK_GUID = "EXTRA_NOTEBOOK_GUID"
        const val EXTRA_RETURN_TO_PORTAL = "EXTRA_RETURN_TO_PORTAL"
        const val EXTRA_CATEGORY_FROM = "EXTRA_CATEGORY_FROM"
        const val EXTRA_NEW_NOTE = "EXTRA_NEW_NOTE"
        const val EXTRA_FROM_NOTE = "EXTRA_FROM_NOTE"
        const val EXTRA_IS_LINKED = "EXTRA_IS_LINKED"
        const val EXTRA_PORTAL_SOURCE = "EXTRA_PORTAL_SOURCE"
        const val EXTRA_CATEGORY = "EXTRA_CATEGORY"
        const val EXTRA_PROMO = "EXTRA_PROMO"
        const val EXTRA_SERIES_ID = "EXTRA_SERIES_ID"
        const val EXTRA_SUBSERIES_ID = "EXTRA_SUBSERIES_ID"
        const val EXTRA_TEMPLATE_ID = "EXTRA_TEMPLATE_ID"

        /** Result extras: the app of the editor to activate, and what applying a template made. */
        const val EXTRA_ACTIVATE_EVENT = "EXTRA_ACTIVATE_EVENT"
        const val EXTRA_APPLY_TYPE = "EXTRA_APPLY_TYPE"
        const val EXTRA_APPLY_GUID = "EXTRA_APPLY_GUID"
        const val EXTRA_APPLY_CONTAINER_GUID = "EXTRA_APPLY_CONTAINER_GUID"
        const val EXTRA_APPLY_NAME = "EXTRA_APPLY_NAME"
        const val EXTRA_APPLY_SUPER_NOTE = "EXTRA_APPLY_SUPER_NOTE"
        const val EXTRA_APPLY_SPACE_NOTE = "EXTRA_APPLY_SPACE_NOTE"

        /** Same request code as the note screen's (CeNoteFragment.REQUEST_CODE_NOTE_GALLERY). */
        private const val REQUEST_CODE_NOTE_GALLERY = 1003

        /** The page with the screen's extras as its query (those that are set). */
        internal fun galleryUrl(intent: Intent): String {
            val builder = Uri.parse(Editor.SUPERNOTE_TEMPLATE.fileUrl).buildUpon()
            val extras = intent.extras ?: return builder.build().toString()
            // Only these six string extras reach the page; the analytics id, category source,
            // portal, new-note, from-note and linked extras stay in the intent. For example,
            // EXTRA_SUBSERIES_ID set to s2 adds subseries_id=s2.
            for (key in listOf(EXTRA_NOTEBOOK_GUID, EXTRA_CATEGORY, EXTRA_PORTAL_SOURCE, EXTRA_SERIES_ID,
                    EXTRA_SUBSERIES_ID, EXTRA_TEMPLATE_ID)) {
                // Keys that are absent or hold null add nothing, so only the extras a launcher set
                // appear in the query.
                extras.getString(key)?.let { builder.appendQueryParameter(key.removePrefix("EXTRA_").lowercase(), it) }
            }
            // getBoolean reads false when the extra is absent, so promo=true is added only when a
            // deep link asked for it.
            if (extras.getBoolean(EXTRA_PROMO)) {
                builder.appendQueryParameter("promo", "true")
            }
            return builder.build().toString()
        }

        private fun start(fragment: Fragment?, intent: Intent) {
            // Returns without starting anything when the fragment is null or has no context, as
            // when it is not attached.
            val context = fragment?.context ?: return
            // setClass aims the intent at this screen, and the result comes back to the fragment
            // under REQUEST_CODE_NOTE_GALLERY.
            fragment.startActivityForResult(intent.setClass(context, TemplateGalleryActivity::class.java),
                    REQUEST_CODE_NOTE_GALLERY)
        }

        @JvmStatic
        fun launch(fragment: Fragment?, analyticsId: String?, notebookGuid: String?, returnToPortal: Boolean?,
                   categoryFrom: String?, newNote: Boolean, fromNote: Boolean, isLinked: Boolean) {
            // A null returnToPortal is stored as false; the other values go in as given, nulls
            // included.
            start(fragment, Intent()
                    .putExtra(EXTRA_ANALYTICS_ID, analyticsId)
                    .putExtra(EXTRA_NOTEBOOK_GUID, notebookGuid)
                    .putExtra(EXTRA_RETURN_TO_PORTAL, returnToPortal == true)
                    .putExtra(EXTRA_CATEGORY_FROM, categoryFrom)
                    .putExtra(EXTRA_NEW_NOTE, newNote)
                    .putExtra(EXTRA_FROM_NOTE, fromNote)
                    .putExtra(EXTRA_IS_LINKED, isLinked))
        }

        /** Opens the gallery from the editor's empty note (same as [launch]). */
        @JvmStatic
        fun start(fragment: Fragment?, analyticsId: String?, notebookGuid: String?, returnToPortal: Boolean?,
                  categoryFrom: String?, newNote: Boolean, fromNote: Boolean, isLinked: Boolean) {
            launch(fragment, analyticsId, notebookGuid, returnToPortal, categoryFrom, newNote, fromNote, isLinked)
        }

        /** Opens the gallery on one of its sections. */
        @JvmStatic
        fun launchWithCategory(fragment: Fragment?, analyticsId: String?, notebookGuid: String?, portalSource: String?,
                               category: TemplateCategory, isLinked: Boolean) {
            // Stores the category by its name, marks the screen as opened from a note and sets no
            // new-note or return-to-portal extra. galleryUrl passes category and portal_source on
            // to the page.
            start(fragment, Intent()
                    .putExtra(EXTRA_ANALYTICS_ID, analyticsId)
                    .putExtra(EXTRA_NOTEBOOK_GUID, notebookGuid)
                    .putExtra(EXTRA_PORTAL_SOURCE, portalSource)
                    .putExtra(EXTRA_CATEGORY, category.name)
                    .putExtra(EXTRA_FROM_NOTE, true)
                    .putExtra(EXTRA_IS_LINKED, isLinked))
        }

        /** The gallery on a series (and a template of it) that a deep link names. */
        @JvmStatic
        fun createIntent(context: Context, promo: Boolean, seriesId: String?, subseriesId: String?, templateId: String?): Intent {
            // The intent is only built. Null ids are stored as null, and galleryUrl then leaves
            // them out of the query.
            return Intent(context, TemplateGalleryActivity::class.java)
                    .putExtra(EXTRA_PROMO, promo)
                    .putExtra(EXTRA_SERIES_ID, seriesId)
                    .putExtra(EXTRA_SUBSERIES_ID, subseriesId)
                    .putExtra(EXTRA_TEMPLATE_ID, templateId)
        }

        @JvmStatic
        fun getActivateEvent(data: Intent): ActivateAppCeEvent? = data.getParcelableExtra(EXTRA_ACTIVATE_EVENT)

        /** What applying a template made, as the gallery's result carries it; null when none. */
        @JvmStatic
        fun getApplyResult(data: Intent): TemplateApplyResult? {
            val guid = data.getStringExtra(EXTRA_APPLY_GUID)
            val containerGuid = data.getStringExtra(EXTRA_APPLY_CONTAINER_GUID)
            val superNote = data.getBooleanExtra(EXTRA_APPLY_SUPER_NOTE, false)
            // The type chooses which extras are used: note takes the guid and space-note flag;
            // notebook takes the guid, container and name; space takes only the container and
            // name; space_notebook takes the guid and container. A missing or other type gives
            // null. For example, type space with guid g1, container c1 and name Trip gives a space
            // result of c1 and Trip, and g1 is not used.
            return when (data.getStringExtra(EXTRA_APPLY_TYPE)) {
                "note" -> TemplateNoteApplyResult(guid, data.getBooleanExtra(EXTRA_APPLY_SPACE_NOTE, false), superNote)
                "notebook" -> TemplateNotebookApplyResult(guid, containerGuid, data.getStringExtra(EXTRA_APPLY_NAME), superNote)
                "space" -> TemplateSpaceApplyResult(containerGuid, data.getStringExtra(EXTRA_APPLY_NAME))
                "space_notebook" -> TemplateSpaceNotebookApplyResult(guid, containerGuid, superNote)
                else -> null
            }
        }
    }
}
