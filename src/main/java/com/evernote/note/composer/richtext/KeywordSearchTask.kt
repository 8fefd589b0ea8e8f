/*
 * Runs a keyword search for the open note off the main thread and hands the result to the editor.
 * doInBackground builds a JSKeywordSearchInfo from the note URI and search text. It then assembles
 * a FIND payload holding the keywords and, for highlightable images, one region entry per
 * attachment. onPostExecute sends that payload over the editor bridge and passes the bridge's
 * string reply to the callback, or null when there was nothing to search or no bridge.
 */
package com.evernote.note.composer.richtext

import android.os.AsyncTask
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.ui.JSKeywordSearchInfo
import com.evernote.util.JsonBuilder
import com.evernote.util.callback.Consumer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class KeywordSearchTask(
    private val composer: RichTextComposerCe,
    private val searchText: String,
    private val callback: Consumer<String>
) : AsyncTask<Void?, Void?, JsonBuilder?>() {

    override fun doInBackground(vararg params: Void?): JsonBuilder? {
        // The lateinit searchInfo is assigned here first and is read only within this method.
        searchInfo = JSKeywordSearchInfo((composer.activity as EvernoteFragmentActivity).account, composer.context.contentResolver).apply {
            init(composer.noteUri, searchText)
        }
        // A null or empty keyword string yields null, which onPostExecute turns into
        // callback.accept(null).
        searchInfo.keywordString?.takeIf { !it.isNullOrEmpty() }?.let { keywords ->
            val root = JsonBuilder.create()
            root.put("value", keywords)
            root.put("highlight", "all")
            val imageMatches: MutableList<String> = searchInfo.resourceHighlightableImages
            if (!imageMatches.isEmpty()) {
                val hrJA = JSONArray()
                root.put("resourceMatches", hrJA)
                for (guid in imageMatches) {
                    // Images without a highlighted region, a null attachments object, or no
                    // attachments for the guid are all skipped, so hrJA can stay empty.
                    val highlight = searchInfo.getHighlightedRegion(guid) ?: continue
                    composer.attachments?.let { attachments ->
                        val attachmentList = attachments.getGroupAttachments(guid) ?: return@let
                        for (resource in attachmentList) {
                            try {
                                val jsonBuilder = JsonBuilder.create()
                                // Each attachment gets its own copy of the region object, whose
                                // "highlight" entry is moved into "items" under "reco", and the
                                // copy is appended to hrJA.
                                val region = JSONObject(highlight.toString())
                                jsonBuilder.put("items", region.remove("highlight"))
                                jsonBuilder.put("width", resource.width)
                                jsonBuilder.put("height", resource.height)
                                region.put("reco", jsonBuilder.json)
                                hrJA.put(region)
                            } catch (e: JSONException) {
                                RichTextComposerCe.LOGGER.error("Can't generate reco object", e)
                            } catch (e: Exception) {
                                RichTextComposerCe.LOGGER.error("Other exception: ", e)
                            }
                        }
                    }
                }
            }
            return root
        }
        return null
    }

    override fun onPostExecute(json: JsonBuilder?) {
        if (json != null && composer.isBridgeAvailable()) {
            var consumerCallback = callback
            // When isUnoEditor is true the reply is first turned into an ACCENTUATE command: its
            // items become boxes, its index becomes the selected box, and clearFirst is set.
            if (composer.isUnoEditor) {
                consumerCallback = object : Consumer<String> {
                    override fun accept(`object`: String?) {
                        val js = `object` as String
                        try {
                            val jsonObject = JSONObject(js)
                            val b = JsonBuilder.create()
                            b.put("clearFirst", true)
                            b.put("boxes", jsonObject.getJSONArray("items"))
                            b.put("selectedBoxIndex", jsonObject.getInt("index"))
                            var commandBuilder = CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.ACCENTUATE).apply { setData(b) }
                            composer.editorBridge.execCommand(commandBuilder, true, null)
                        } catch (je: JSONException) {
                            RichTextComposerCe.LOGGER.error("Can't parse returned search results", je)
                        }
                        // The raw reply is forwarded even when parsing it failed, so the caller
                        // always gets the original string.
                        callback.accept(js)
                    }
                }
            }
            var commandBuilder = CeJavascriptCommand.Builder(CeJavascriptCommand.CeCommand.FIND).apply { setData(json) }
            composer.editorBridge.queryCommandString(commandBuilder, true, consumerCallback)
        } else {
            callback.accept(null)
        }
    }

    private lateinit var searchInfo: JSKeywordSearchInfo
}
