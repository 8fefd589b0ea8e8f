/*
 * Turns the app's editing actions into commands for a script-driven rich-text editor, held in
 * ceEditor. Nothing reaches the editor until setCeEditor supplies one, and while it is null nearly
 * every method does nothing. Most methods build a plain value or a JSON payload and pass it
 * through runCommandWithValue, which wraps it in a CeJavascriptCommand.Builder and calls
 * execCommand. runCommand sends an already serialized string as raw data, and runSimpleCommand
 * sends a command with no data. copy, cut and fetchResources read values back through
 * queryCommandString, and list and indent actions first mark a promo hint as shown.
 */
package app.note.wave

import android.content.Context
import android.text.TextUtils
import android.util.Log
import com.evernote.enml.MediaUtil
import com.evernote.help.PromoPrefs
import com.evernote.note.composer.richtext.script.AttachmentCe
import com.evernote.note.composer.richtext.script.NoteEditorBridge as CeEditorApi
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.note.composer.richtext.script.CeJavascriptCommand.CeCommand
import com.evernote.util.JsonBuilder
import com.evernote.util.callback.Consumer
import org.json.JSONArray
import logging.core.Logger

/**
 * The Context is used only for PromoPrefs hint marking and for AttachmentCe.fromJson when parsing
 * fetched resources.
 */
class RichTextBridge(private val mContext: Context) {

    /**
     * Every command goes to whatever editor is stored here at call time. While it is null,
     * insertOnlineVideo still reports false and fetchResources still reports an empty list, and
     * every other method sends nothing.
     */
    private var ceEditor: CeEditorApi? = null

    fun setCeEditor(editor: CeEditorApi?) {
        // The last assignment wins, and passing null detaches the bridge from the editor.
        ceEditor = editor
    }

    // The flags are not used; the command always runs with focus.
    fun copy(shouldRefresh: Boolean = false, undoDirty: Boolean = false, focus: Boolean = false, force: Boolean = false) {
        val builder = CeJavascriptCommand.Builder(CeCommand.COPY)
        // The editor's string result is handed to a ClipboardResultConsumer labelled "Copy" rather
        // than returned to the caller.
        ceEditor?.queryCommandString(builder, true, ClipboardResultConsumer("Copy"))
    }

    // The flags are not used; the command always runs with focus.
    fun cut(shouldRefresh: Boolean = false, undoDirty: Boolean = false, focus: Boolean = false, force: Boolean = false) {
        val builder = CeJavascriptCommand.Builder(CeCommand.CUT)
        // Same query path as copy, but with the CUT command and a consumer labelled "Cut".
        ceEditor?.queryCommandString(builder, true, ClipboardResultConsumer("Cut"))
    }


    /**
     * Sends a one-element resources array for the given hash, for example
     * [{"hash":"ab12","action":"update","metaexist":false}], with focus false so the editor is not
     * focused.
     */
    fun updateResourceByHash(hash: String) {
        val resourcesJSON = JSONArray()

        val params: JsonBuilder = JsonBuilder.create()
        params.put("hash", hash)
        val jobj = params.getJson()
        jobj.put("action", "update")
        jobj.put("metaexist", false)
        resourcesJSON.put(jobj)
        runCommandWithValue(
            CeCommand.RESOURCES,
            resourcesJSON,
            false,
            null
        )
    }

    fun setHeading(heading: HeadingLevel) {
        // Only heading.value is sent, as the command's data.
        runCommandWithValue(CeCommand.HEADING, heading.value, true, null)
    }

    @JvmOverloads
    fun sendAttachments(
        attachments: List<AttachmentCe>,
        focus: Boolean,
        autocomplete: Boolean,
        isResponse: Boolean,
        displayName: String? = null
    ) {
        // All attachments go out together in one RESOURCES command with focus false, and an empty
        // list still sends an empty array.
        val resourcesJSON = JSONArray()
        attachments.forEach { attachment ->
            val resourceJSON = attachment.toJsonBuilder(MediaUtil.toHex(attachment.hash), focus
            , autocomplete, isResponse).getJson()

            resourceJSON.put("action", "update")
            // Responses are marked as having metadata and as already uploaded, while other updates
            // leave both keys out.
            if (isResponse) {
                resourceJSON.put("metaexist", true)
                resourceJSON.put("uploadstate", "uploaded")
            }

            // The same displayName is written into every attachment in the batch.
            if (displayName != null) {
                resourceJSON.put("displayname", displayName)
            }
            Log.d("==========, ", attachment.uri.toString())
            resourcesJSON.put(resourceJSON)
        }

        runCommandWithValue(
            CeCommand.RESOURCES,
            resourcesJSON,
            false,
            null
        )
    }

    public fun insertOnlineVideo(source: String?, callback: Consumer<Boolean>) {
        // TextUtils.isEmpty is true for both null and "", so either one reports false at once
        // without contacting the editor.
        if (ceEditor == null || TextUtils.isEmpty(source)) {
            callback.accept(false)
            return
        }
        val builder = CeJavascriptCommand.Builder(CeCommand.ONLINE_VIDEO)
        builder.setData(source)
        // onlineVideoEmbedCheck decides whether the source can be embedded and reports the outcome
        // through callback.
        ceEditor?.onlineVideoEmbedCheck(builder, true, callback)
    }

    /**
     * Uses the same ONLINE_VIDEO command but sends {"source": ...} directly, with no embed check
     * and no result callback.
     */
    public fun insertVideoSource(source: String) {
        val json = JsonBuilder.create()
        json.put("source", source)
        runCommandWithValue(CeCommand.ONLINE_VIDEO, json, true, null)
    }



    /**
     * Shared sender for most methods. value may be a String, Boolean, JsonBuilder or JSONArray,
     * and consumer receives execCommand's Int result or is null when the caller ignores it.
     */
    internal fun runCommandWithValue(
        ceCommand: CeCommand,
        value: Any?,
        focus: Boolean,
        consumer: Consumer<Int>?
    ) {
        // A null value sends the bare command without calling setData, which is how commands like
        // unlink and the justify commands carry no data.
        if (value == null) {
            ceEditor?.execCommand(
                CeJavascriptCommand.Builder(ceCommand),
                focus,
                consumer
            )
            return
        }
        ceEditor?.execCommand(
            CeJavascriptCommand.Builder(ceCommand).setData(value),
            focus,
            consumer
        )
    }

    /**
     * Unlike runCommandWithValue, the data is a string that is already serialized and is set with
     * setRawData. It always runs with focus and without a consumer, so the caller must supply text
     * in the form the editor expects.
     */
    private fun runCommand(command: CeCommand, data: String) {
        val builder: CeJavascriptCommand.Builder =
            CeJavascriptCommand.Builder(command)
        builder.setRawData(data)
        ceEditor?.execCommand(builder, true, null)
    }



    fun setForeColor(color: String) = runCommandWithValue(CeCommand.FORE_COLOR, color, true, null)

    fun setFontSize(fontSize: String) = runCommandWithValue(CeCommand.FONT_SIZE, fontSize, true, null)

    fun highlight(color: String) {
        val cmd = CeJavascriptCommand.Builder(CeCommand.HIGHLIGHT)
        // An empty color is sent as "transparent", which clears the highlight, while a value such
        // as "#ffff00" passes through unchanged.
        cmd.setData(if (color.isEmpty()) "transparent" else color)
        ceEditor?.execCommand(cmd, true, null)
    }

    private fun runSimpleCommand(command: CeCommand, hintName: String) {
        // Sends the command with no data, with focus and with no result consumer.
        val builder: CeJavascriptCommand.Builder = CeJavascriptCommand.Builder(command)
        ceEditor?.execCommand(builder, true, null)
    }

    private fun runCommandWithHint(
        command: CeCommand,
        name: String,
        hintName: String
    ) {
        // The hint is marked as shown before the command runs, so it is recorded even when no
        // editor is attached. An empty hintName skips the marking.
        if (hintName.isNotEmpty()) {
            PromoPrefs.markShown(mContext, hintName)
        }
        runSimpleCommand(command, name)
    }

    fun insertOrderedList() {
        // Numbered and bulleted lists share the hint "fd_markup_list", so either action marks it
        // for both.
        runCommandWithHint(
            CeCommand.INSERT_ORDERED_LIST,
            "numbered_list",
            "fd_markup_list"
        )
    }

    fun insertUnorderedList() {
        runCommandWithHint(
            CeCommand.INSERT_UNORDERED_LIST,
            "bulleted_list",
            "fd_markup_list"
        )
    }

    fun unlink() = runCommandWithValue(CeCommand.UN_LINK, null, true, null)

    /**
     * Each table header setter sends pos and column plus at most one styling value, passed as a
     * JsonBuilder with focus.
     */
    fun setTableHeaderHighlight(pos: Int, column: Int, color: String) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        json.put("column", column)
        json.put("color", color)
        runCommandWithValue(
            CeCommand.SMART_TABLE_COLUMN_HEADER_HIGHLIGHT,
            json,
            true,
            null
        )
    }

    /**
     * The fore color also goes under the key "color", the same key used by the highlight and
     * background setters, so only the command tells the three apart.
     */
    fun setTableHeaderForeColor(pos: Int, column: Int, foreColor: String) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        json.put("column", column)
        json.put("color", foreColor)
        runCommandWithValue(
            CeCommand.SMART_TABLE_COLUMN_HEADER_FORE_COLOR,
            json,
            true,
            null
        )
    }

    fun setTableHeaderBackgroundColor(pos: Int, column: Int, color: String) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        json.put("column", column)
        json.put("color", color)
        runCommandWithValue(
            CeCommand.SMART_TABLE_COLUMN_HEADER_BACKGROUND_COLOR,
            json,
            true,
            null
        )
    }

    fun setTableHeaderTextAlign(pos: Int, column: Int, align: String) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        json.put("column", column)
        json.put("align", align)
        runCommandWithValue(
            CeCommand.SMART_TABLE_COLUMN_HEADER_TEXT_ALIGN,
            json,
            true,
            null
        )
    }

    /**
     * The payload has only pos and column, and the style comes from the command alone. The same
     * holds for italic, underline and strikethrough below.
     */
    fun setTableHeaderBold(pos: Int, column: Int) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        json.put("column", column)
        runCommandWithValue(
            CeCommand.SMART_TABLE_COLUMN_HEADER_BOLD,
            json,
            true,
            null
        )
    }

    fun setTableHeaderItalic(pos: Int, column: Int) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        json.put("column", column)
        runCommandWithValue(
            CeCommand.SMART_TABLE_COLUMN_HEADER_ITALICS,
            json,
            true,
            null
        )
    }

    fun setTableHeaderUnderline(pos: Int, column: Int) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        json.put("column", column)
        runCommandWithValue(
            CeCommand.SMART_TABLE_COLUMN_HEADER_UNDERLINE,
            json,
            true,
            null
        )
    }

    fun setTableHeaderStrikeThrough(pos: Int, column: Int) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        json.put("column", column)
        runCommandWithValue(
            CeCommand.SMART_TABLE_COLUMN_HEADER_STRIKE_THROUGH,
            json,
            true,
            null
        )
    }

    fun setTableHeaderFontSize(pos: Int, column: Int, fontSize: Int) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        json.put("column", column)
        // fontSize is sent as a number, unlike setFontSize, which sends a String.
        json.put("fontSize", fontSize)
        runCommandWithValue(
            CeCommand.SMART_TABLE_COLUMN_HEADER_FONT_SIZE,
            json,
            true,
            null
        )
    }

    fun setTableHeaderName(pos: Int, column: Int, name: String) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        json.put("column", column)
        json.put("name", name)
        runCommandWithValue(
            CeCommand.SMART_TABLE_COLUMN_HEADER_NAME,
            json,
            true,
            null
        )
    }

    /**
     * Serializes the payload to text and sends it through runCommand as raw data, for example pos
     * 5 and "quote" becoming {"pos":5,"blockType":"quote"}.
     */
    fun convertBlock(pos: Int, blockType: String) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        json.put("blockType", blockType)
        runCommand(
            CeCommand.CONVERT_BLOCK,
            json.getJson().toString()
        )
    }

    /**
     * Also goes through runCommand, with the note title under the key "title".
     */
    fun createLink(url: String, noteTitle: String) {
        val json = JsonBuilder.create()
        json.put("url", url)
        json.put("title", noteTitle)
        runCommand(
            CeCommand.CREATE_LINK,
            json.getJson().toString()
        )
    }

    fun selectCodeBlockLanguage(pos: Int, language: String) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        json.put("language", language)
        runCommandWithValue(
            CeCommand.CODE_BLOCK_LANGUAGE_SELECT,
            json,
            true,
            null
        )
    }

    fun smartTableMoreAction(pos: Int) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        runCommandWithValue(
            CeCommand.SMART_TABLE_MORE_ACTION,
            json,
            true,
            null
        )
    }

    /**
     * Sends an empty string rather than null, so setData("") is still called, unlike setHeading,
     * which sends a level value.
     */
    fun heading() = runCommandWithValue(CeCommand.HEADING, "", true, null)



    /**
     * The caller's JSON string is forwarded verbatim as raw data.
     */
    public fun resolveFormDialog(json: String) = runCommand(CeCommand.RESOLVE_FORM_DIALOG, json)

    fun activateApp(payloadJson: String) = runCommand(CeCommand.ACTIVATE_APP, payloadJson)

    /**
     * Sends a selection with anchor and head both 1, and the editor's Int result is passed to
     * resultCallback when one is given.
     */
    fun requestSelection(resultCallback: Consumer<Int>?) {
        val activeOptions: JsonBuilder = JsonBuilder.create()
        activeOptions.put("anchor", 1)
        activeOptions.put("head", 1)
        runCommandWithValue(CeCommand.SELECTION, activeOptions, true, resultCallback)
    }



    // ---- wave special ----
    fun focus() =  runCommandWithValue(CeCommand.FOCUS, "focus", true, null)

    /**
     * The Boolean is passed directly as the command's data, and setEditable below does the same.
     */
    fun setActive(isActive: Boolean) = runCommandWithValue(CeCommand.ACTIVE, isActive, true, null)

    fun setEditable(editable: Boolean) = runCommandWithValue(CeCommand.EDITABLE, editable, true, null)

    // ----- smart table -----
    fun deactivateSmartTable(pos: Int) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        runCommandWithValue(
            CeCommand.SMART_TABLE_DEACTIVE,
            json,
            true,
            null
        )
    }

    fun toggleTableStatistics(pos: Int) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        runCommandWithValue(
            CeCommand.SMART_TABLE_TOGGLE_STATISTICS,
            json,
            true,
            null
        )
    }

    fun insertSmartTable(rows: Int, columns: Int) {
        val json = JsonBuilder.create()
        json.put("rows", rows)
        json.put("columns", columns)
        runCommandWithValue(
            CeCommand.INSERT_SMART_TABLE,
            json,
            true,
            null
        )
    }

    /**
     * Same rows and columns payload as insertSmartTable, but sent with the INSERT_TABLE command.
     */
    fun insertTable(rows: Int, columns: Int) {
        val json = JsonBuilder.create()
        json.put("rows", rows)
        json.put("columns", columns)
        runCommandWithValue(
            CeCommand.INSERT_TABLE,
            json,
            true,
            null
        )
    }



    /**
     * Asks the editor for all of its resources and reports only those matching hash, and mimeType
     * too when it is given. callback is called exactly once on every path.
     */
    fun fetchResources(
        noteGuid: String,
        hash: String,
        mimeType: String?,
        isSearchNeeded: Boolean,
        callback: (List<AttachmentCe>) -> Unit
    ) {
        if (ceEditor == null) {
            // Without an editor, an empty list is reported at once.
            callback(ArrayList())
        } else {
            // isSearchNeeded is forwarded as queryCommandString's second argument, the position
            // that copy and cut fill with true.
            ceEditor?.queryCommandString(CeJavascriptCommand.Builder(CeCommand.RESOURCES), isSearchNeeded, object : Consumer<String> {
                override fun accept(value: String?) {
                    val resources = value
                    // A null result or the text "undefined" in any letter case yields an empty
                    // list.
                    if (resources != null && !resources.equals("undefined", ignoreCase = true)) {
                        val attachmentList = ArrayList<AttachmentCe>()
                        try {
                            val jArray = JSONArray(resources)
                            for (i in 0 until jArray.length()) {
                                val result = jArray.getJSONObject(i)
                                // Entries whose url is the text "undefined" are skipped, while
                                // entries with no url give "" from optString and are kept.
                                if (result.optString("url") != "undefined") {
                                    // getString throws when hash is missing, which jumps to the
                                    // catch and drops all remaining entries.
                                    val resourceHash = result.getString("hash")
                                    if (hash == resourceHash) {
                                        // The entry's "reference" field is the value compared
                                        // against mimeType.
                                        val mime = result.getString("reference")
                                        //如果参数 mimeType != null，也要判断具体的 mime type 是不是匹配
                                        if (mimeType != null && mimeType != mime) {
                                            continue
                                        }
                                        val attachment = AttachmentCe.fromJson(mContext, noteGuid, result, hash, null)
                                        // Attachments whose uri is null or prints as the text
                                        // "null" are left out.
                                        if (attachment.uri != null && "null" != attachment.uri.toString()) {
                                            attachmentList.add(attachment)
                                        }
                                    }
                                }
                            }
                        } catch (t: Throwable) {
                            // Any parse failure is logged, and whatever was collected before it is
                            // still delivered.
                            Logger.log(Log.ERROR, null, t, null)
                        }
                        callback(attachmentList)
                    } else {
                        callback(ArrayList())
                    }
                }
            })
        }
    }

    /**
     * Insert and update build the same payload and differ only in the "type" value taken from
     * ActionType.
     */
    private fun postBookmark(
        actionType: ActionType,
        url: String,
        icon: String,
        title: String,
        desc: String,
        thumbnail: String,
        hash: String
    ) {
        val json = JsonBuilder.create()
        json.put("type", actionType.value)
        json.put("url", url)
        json.put("icon", icon)
        json.put("title", title)
        json.put("description", desc)
        json.put("thumbnail", thumbnail)
        json.put("hash", hash)
        runCommandWithValue(CeCommand.BOOKMARK, json, true, null)
    }

    fun insertBookmark(
        url: String,
        icon: String,
        title: String,
        description: String,
        thumbnail: String,
        hash: String
    ) {
        postBookmark(ActionType.INSERT, url, icon, title, description, thumbnail, hash)
    }

    fun updateBookmark(
        url: String, icon: String, title: String,
        description: String, thumbnail: String, hash: String
    ) {
        postBookmark(ActionType.UPDATE, url, icon, title, description, thumbnail, hash)
    }


    /**
     * Sends PLACE_INSERT_BLOCK with no data, and the quote, callout and rule inserts below send it
     * first.
     */
    fun insertPlaceBlock() = runCommandWithValue(CeCommand.PLACE_INSERT_BLOCK, null, true, null)

    fun insertBlockQuote() {
        // Two separate commands go out in order, and neither waits for the other's result.
        insertPlaceBlock()
        runCommandWithValue(CeCommand.BLOCK_QUOTE, null, true, null)
    }

    fun insertCallOut() {
        insertPlaceBlock()
        runCommandWithValue(CeCommand.CALL_OUT, null, true, null)
    }

    fun insertHorizontalRule() {
        insertPlaceBlock()
        // The rule is sent through runSimpleCommand, so no hint is marked.
        runSimpleCommand(CeCommand.INSERT_HORIZONTAL_RULE, "horizontal_rule")
    }

    fun confirmAudioMark() = runCommandWithValue(CeCommand.CONFIRM_AUDIO_MARK, null, true, null)

    fun insertCode() = runCommandWithValue(CeCommand.CODE, null, true, null)

    fun insertCodeBlock() = runCommandWithValue(CeCommand.CODE_BLOCK, null, true, null)

    fun deleteSuperNoteBlock(pos: Int) {
        val json = JsonBuilder.create()
        json.put("pos", pos)
        // The payload has only pos.
        runCommandWithValue(
            CeCommand.SUPER_NOTE_BlOCK_DELETE,
            json,
            true,
            null
        )
    }

    fun insertTodoList() = runCommandWithValue(CeCommand.INSERT_TODOLIST, null, true, null)

    fun removeFormat() = runCommandWithValue(CeCommand.REMOVE_FORMAT, null, true, null)

    fun insertTodo() {
        // Shares the "fd_markup_list" hint with the two list commands.
        runCommandWithHint(CeCommand.INSERT_TODO, "checkbox", "fd_markup_list")
    }


    /**
     * Bold, strikethrough, underline and italic use runSimpleCommand and mark no promo hint.
     */
    fun applyBold() = runSimpleCommand(CeCommand.BOLD, "bold")

    fun strikethrough() = runSimpleCommand(CeCommand.STRIKETHROUGH, "strikethrough")

    fun underline() = runSimpleCommand(CeCommand.UNDERLINE, "underline")

    fun italic() = runSimpleCommand(CeCommand.ITALIC, "italic")

    fun justifyLeft() = runCommandWithValue(CeCommand.JUSTIFY_LEFT, null, true, null)

    fun justifyCenter() = runCommandWithValue(CeCommand.JUSTIFY_CENTER, null, true, null)

    fun justifyRight() = runCommandWithValue(CeCommand.JUSTIFY_RIGHT, null, true, null)

    fun outdent() {
        // Outdent and indent share the hint "fd_sublists".
        runCommandWithHint(CeCommand.OUTDENT, "indent_left", "fd_sublists")
    }

    fun indent() {
        runCommandWithHint(CeCommand.INDENT, "indent_right", "fd_sublists")
    }

    fun paste(text: String) {
        // The text is sent as the command's data, with focus and no consumer, and nothing is sent
        // while no editor is attached.
        ceEditor?.execCommand(CeJavascriptCommand.Builder(CeCommand.PASTE).setData(text), true, null)
    }

}
