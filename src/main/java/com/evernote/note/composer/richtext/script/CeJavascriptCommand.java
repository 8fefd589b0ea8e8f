/*
 * Turns an editor command plus optional data into a JavaScript snippet that calls the page's EN
 * object and then reports back to the noteEditor bridge with a numeric id. The CeCommand enum maps
 * each constant to the name the script expects and formats the EN.execCommand or EN.queryCommand*
 * call. Builder chooses how the data is encoded and which noteEditor callback wraps the call,
 * taking the next id from idCounter for every build. toString leaves data out for commands marked
 * sensitive, except that rte.content data in JsonBuilder form is logged with its content replaced
 * by its length.
 */
package com.evernote.note.composer.richtext.script;

import androidx.annotation.NonNull;

import com.evernote.android.ce.event.ActionNotificationResponse;
import com.evernote.android.ce.event.CeEventKt;
import com.evernote.android.ce.event.ConfirmAlertResponse;
import com.evernote.android.ce.event.CreateSummaryCeEvent;
import com.evernote.android.ce.event.CreateTemplateCeEvent;
import com.evernote.android.ce.event.FormDialogResponse;
import com.evernote.android.ce.event.OptionsPopupResponse;
import com.evernote.util.AppLocator;
import com.evernote.util.JsonBuilder;

import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CeJavascriptCommand
        extends NamedCeCommand {

    /**
     * Each constant carries the command name used in the generated script; some names repeat
     * (UN_LINK and MIND_MAP_UNLINK are both "unlink", CREATE_LINK and MIND_MAP_CREATE_LINK both
     * "createlink"), so on this side only the constant tells them apart.
     */
    public enum CeCommand {
        ACTIVATE_APP("activateapp"),
        ENML("enml"),
        RTE_CONTENT("rte.content"),
        NOTE("note"),
        ENV("env"),
        RTE_CHANGES("rte.changes"),
        FIND("find"),
        COUNT("count"),
        ACCENTUATE("accentuate"),
        STATS("stats"),
        ACTIVE("content.active"),
        DELETE("rte.delete"),
        MARGIN("margin"),
        SETMARGIN("setmargin"),
        ANNOTATE("annotate"),
        MERGE_CELLS("mergecells"),

        BOLD("bold"),
        FONT_NAME("fontname"),
        FONT_SIZE("fontsize"),
        HIGHLIGHT("highlight"),
        SUPERSCRIPT("superscript"),
        SUBSCRIPT("subscript"),
        STRIKETHROUGH("strikethrough"),
        INDENT("indent"),
        INSERT_HTML("inserthtml"),
        INSERT_HORIZONTAL_RULE("inserthorizontalrule"),
        INSERT_LINE_BREAK("insertlinebreak"),
        INSERT_ORDERED_LIST("insertorderedlist"),
        INSERT_PARAGRAPH("insertparagraph"),
        INSERT_TODO("inserttodo"),
        INSERT_UNORDERED_LIST("insertunorderedlist"),
        ITALIC("italic"),
        OUTDENT("outdent"),
        RESOURCES("resources"),
        UNDERLINE("underline"),
        CREATE_LINK("createlink"),
        UN_LINK("unlink"),
        COPY("copy"),
        CUT("cut"),
        PASTE("paste"),
        RTE_INSERT_TEXT("rte.inserttext"),
        SIMPLE_TEXT("simpletext"),
        FORE_COLOR("forecolor"),
        REMOVE_FORMAT("removeformat"),
        BLOCK_QUOTE("blockquote"),
        CODE_BLOCK("codeblock"),
        CODE("code"),
        JUSTIFY_RIGHT("justifyright"),
        JUSTIFY_LEFT("justifyleft"),
        JUSTIFY_FULL("justifyfull"),
        JUSTIFY_CENTER("justifycenter"),
        REDO("content.redo"),
        UNDO("content.undo"),
        FOCUS("focus"),
        RTE_FOCUS("rte.focus"),
        BLUR("rte.blur"),
        EDITABLE("editable"),

        CRYPT("crypt"),
        REFRESH_RICHLINKS("richlinks.refresh"),
        AUTH_TOKEN("authtoken"),
        OPTION_SELECTED("richlinks.optionselected"),
        CACHED_DATA("richlinks.cacheddata"),
        CREATE_NEW_DRIVE_LINK("google-drive.createdrivelink"),
        /**
         * These names come from CeEventKt.messageId for the given event or response class, not
         * from a literal here.
         */
        CREATE_TEMPLATE(CeEventKt.messageId(CreateTemplateCeEvent.class)),
        CREATE_SUMMARY(CeEventKt.messageId(CreateSummaryCeEvent.class)),

        RESOLVE_OPTIONS_POPUP(CeEventKt.messageId(OptionsPopupResponse.class)),
        RESOLVE_FORM_DIALOG(CeEventKt.messageId(FormDialogResponse.class)),
        RESOLVE_ACTION_NOTIFICATION(CeEventKt.messageId(ActionNotificationResponse.class)),
        RESOLVE_CONFIRM_ALERT(CeEventKt.messageId(ConfirmAlertResponse.class)),
        HAS_CHANGES("changes"),

        RENAME_ATTACHMENT("renameattachment"),
        LINE_HEIGHT("lineheight"),

        // note block
        SUPER_NOTE_BlOCK_COPY("copyblock"),
        SUPER_NOTE_BlOCK_DELETE("deleteblock"),

        CODE_BLOCK_LANGUAGE_SELECT("languageselect"),
        AUDIO_WAVE_DATA("audiowavedata"),
        CALL_OUT("callout"),
        BOOKMARK("bookmark"),
        ONLINE_VIDEO("onlinevideo"),
        HEADING("heading"),
        INSERT_TODOLIST("inserttodolist"),
        DATE("date"),
        TASK_TIME_SELECTED("timeSelected"),
        DATE_TASK_INFO("datetaskinfo"),
        INSERT_TABLE("inserttable"),
        DELETE_TABLE("deletetable"),
        INSERT_SMART_TABLE("insertsmarttable"),
        DELETE_SMART_TABLE("deletesmarttable"),
        SMART_TABLE_COLUMN_HEADER_NAME("columnheadername"),
        SMART_TABLE_COLUMN_HEADER_BOLD("columnheaderbold"),
        SMART_TABLE_COLUMN_HEADER_ITALICS("columnheaderitalic"),
        SMART_TABLE_COLUMN_HEADER_UNDERLINE("columnheaderunderline"),
        SMART_TABLE_COLUMN_HEADER_STRIKE_THROUGH("columnheaderstrikethrough"),
        SMART_TABLE_COLUMN_HEADER_FONT_SIZE("columnheaderfontsize"),
        SMART_TABLE_COLUMN_HEADER_FORE_COLOR("columnheaderforecolor"),
        SMART_TABLE_COLUMN_HEADER_HIGHLIGHT("columnheaderhighlight"),
        SMART_TABLE_COLUMN_HEADER_TEXT_ALIGN("columnheadertextalign"),
        SMART_TABLE_COLUMN_HEADER_BACKGROUND_COLOR("columnheaderbackgroundcolor"),
        SMART_TABLE_DEACTIVE("smarttabledeactive"),
        SMART_TABLE_MORE_ACTION("smarttablemoreaction"),
        SMART_TABLE_TOGGLE_STATISTICS("smarttablestatistics"),
        PLACE_INSERT_BLOCK("placeinsertblock"),
        CONVERT_BLOCK("convertblock"),
        SELECTION("selection"),
        UN_SELECT("unselect"),
        CONFIRM_AUDIO_MARK("confirmaudiomark"),

        // version history
        RTE_VERSION("rteversion"),
        RESTORE_VERSION("restore_version"),

        /**
         * the following enums is for mind map
         */
        MIND_MAP_INCREASEINDENT("increaseindent"),
        MIND_MAP_DESCREASEINDENT("decreaseindent"),
        MIND_MAP_ADD_SIBLING("addSiblingNode"),
        MIND_MAP_ADD_CHILD("addchildnode"),
        MIND_MAP_DELETE_NODE("deletenode"),
        MIND_MAP_UNDO("undo"),
        MIND_MAP_REDO("redo"),
        MIND_MAP_EXPORT_AS_IMAGE("exportimage"),
        MIND_MAP_ROOT_NODE_TEXT("rootnodetitle"),
        MIND_MAP_SWITCH_MODE("switchmode"),
        MIND_MAP_SWITCH_THEME("switchtheme"),
        MIND_MAP_ACCOUNT_TYPE("userlevelchanged"),
        MIND_MAP_UNLINK("unlink"),
        MIND_MAP_CREATE_LINK("createlink"),
        MIND_MAP_EDIT_NODE ("editnode"),
        MIND_MAP_COPY_NODE ("copynode"),
        MIND_MAP_CUT_NODE("cutnode"),
        MIND_MAP_PASTE_NODE("pastenode");

        /**
         * Commands whose data toString keeps out of the log, subject to the rte.content rule in
         * isSensitive; built with an anonymous HashSet initializer and wrapped as unmodifiable.
         */
        private static final Set<CeCommand> SENSITIVE_COMMANDS = Collections.unmodifiableSet(new HashSet<CeCommand>() {{
            add(AUTH_TOKEN);
            add(CACHED_DATA);
            add(CREATE_LINK);
            add(RTE_CONTENT);
            add(CREATE_NEW_DRIVE_LINK);
            add(CRYPT);
            add(PASTE);
            add(RTE_INSERT_TEXT);
            add(SIMPLE_TEXT);
            add(INSERT_HTML);
            add(ACCENTUATE);
            add(NOTE);
            add(ENML);
            add(FIND);
        }});

        /**
         * Holds only RTE_CONTENT, letting isSensitive treat that one command as loggable when
         * content logging is allowed.
         */
        private static final Set<CeCommand> RTE_CONTENT_COMMANDS = Collections.unmodifiableSet(new HashSet<CeCommand>() {{
            add(RTE_CONTENT);
        }});

        /**
         * Name written into the EN call and into the lists built by toCommandList and
         * Convert2CommandList.
         */
        private final String jsCommandName;

        CeCommand(String jsCommandName) {
            this.jsCommandName = jsCommandName;
        }

        /**
         * Names go into a JSON array in input order with duplicates kept, e.g. {BOLD, ITALIC}
         * gives ["bold","italic"]; an empty input gives [].
         */
        public static String toCommandList(@NonNull CeCommand[] commands) {
            JSONArray commandArray = new JSONArray();
            for (CeCommand command : commands) {
                commandArray.put(command.jsCommandName);
            }
            return commandArray.toString();
        }

        /**
         * Same names as toCommandList, in the same order, but as a Java list.
         */
        public static List<String> Convert2CommandList(@NonNull CeCommand[] commands) {
            List<String> commandsList = new ArrayList<>();
            for (CeCommand command : commands) {
                commandsList.add(command.jsCommandName);
            }
            return commandsList;
        }

        /**
         * With null data the command name is the only argument; otherwise data is pasted verbatim
         * after it, so it must already be valid JavaScript, e.g. BOLD with "true" gives
         * EN.execCommand('bold', true). Locale.US keeps the formatting independent of the device
         * locale.
         */
        private String formatCall(String method, String data) {
            if (data == null) {
                return String.format(Locale.US, "EN.%s('%s')", method, jsCommandName);
            }
            return String.format(Locale.US, "EN.%s('%s', %s)", method, jsCommandName, data);
        }

        /**
         * The four js* helpers differ only in the EN method called; Builder wraps their result in
         * a noteEditor callback.
         */
        String jsExec(String data) {
            return formatCall("execCommand", data);
        }

        String jsQueryCommandEnabled(String data) {
            return formatCall("queryCommandEnabled", data);
        }

        String jsQueryState(String data) {
            return formatCall("queryCommandState", data);
        }

        String jsQueryValue(String data) {
            return formatCall("queryCommandValue", data);
        }

        /**
         * A command absent from supported counts as on; when present its value decides, and
         * optBoolean yields false for a value that is neither a boolean nor "true"/"false".
         * Example: {"bold":false} turns BOLD off but leaves ITALIC on.
         */
        public boolean isOn(@NonNull JSONObject supported) throws JSONException {
            return !supported.has(jsCommandName) || supported.optBoolean(jsCommandName);
        }

        /**
         * For RTE_CONTENT the result equals "content logging is not allowed"; for every other
         * listed command the second clause is always true, so they are always sensitive, and
         * unlisted commands never are.
         */
        public boolean isSensitive() {
            return SENSITIVE_COMMANDS.contains(this)
                    && (!AppLocator.features().isContentLoggingAllowed() || !RTE_CONTENT_COMMANDS.contains(this));
        }
    }

    private final CeCommand ceCommand;
    /**
     * Kept only for toString; the script already holds the encoded form.
     */
    private final Object data;

    /**
     * script is the finished JavaScript that toScript returns through NamedCeCommand, and id is
     * the same number Builder embedded in it.
     */
    protected CeJavascriptCommand(Object data, CeCommand ceCommand, String script, int id) {
        super(script, id);
        this.ceCommand = ceCommand;
        this.data = data;
    }

    @Override
    public String toString() {
        // Yields a prefix like "CeJavascriptCommand(5): ceCommand=BOLD".
        String result = TextHelpers.newBuilderWith("CeJavascriptCommand("
        ).append(getId(
        ))
         .append("): ceCommand=")
         .append(ceCommand)
         .toString();

        // Non-sensitive commands log both the raw data and the whole script.
        if (!ceCommand.isSensitive()) {
            result = TextHelpers.newBuilderPair(result, ", data='")
                    .append(data)
                    .append("', ")
                    .append(toScript())
                    .toString();
        } else {
            // Reached for RTE_CONTENT only when content logging is off; its JSON is logged with
            // content swapped for the string length, e.g. "hello" becomes 5. Any other sensitive
            // command logs just id and command.
            if(ceCommand == CeCommand.RTE_CONTENT) {
                if(data instanceof JsonBuilder) {
                    try {
                        JSONObject jsonObject = ((JsonBuilder) data).getJson();
                        if(jsonObject.has("content")) {
                            // log only the length of the note content
                            int length = jsonObject.getString("content").length();
                            jsonObject.remove("content");
                            jsonObject.put("content",length);
                        }
                        result = result + ", data='" + jsonObject;
                    } catch (JSONException e) {

                    }
                }
            }
        }

        return result;
    }

    /**
     * Collects a command and its data and produces one of four script shapes; each build call
     * takes a new id, so building twice from one Builder gives two commands with different ids.
     */
    public static class Builder {

        private CeCommand ceCommand;
        private Object data = null;
        /**
         * When true, String data is inserted into the script without JSON quoting.
         */
        private boolean quoted = false;

        public Builder(CeCommand ceCommand) {
            if (ceCommand == null) {
                throw new IllegalArgumentException("ceCommand can't be null");
            }
            this.ceCommand = ceCommand;
        }

        /**
         * Clears the raw flag, so a String passed here is JSON-quoted later while other types use
         * their JSON or toString form.
         */
        public Builder setData(Object data) {
            this.quoted = false;
            this.data = data;
            return this;
        }

        /**
         * Sets a string that goes into the script as is, while a string set as regular data
         * gets quoted later on.
         */
        public Builder setRawData(String rawData) {
            this.quoted = true;
            this.data = rawData;
            return this;
        }

        /**
         * null gives no argument, JsonBuilder gives its JSON text, a String gives JSONObject.quote
         * output unless set raw (a"b becomes "a\"b"), and anything else its toString, e.g. Integer
         * 3 gives 3.
         */
        private String dataString() {
            if (data == null) {
                return null;
            }

            if (data instanceof JsonBuilder) {
                return ((JsonBuilder) data).getJson()
                        .toString();
            } else if (data instanceof String) {
                return quoted ? (String) data : JSONObject.quote((String) data);
            } else {
                return data.toString();
            }
        }

        /**
         * Build a command to execute into ce
         */
        public CeJavascriptCommand build() {
            // Runs the command, then reports completion, e.g.
            // EN.execCommand('bold');noteEditor.commandExecuted(7);
            final int id = idCounter.getAndIncrement();
            return new CeJavascriptCommand(
                    data, ceCommand,
                    String.format(Locale.US, "%s;noteEditor.commandExecuted(%d);", ceCommand.jsExec(dataString()), id),
                    id
            );
        }

        /**
         * Build a query command to check if an operation has been enabled in ce.
         * This will result in a callback to commandEnabled(int id, bool enabled).
         */
        public CeJavascriptCommand buildQueryEnabled() {
            // Like the other builders this takes the value before incrementing, so every id is
            // unique.
            final int id = idCounter.getAndIncrement();
            // The EN query is evaluated as the second argument, e.g. noteEditor.commandEnabled(8,
            // EN.queryCommandEnabled('bold'));
            return new CeJavascriptCommand(
                    data, ceCommand,
                    String.format(Locale.US, "noteEditor.commandEnabled(%d, %s);", id, ceCommand.jsQueryCommandEnabled(dataString())),
                    id
            );
        }

        /**
         * Build a query command to check the state of an operation in ce.
         * This will result in a callback to sendState(int id, bool enabled).
         */
        public CeJavascriptCommand buildState() {
            // The queryCommandState result is handed to noteEditor.sendState together with this
            // id.
            final int id = idCounter.getAndIncrement();
            return new CeJavascriptCommand(
                    data, ceCommand,
                    String.format(Locale.US, "noteEditor.sendState(%d, %s);", id, ceCommand.jsQueryState(dataString())),
                    id
            );
        }

        /**
         * Build a query command to get a command specific value.
         * This will result in a callback to sendData(int id, object data).
         */
        public CeJavascriptCommand buildValue() {
            // The queryCommandValue result is handed to noteEditor.sendData together with this id.
            final int id = idCounter.getAndIncrement();
            return new CeJavascriptCommand(
                    data, ceCommand,
                    String.format(Locale.US, "noteEditor.sendData(%d, %s);", id, ceCommand.jsQueryValue(dataString())),
                    id
            );
        }
    }
}
