package com.evernote.enml.validator;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.breadcrumbs.BreadcrumbLog;
import com.evernote.client.AbstractAccount;
import com.evernote.enml.EnmlConverter;
import com.evernote.errors.WrappedException;
import com.evernote.links.HrefValidator;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.note.composer.richtext.NoteHtmlWriter;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.AppLocator;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.EmptyStackException;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.ccil.cowan.tagsoup.XMLWriter;

import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * A utility class to validate and repair a possibly invalid ENML content.
 */
public final class EnmlValidator {

    protected static final TaggedLogger LOG = new TaggedLogger(EnmlValidator.class.getSimpleName(), null);

    private static volatile XmlPullParserFactory validationParserFactory;
    private static volatile XmlPullParserFactory repairParserFactory;

    private static final byte[] OPEN_TAG_BYTES = "<".getBytes();
    private static final byte[] CLOSE_TAG_BYTES = ">".getBytes();
    private static final byte[] END_TAG_OPEN_BYTES = "</".getBytes();
    private static final byte[] SELF_CLOSE_BYTES = "/>".getBytes();
    private static final byte[] SPACE_BYTES = " ".getBytes();
    private static final byte[] ATTR_VALUE_START_BYTES = "=\"".getBytes();
    private static final byte[] QUOTE_BYTES = "\"".getBytes();
    private static final byte[] XML_AND_DOCTYPE_BYTES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">".getBytes();
    private static final byte[] XML_DECL_BYTES = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>".getBytes();
    private static final byte[] EN_NOTE_START_BYTES = "<en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\">".getBytes();
    private static final byte[] EN_NOTE_END_BYTES = "</en-note>".getBytes();
    private static final byte[] DOCTYPE_BYTES = "<!DOCTYPE".getBytes();
    private static final byte[] ENML_DOCTYPE_BYTES = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">".getBytes();

    /**
     * The pattern matches any char outside the XML Char production. The last range is written as
     * surrogate-pair endpoints, so in Java regex it covers supplementary code points as whole
     * pairs, and lone surrogates still match as invalid.
     */
    private static final Pattern INVALID_XML_PATTERN = Pattern.compile("[^\t\r\n -\ud7ff\ue000-\ufffd\ud800\udc00-\udbff\udfff]");
    private static final Pattern XML_PI_PATTERN = Pattern.compile("[xX][mM][lL]");

    private EnmlValidator(){
    }

    public static final class InvalidEnmlException extends Exception {
        public InvalidEnmlException(String message) {
            super(message);
        }
    }

    public static final class EnmlParseException extends Exception {
        public EnmlParseException(String message) {
            super(message);
        }
    }

    public static final class RepairException extends Exception {
        public RepairException(String message) {
            super(message);
        }

        public RepairException(String message, Throwable e) {
            super(message, e);
        }
    }

    public static class ValidationOptions {
        public boolean wrapWithEnNote;
        public boolean assumeEnml2;
        public boolean skipTagChecks;
        public Set<String> missingResourceHashes;
    }

    /**
     * This method marks the file specified corrupted by appending an invalid XML sequence.
     *
     * @param fileName the full path to the file to be marked corrupted
     */
    public static void markFileCorrupted(String fileName) {
        // Appending an unclosed span makes the file fail the en-note end check in validation,
        // which marks it as corrupted.
        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(fileName, "rw");
            file.seek(file.length());
            String corruption = "<span> corrupted span";
            file.write(corruption.getBytes());
            file.getFD().sync();
        } catch (Throwable e) {
            LOG.error(e, null);
        } finally {
            try {
                if (file != null) {
                    file.close();
                }
            } catch (Throwable e) {
                LOG.error(e, null);
            }
        }

    }

    /**
     * Creates a default options object.
     *
     * @return the default options, initialized with wrapWithEnNote = true, all other members false
     */
    @NonNull
    public static ValidationOptions createDefaultOptions() {
        // skipTagChecks and missingResourceHashes keep their field defaults, false and null.
        final ValidationOptions options = new ValidationOptions();
        options.wrapWithEnNote = true;
        options.assumeEnml2 = false;
        return options;
    }

    /**
     * Checks to see if there are invalid XML characters in the enml string passed in.
     *
     * @param content -- the enml content to be tested
     * @return true if there are invalid XML characters in the content, else false.
     */
    public static boolean containsInvalidXmlChar(final String content) {
        Matcher m = INVALID_XML_PATTERN.matcher(content);
        return m.find();
    }

    /**
     * Checks to see if the ENML file passed in is valid or not
     *
     * @param enmlFile The ENML to be validated
     * @param report selects which exception type is reported on failure
     * @return if it's a valid ENML returns true, else return false
     */
    public static boolean isValidEnmlFile(final File enmlFile, boolean report) throws Exception {
        BufferedReader bufferedEnmlReader = null;
        FileReader enmlReader = null;
        boolean hasInvalidCharacters = false;
        try {
            enmlReader = new FileReader(enmlFile);
            bufferedEnmlReader = new BufferedReader(enmlReader);
            char high = '\0';
            char[] tmp = new char[1];
            // The file is read one char at a time so surrogate pairs can be checked across reads.
            // A high surrogate must be followed at once by a low surrogate. For example, D83D DE00
            // passes, while D83D 0041 fails.
            while (bufferedEnmlReader.read(tmp) > 0) {
                final char ch = tmp[0];
                if (high != '\0') {
                    if (Character.isLowSurrogate(ch)) {
                        high = '\0';
                    } else {
                        BreadcrumbLog.logEvent("EnmlValidator.hasInvalidXmlCharacters - matching low surrogate not found 0x  " + Integer.toHexString(high));
                        hasInvalidCharacters = true;
                        break;
                    }
                } else if (!isValidXmlChar(ch)) {
                    if (Character.isLowSurrogate(ch)) {
                        BreadcrumbLog.logEvent("EnmlValidator.hasInvalidXmlCharacters - missing matching high surrogate 0x" + Integer.toHexString(ch));
                        hasInvalidCharacters = true;
                        break;
                    } else if (Character.isHighSurrogate(ch)) {
                        high = ch;
                    } else {
                        BreadcrumbLog.logEvent("EnmlValidator.hasInvalidXmlCharacters - invalid character 0x" + Integer.toHexString(ch));
                        hasInvalidCharacters = true;
                        break;
                    }
                }
            }
            // A high surrogate as the last char of the file has no partner, so the file is
            // invalid.
            if (high != '\0') {
                BreadcrumbLog.logEvent("EnmlValidator.hasInvalidXmlCharacters - matching low surrogate not found 0x" + Integer.toHexString(high));
                hasInvalidCharacters = true;
            }
        } finally {
            if (enmlReader != null) {
                try {
                    enmlReader.close();
                } catch (Throwable t) {
                    LOG.error("", t);
                }
            }
        }

        if (hasInvalidCharacters) {
            final String msg = "isValidEnml() has invalid xml characters";
            LOG.error(msg, null);
            if (report) {
                final InvalidEnmlException invalidEnmlException = new InvalidEnmlException(msg);
                ErrorReporter.reportException(invalidEnmlException);
            }
            return false;
        }

        // Stream the file through a buffer instead of loading it as a string
        FileInputStream enmlStream = null;
        try {
            enmlStream = new FileInputStream(enmlFile);
            final BufferedInputStream in = new BufferedInputStream(enmlStream, 32768);
            return validateEnmlStream(in, report);
        } finally {
            try {
                if (enmlStream != null) {
                    enmlStream.close();
                }
            } catch (Throwable t) {
                LOG.error("", t);
            }
        }
    }

    /**
     * Validates an ENML stream.
     *
     * @param enmlStream the ENML stream to be validated - the stream is closed in the caller
     * @param noReport selects which exception type is reported on failure
     * @return if it's a valid ENML returns true, else return false
     * @throws Exception if reading the stream fails
     */
    private static boolean validateEnmlStream(final InputStream enmlStream, boolean noReport) throws Exception {
        try {
            // Double-checked lazy init; the field is volatile, so another thread sees either null
            // or a finished factory.
            if (validationParserFactory == null) {
                synchronized (EnmlValidator.class) {
                    if (validationParserFactory == null) {
                        validationParserFactory = XmlPullParserFactory.newInstance();
                    }
                }
            }
            final XmlPullParser parser = validationParserFactory.newPullParser();
            parser.setInput(enmlStream, "UTF-8");
            // nbsp is not predefined in XML. Defining it lets documents that use &nbsp; parse
            // instead of failing on an unknown entity.
            parser.defineEntityReplacementText("nbsp", " ");
            boolean docTypeFound = false;
            boolean processDocType = false;
            int event = parser.getEventType();
            boolean enNoteEndFound = false;
            boolean docRootFound = false;
            while (event != XmlPullParser.END_DOCUMENT) {
                // Once en-note has closed, only whitespace tokens may follow. Any other token
                // makes the document invalid.
                if (enNoteEndFound) {
                    // Should be at the end of XML - only whitespace is allowed beyond this point
                    if (event != XmlPullParser.IGNORABLE_WHITESPACE) {
                        throw new XmlPullParserException("Something after en-note");
                    } else {
                        // ignore whitespace
                    }
                    event = parser.nextToken();
                    continue;
                }
                if (event == XmlPullParser.END_TAG) {

                    if ("en-note".equals(parser.getName())) {
                        enNoteEndFound = true;
                    }
                } else {
                    if (event == XmlPullParser.START_TAG) {
                        final String tagName = parser.getName();
                        // Every start tag must come after a DOCTYPE. A document with no DOCTYPE
                        // fails at its first element.
                        if (!docTypeFound) {
                            throw new XmlPullParserException("Document is invalid: no grammar found.");
                        }
                        // Tag and attribute checks apply only when the DOCTYPE names the ENML2
                        // DTD. Other doctypes skip them and get only character, href and
                        // processing-instruction checks.
                        if (processDocType && !isAllowedTag(tagName)) {
                            throw new XmlPullParserException("Undeclared tag: " + tagName);
                        } else if (!docRootFound && processDocType) {
                            if (!"en-note".equals(tagName.trim())) {
                                throw new XmlPullParserException("Document root element must match DOCTYPE root \"en-note\".");
                            }
                            docRootFound = true;
                        }
                        if ("a".equals(tagName)) {
                            final int attrCount = parser.getAttributeCount();
                            for (int i = 0; i < attrCount; i++) {
                                String attrName = parser.getAttributeName(i).toLowerCase();
                                if ("href".equals(attrName)) {
                                    attrName = parser.getAttributeValue(i);
                                    attrName = EvernoteStoreUtils.stripWhitespace(attrName);
                                    // an a tag without a usable href is accepted
                                    if (attrName != null) {
                                        if (!attrName.startsWith("#") && !HrefValidator.isValid(attrName)) {
                                            throw new XmlPullParserException("Invalid a href attribute:" + parser.getAttributeValue(i));
                                        }
                                    }
                                    break;
                                }

                            }
                        }
                        final int attrCount = parser.getAttributeCount();
                        for (int i = 0; i < attrCount; i++) {
                            final String attrName = parser.getAttributeName(i);
                            if (processDocType) {
                                if (!isAllowedAttribute(tagName, attrName)) {
                                    throw new XmlPullParserException("Undeclared attribute: " + attrName + " on element " + tagName);
                                }
                            }
                            if (containsInvalidXmlChar(parser.getAttributeValue(i))) {
                                throw new XmlPullParserException("An invalid XML character was found in the value of attribute " + parser.getAttributeName(i));
                            }
                        }
                    } else if (event == XmlPullParser.TEXT ||
                               event == XmlPullParser.CDSECT ||
                               event == XmlPullParser.ENTITY_REF) {
                        String checkString = parser.getText();
                        if (containsInvalidXmlChar(checkString)) {
                            throw new XmlPullParserException("An invalid XML character was found in the content.");
                        }
                    } else if (event == XmlPullParser.DOCDECL) {
                        LOG.debug("DOCDECL = " + parser.getText(), null);
                        processDocType = parser.getText().contains("http://xml.evernote.com/pub/enml2.dtd");
                        docTypeFound = true;
                    } else if (event == XmlPullParser.PROCESSING_INSTRUCTION) {
                        // A processing instruction whose target text is exactly "xml" in any
                        // letter case is rejected. This matches the XML rule that reserves that
                        // target name.
                        if (XML_PI_PATTERN.matcher(parser.getText()).matches()){
                            throw new XmlPullParserException("The processing instruction target matching \"[xX][mM][lL]\" is not allowed.");
                        }
                    }
                }
                event = parser.nextToken();
            }
            // Reaching end of document without an en-note end tag means the document is invalid,
            // even if no other error was found.
            if (!enNoteEndFound) {
                throw new XmlPullParserException("ENML document didn't end with matching <en-note> tag");
            }
        } catch (XmlPullParserException e) {
            // The flag only picks which exception type is reported. Either way the method returns
            // false instead of throwing.
            if (noReport) {
                final InvalidEnmlException invalidEnmlException = new InvalidEnmlException(e.toString());
                ErrorReporter.reportException(invalidEnmlException);
            } else {
                final EnmlParseException enmlParseException = new EnmlParseException(e.toString());
                ErrorReporter.reportException(enmlParseException);
            }
            BreadcrumbLog.logEvent("isValidEnml ENML is invalid! error = " + e.toString());
            LOG.error("isValidEnml", e);
            return false;

        }
        return true;
    }

    /**
     * @param tag a valid tag defined in ENML2
     * @param attr a valid attribute of the specified tag
     * @return true if the #attr is a valid attribute of #tag, false otherwise
     */
    public static boolean isAllowedAttribute(String tag, String attr) {
        if (tag == null || attr == null) {
            return false;
        }
        final Set<String> attrs = EnmlSchema.ALLOWED_ATTRIBUTES.get(tag.trim());
        return attrs != null &&  attrs.contains(attr.trim());
    }

    /**
     * @param tag a valid tag defined in ENML2
     * @return true if the tag is a valid tag defined in ENML2
     */
    public static boolean isAllowedTag(String tag) {
        return tag != null && EnmlSchema.ALLOWED_ATTRIBUTES.containsKey(tag.trim());
    }

    /**
     * Helper function to create/update a note snippet
     *
     * @param account the account
     * @param noteGuid the note guid
     * @param isLocal true if the note is local
     */
    public static void updateNoteSnippet(@NonNull final AbstractAccount account, final String noteGuid, final boolean isLocal) {
        try {
            ContentValues values = new ContentValues();
            values.put("usn", 0);
            String snippet = account.getHelperStore().getSnippet(noteGuid, isLocal);
            if (snippet != null) {
                values.put("snippet", snippet);
            }

            // Try to update the existing snippet row
            if (account.getSyncStateProvider().update(NoteProviderUris.Snippets.CONTENT_URI, values, "note_guid=?", new String[]{noteGuid}) == 0) {
                // If there wasn't one to update then create one
                values.put("note_guid", noteGuid);
                account.getSyncStateProvider().insert(NoteProviderUris.Snippets.CONTENT_URI, values);
            }
        } catch (Throwable e) {
            LOG.error(e, null);
        }
    }

    /**
     * To recover an ENML stream.
     * Validation options are used to indicate when:
     * a. tag checks should be skipped
     * b. missing hash resource checks should be done
     * c. a missing doctype and <en-note> wrapper should be added
     * d. the document should be treated as ENML2
     *
     * @param in the ENML to repair
     * @param out the stream where the repaired ENML is written
     * @param options ENML validator options
     */
    public static void repairEnml(
            final InputStream in, final OutputStream out,
            final ValidationOptions options) throws Exception {
        File tmpInputFile = null, tmpOutputFile = null;
        FileOutputStream fileOutputStream = null;
        // The repair runs in stages through temp files: strip invalid chars, then normalize with
        // tagsoup, then apply the ENML-specific repair to the tagsoup output.
        try {
            // First, strip invalid XML chars
            tmpInputFile = DeviceHelper.getTempFile("temp_invalid_char_" + Evernote.newUuid() +".enml", false);
            EnmlValidator.stripInvalidXmlChars(in, tmpInputFile);
            InputStream enmlStream = null;
            try {
                // Second, use tagsoup to fix errors in the XML
                enmlStream = new FileInputStream(tmpInputFile);
                enmlStream = new BufferedInputStream(enmlStream, 8192);
                tmpOutputFile = DeviceHelper.getTempFile("temp_" + Evernote.newUuid() + "_repair_local.enml", false);
                fileOutputStream = new FileOutputStream(tmpOutputFile);
                final BufferedOutputStream outputStream = new BufferedOutputStream(fileOutputStream, 8192);
                BreadcrumbLog.logEvent("EnmlValidator.repairEnml - repairing using tag soup and saving to a temp file...");
                EnmlValidator.repairWithTagSoup(enmlStream, outputStream);
                BreadcrumbLog.logEvent("EnmlValidator.repairEnml - ... done");
                outputStream.flush();
                fileOutputStream.getFD().sync();
                fileOutputStream.close();
            } catch (final Exception e) {
                LOG.error("Something went wrong while using tagsoup... ", e);
                BreadcrumbLog.logEvent("EnmlValidator.repairEnml - Something went wrong when repairing using tag soup");
                throw e;
            } finally {
                if (enmlStream != null) {
                    try {
                        enmlStream.close();
                    } catch (Throwable e) {
                        LOG.error(e, null);
                    }
                }
                if (tmpInputFile != null) {
                    try {
                        // Delete the sanitized input from disk
                        tmpInputFile.delete();
                    } catch (Throwable e) {
                        LOG.error(e, null);
                    }
                }
            }
            // And finally, do any other repair tasks
            InputStream tagSoupEnmlStream = null;
            try {
                BreadcrumbLog.logEvent("EnmlValidator.repairEnml - running custom ENML repair procedures...");
                tagSoupEnmlStream = new FileInputStream(tmpOutputFile);
                tagSoupEnmlStream = new BufferedInputStream(tagSoupEnmlStream, 8192);
                repairEnmlInternal(tagSoupEnmlStream, out, options);
                BreadcrumbLog.logEvent("EnmlValidator.repairEnml - ... done.");
            } catch (final Exception e) {
                // Custom repair failed, fall back to tag soup on the tag soup output
                LOG.error("... Something went wrong, at least run tag soup.", e);
                BreadcrumbLog.logEvent("EnmlValidator.repairEnml - ... Something went wrong, at least run tag soup.");
                ErrorReporter.reportException(new RepairException("repairENMLInternal failed!!!!! ", e));
                // The fallback reads the tag soup output file again, since the original input
                // stream has already been consumed and closed by stripInvalidXmlChars.
                try (InputStream fallbackStream = new BufferedInputStream(new FileInputStream(tmpOutputFile), 8192)) {
                    repairWithTagSoup(fallbackStream, out);
                }
                BreadcrumbLog.logEvent("EnmlValidator.repairEnml - ... done.");
            } finally {
                if (tagSoupEnmlStream != null) {
                    try {
                        tagSoupEnmlStream.close();
                    } catch (Throwable t) {
                        LOG.error(t, null);
                    }
                }
            }
        } catch (Exception ex) {
            LOG.error("repairEnml", ex);
            ErrorReporter.reportException(new RepairException("EnmlValidator.repairENML failed completely!", ex));
            throw ex;
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Throwable t) {
                LOG.error(t, null);
            }

            try {
                if (tmpOutputFile != null) {
                    // Delete the tagSoup output file from disk
                    tmpOutputFile.delete();
                }
            } catch (Throwable t) {
                LOG.error(t, null);
            }
        }
    }

    /**
     * Repairs an unvalidated input stream and writes the result as ENML.
     *
     * @param in the ENML to repair
     * @param out the stream where the repaired ENML is written
     * @param options the repair options
     * @throws Exception in case of parsing or I/O errors
     */
    private static void repairEnmlInternal(final InputStream in, final OutputStream out, final ValidationOptions options) throws Exception {
        //set up the xml parser
        if (repairParserFactory == null) {
            synchronized (EnmlValidator.class) {
                if (repairParserFactory == null) {
                    repairParserFactory = XmlPullParserFactory.newInstance();
                    repairParserFactory.setValidating(false);
                    repairParserFactory.setNamespaceAware(false);
                    repairParserFactory.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, false);
                    repairParserFactory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
                }
            }
        }
        final XmlPullParser parser = repairParserFactory.newPullParser();

        //open the input stream
        parser.setInput(in, "UTF-8");
        parser.defineEntityReplacementText("nbsp", " ");
        int event = parser.getEventType();

        boolean docTypeFound = false;
        // Loop through the tags, keep a stack of the open elements and output legal tags only.
        boolean docRootFound = false;
        boolean enml2 = options.assumeEnml2;
        boolean enNoteEndFound = false;

        final StringBuilder sb = new StringBuilder();
        final int charArray[] = new int[2];
        final Stack<RepairStackEntry> stack = new Stack<>();
        out.write(XML_DECL_BYTES);
        final StringBuilder surrogateBuilder = new StringBuilder();

        // The loop stops at the first en-note end tag that leaves the stack empty, so anything
        // after the closing root is never written to the output.
        while (event != XmlPullParser.END_DOCUMENT && !enNoteEndFound) {
            switch (event) {
                case XmlPullParser.TEXT:
                case XmlPullParser.CDSECT: {
                    char[] content = parser.getTextCharacters(charArray);
                    sb.setLength(0);
                    NoteHtmlWriter.appendEscapedText(sb, null, charArray[0], charArray[1], content);
                    out.write(sb.toString().getBytes());
                    break;
                }
                case XmlPullParser.ENTITY_REF: {
                    char[] content = parser.getTextCharacters(charArray);
                    // a lone high surrogate is kept until its low surrogate arrives
                    if (charArray[1] == 1 && Character.isHighSurrogate(content[charArray[0]])) {
                        surrogateBuilder.append(content[charArray[0]]);
                        break;
                    }
                    // If a high surrogate is buffered and this token is not exactly one low
                    // surrogate, the buffered high surrogate is discarded so that no unpaired
                    // surrogate reaches the output.
                    if (surrogateBuilder.length() == 1 && Character.isHighSurrogate(surrogateBuilder.charAt(0))) {
                        if (charArray[1] != 1 || !Character.isLowSurrogate(content[charArray[0]])) {
                            surrogateBuilder.setLength(0);
                        }
                    } else if (charArray[1] == 1 && Character.isLowSurrogate(content[charArray[0]])) {
                        // drop a low surrogate without a high surrogate
                        break;
                    }
                    // The buffer holds either nothing or a high surrogate that this token
                    // completes, so a valid pair is escaped and written as one unit. The buffer is
                    // cleared afterwards.
                    surrogateBuilder.append(content, charArray[0], charArray[1]);
                    char[] chars = surrogateBuilder.toString().toCharArray();
                    sb.setLength(0);
                    surrogateBuilder.setLength(0);
                    NoteHtmlWriter.appendEscapedText(sb, null, 0, chars.length, chars);
                    out.write(sb.toString().getBytes());
                    break;
                }
                case XmlPullParser.IGNORABLE_WHITESPACE: {
                    break; // dropped
                }
                case XmlPullParser.START_TAG: {
                    final String tagName = parser.getName().toLowerCase();
                    //if a missing resource need to be removed, skip the tag
                    boolean skipResourceReference = false;
                    try {
                        // The ENML2 doctype is added before the first start tag if none has been
                        // seen. From then on the document is treated as ENML2, which turns on tag
                        // and attribute filtering.
                        if (!docTypeFound && options.wrapWithEnNote) {
                            BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - DTD declaration was not found! Adding in the ENML2 decl");
                            out.write(ENML_DOCTYPE_BYTES);
                            docTypeFound = true;
                            enml2 = true;
                        }
                        // drop tags that are not allowed
                        if (!options.skipTagChecks && enml2 && !isAllowedTag(tagName)) {
                            //current element should be ignored, just continue and do not output it
                            BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - dropping undeclared element " + tagName);
                            break;
                        }

                        // At this point we are processing an allowed tag.
                        if (enml2) {
                            if (!docRootFound) {
                                // The en-note wrapper is added only when the first allowed tag is
                                // not en-note itself. docRootFound is set even when wrapping is
                                // off, so any later en-note start is still dropped as nested.
                                if (!"en-note".equals(tagName) && options.wrapWithEnNote) {
                                    BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - root element is NOT <en-note>. Adding it.");
                                    out.write(EN_NOTE_START_BYTES);
                                }
                                docRootFound = true;
                            } else {
                                if ("en-note".equals(tagName)) {
                                    BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - already within <en-note>, but encountered another one. Drop it.");
                                    //This tag should not be enclosed by other en-note tags - ignore tag
                                    break;
                                }
                            }
                        }

                        final int attrCountIn = parser.getAttributeCount();
                        if ("en-media".equals(tagName) && options.missingResourceHashes != null && !options.missingResourceHashes.isEmpty()) {
                            for (int i = 0; i < attrCountIn; i++) {
                                String attrName = parser.getAttributeName(i).toLowerCase();
                                if ("hash".equals(attrName)) {
                                    String hash = parser.getAttributeValue(i);
                                    if (hash != null && options.missingResourceHashes.contains(hash)) {
                                        BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - dropping missing resource reference in note, hash: " + hash);
                                        skipResourceReference = true;
                                    }
                                    break;
                                }
                            }
                        }
                        if (skipResourceReference) {
                            // An empty-element tag still produces a separate END_TAG here, so
                            // every element needs a stack entry for its end tag.
                            final RepairStackEntry entry = new RepairStackEntry(tagName, true);
                            stack.add(entry);
                            break;
                        }
                        out.write(OPEN_TAG_BYTES);
                        out.write(tagName.getBytes());
                        for (int i = 0; i < attrCountIn; i++) {
                            String attrName = parser.getAttributeName(i).toLowerCase();
                            String attrValue = parser.getAttributeValue(i);
                            // drop undeclared attributes
                            if (enml2 && !options.skipTagChecks && !isAllowedAttribute(tagName, attrName)) {
                                BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - dropping undeclared attribute " + attrName + " of element " + tagName);
                                continue;
                            }

                            out.write(SPACE_BYTES);
                            out.write(attrName.getBytes());
                            out.write(ATTR_VALUE_START_BYTES);

                            String aHrefValue = null;
                            if ("a".equals(tagName) && "href".equals(attrName)) {  //If we found a-href normalize the reference
                                aHrefValue = EvernoteStoreUtils.stripWhitespace(attrValue);
                            }

                            if (aHrefValue != null) {
                                if (!aHrefValue.startsWith("#") && !HrefValidator.isValid(aHrefValue)) {
                                    // An href that is neither a fragment nor accepted by
                                    // HrefValidator is replaced with "#" rather than removed, so
                                    // the a element keeps a syntactically valid href.
                                    attrValue = "#";
                                    BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - invalid a href value, replacing with #");
                                }
                            }

                            sb.setLength(0);
                            char[] content = attrValue.toCharArray();
                            NoteHtmlWriter.appendEscapedText(sb, null, 0, content.length, content);

                            out.write(sb.toString().getBytes());
                            out.write(QUOTE_BYTES);
                        }
                        // br is always written self-closing with a space before "/>", and its end
                        // tag is dropped at END_TAG.
                        if (tagName.equals("br")) {
                            BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - self closing br tag");
                            out.write(SPACE_BYTES);
                            out.write(SELF_CLOSE_BYTES);
                        } else {
                            out.write(CLOSE_TAG_BYTES);
                        }
                    } finally {
                        // a dropped resource reference has already been pushed as dropped
                        if (!skipResourceReference) {
                            final RepairStackEntry entry = new RepairStackEntry(tagName);
                            stack.add(entry);
                        }
                    }
                    break;
                }
                case XmlPullParser.END_TAG: {
                    String tagName = parser.getName().toLowerCase();
                    RepairStackEntry entry;
                    try {
                        // Popping an empty stack means more end tags than start tags. Debug builds
                        // rethrow. Other builds report it and go on with a null entry, which is
                        // treated as not dropped.
                        entry = stack.pop();
                    } catch (EmptyStackException e) {
                        if (AppLocator.features().isDebugBuild())
                            throw e;
                        else { //go ahead, report and ignore it
                            ErrorReporter.reportException(new WrappedException(e));
                            entry = null;
                        }
                    }

                    if (options.skipTagChecks || !enml2 || isAllowedTag(tagName)) {
                        // A null entry cannot tell whether the opening tag was dropped, so the end
                        // tag is written anyway.
                        if (entry == null || !entry.dropped) {  // if we know we dropped the opening tag, don't close it
                            tagName = parser.getName().toLowerCase();
                            // br start tags are written self-closing, so any br end tag would be a
                            // duplicate and is always dropped.
                            if (tagName.equals("br")) {
                                BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - dropping end br tag: " + entry + "/" + tagName);
                                break;
                            }
                            // Only the en-note end tag that empties the stack is written. Nested
                            // en-note start tags were dropped but still pushed, so their end tags
                            // are swallowed here.
                            if ("en-note".equalsIgnoreCase(tagName)) {
                                // If the stack is empty, it's time to stop processing entries. Forget everything else
                                if (stack.empty()) {
                                    out.write(END_TAG_OPEN_BYTES);
                                    out.write(tagName.getBytes());
                                    out.write(CLOSE_TAG_BYTES);
                                    enNoteEndFound = true; // set this so parsing stops
                                }
                            } else {
                                out.write(END_TAG_OPEN_BYTES);
                                out.write(tagName.getBytes());
                                out.write(CLOSE_TAG_BYTES);
                            }
                        } else {
                            BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - dropping end tag: " + entry + "/" + tagName);
                        }
                    } else {
                        BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - dropping invalid end tag: " + tagName);
                    }
                    break;
                }
                case XmlPullParser.DOCDECL: {
                    String text = parser.getText();
                    if (text.contains("http://xml.evernote.com/pub/enml2.dtd")) { //If it is ENML2, hooray!
                        BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - document is ENML2");
                        enml2 = true;
                    }
                    // The pull parser's DOCDECL text leaves out the "<!DOCTYPE" keyword and the
                    // closing ">", so both are written back around it.
                    out.write(DOCTYPE_BYTES);
                    out.write(SPACE_BYTES);
                    out.write(text.getBytes());
                    out.write(CLOSE_TAG_BYTES);
                    docTypeFound = true;
                    break;
                }
                case XmlPullParser.COMMENT:
                    // no op - got rid of comments
                    break;
                case XmlPullParser.PROCESSING_INSTRUCTION:
                    // no op - got rid of PIs
                    break;
            }
            event = parser.nextToken();
        }
        // If the document ended without an en-note end tag that emptied the stack, a closing
        // en-note is appended when wrapping is on. Other open elements are not closed here.
        if (!enNoteEndFound) {
            // Close the document if the <en-note> end tag was never seen
            if (options.wrapWithEnNote) {
                BreadcrumbLog.logEvent("EnmlValidator.repairEnmlInternal - document did NOT end with <en-note>. Add it.");
                out.write(EN_NOTE_END_BYTES);
            }
        }
    }

    /**
     * A method that repairs an invalid XML document using TAG SOUP
     *
     * @param sourceStream   The input stream
     * @param outputStream    The output stream
     *
     * @throws Exception in case of parsing errors
     */
    public static void repairWithTagSoup(final InputStream sourceStream, final OutputStream outputStream) throws Exception {
        final Parser parser = new Parser();
        final HTMLSchema handler = new HTMLSchema();
        final OutputStreamWriter writer = new OutputStreamWriter(outputStream, "UTF-8");
        final XMLWriter serializer = new XMLWriter(writer);
        serializer.setOutputProperty("encoding", "UTF-8");
        parser.setContentHandler(serializer);
        parser.setProperty("http://xml.org/sax/properties/lexical-handler", serializer);
        parser.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", handler);
        final InputSource inputSource = new InputSource();
        inputSource.setByteStream(sourceStream);
        inputSource.setEncoding("UTF-8");
        parser.parse(inputSource);
    }

    /**
     * This is an utility method to revert the changes made to an edited note which was not saved
     *
     * @param account the account of the note
     * @param noteGuid the note guid
     * @param isLocal true if the note is local
     * @param path the draft directory, or null to use the note's default draft directory
     */
    public static void revertDraftToHtml(@NonNull final AbstractAccount account, final String noteGuid, boolean isLocal, String path) throws Exception {
        try {
            //lock editing
            EditingSessionManager.getInstance().lockEditing(noteGuid);
            //Delete the content.enml file and replace it with the previous version
            if (!Draft.hasDraftContent(account, noteGuid, isLocal)) {
                throw new RuntimeException("previous version does not exist:" + noteGuid);
            }
            final String noteBaseDir = account.getLinkedNoteProvider().getNoteDirectory(noteGuid, isLocal, false);
            if (path == null) {
                path = noteBaseDir + "/draft/content.enml";
            } else {
                path += "/content.enml";
            }
            final File currentEnmlFile = new File(path);
            // The current file is deleted first because renameTo may fail when the target exists.
            // If no .prev file exists, the draft ends up with no content.enml.
            if (currentEnmlFile.exists()) {
                currentEnmlFile.delete();
            }

            //replace the current content.enml with the content.enml.prev
            final File previousEnml = new File(path+".prev");
            if (previousEnml.exists()) {
                previousEnml.renameTo(currentEnmlFile);
            }
            //delete the html file from the directory
            final ArrayList<String> tags = new ArrayList<>();
            tags.add(".html");
            FileUtils2.deleteFilesWithSuffixes(noteBaseDir, tags);

            //update the note snippet
            updateNoteSnippet(account, noteGuid, isLocal);

        } finally {
            //unlock editing
            EditingSessionManager.getInstance().unlockEditing(noteGuid);
        }

    }

    /**
     * Re-renders the HTML of a note from its stored ENML content and resources.
     *
     * @param noteGuid    guid of the note to be recovered
     * @param isLocal     true if the note is local
     */
    public static void recoverNote(AbstractAccount acc, final String noteGuid, boolean isLocal) throws Exception {
        BufferedReader in = null;
        FileOutputStream out = null;
        boolean locked = false;
        try {
            // locked is set only after lockEditing returns, so a failed lock is never followed by
            // an unlock.
            EditingSessionManager.getInstance().lockEditing(noteGuid);
            locked = true;
            final List<EnmlConverter.ResourceInfo> resources = new ArrayList<>();
            //Retrieve all the resources for the content string
            final InputStream instream = acc.getLinkedNoteProvider().openContentStream(noteGuid, isLocal);
            if (instream == null) {
                throw new IOException("Unable to retrieve content");
            }
            in = new BufferedReader(new InputStreamReader(instream), 8192);
            final EnmlConverter converter = new EnmlConverter();

            final Uri uri = isLocal ? NoteProviderUris.LinkedResources.CONTENT_URI : NoteProviderUris.Resources.CONTENT_URI;
            Cursor cur = null;
            try {
                cur = acc.getNotebookProvider().query(
                        uri,
                        new String[]{"mime", "hash"},
                        "note_guid =? ",
                        new String[]{noteGuid}, null);
                if (cur != null && cur.getCount() > 0) {
                    if (cur.moveToFirst()) {
                        do {
                            // Query columns are mime then hash, so index 1 is the hash blob and
                            // index 0 is the mime string.
                            resources.add(new EnmlConverter.ResourceInfo(cur.getBlob(1), cur.getString(0))); //Hash,mime
                        } while (cur.moveToNext());
                    }
                }
            } catch (Exception e) {
                LOG.error("recoverNote()::", e);
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            final String baseDir = acc.getLinkedNoteProvider().getHtmlFilePath(noteGuid, isLocal, false, false);
            // HTML is rendered to a .temp file and then renamed over the old file, so a failed
            // render leaves the previous HTML in place.
            final File renderedHTML = new File(baseDir + ".temp");
            out = new FileOutputStream(renderedHTML);
            final BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(out),
                    8192);
            final StringBuilder contentEnml = (StringBuilder) converter.readContent(in);
            converter.writeHtml(null, writer, contentEnml.toString(), resources);

            try {
                writer.flush();
                out.getFD().sync();
                out.close();
                in.close();
            } catch (final Exception e) {
                LOG.error("recoverNote()::", e);
                throw e;
            }

            final File oldHTML = new File(baseDir);
            if (oldHTML.exists()) {
                oldHTML.delete();
            }

            renderedHTML.renameTo(oldHTML);
            // Now remove the prev enml file
            final String baseNoteDir = acc.getLinkedNoteProvider().getNoteDirectory(noteGuid, isLocal, false);
            final String prevEnml = baseNoteDir + "/draft/content.enml.prev";
            final File previousEnml = new File(prevEnml);
            if (previousEnml.exists()) {
                previousEnml.delete();
            }
            //delete the html file from the directory
            final ArrayList<String> tags = new ArrayList<>();
            tags.add(".html");
            // This deletes every .html file in the note directory after the new HTML has been
            // renamed into place.
            FileUtils2.deleteFilesWithSuffixes(baseNoteDir, tags);

            //update the note snippet
            updateNoteSnippet(acc, noteGuid, isLocal);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Throwable t) {
                    LOG.error(t, null);
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Throwable t) {
                    LOG.error(t, null);
                }
            }
            //unlock editing
            if (locked) {
                EditingSessionManager.getInstance().unlockEditing(noteGuid);
            }
        }
    }


    /**
     * Used to strip out invalid XML charaters, including surrogates that are not part of a
     * valid surrogate pair.
     *
     * @param in   - the XML to read
     * @param out  - the file that receives all characters NOT deemed invalid
     *
     * @throws Exception in case of I/O errors
     */
    private static void stripInvalidXmlChars(final InputStream in, final File out) throws Exception {
        BufferedOutputStream outputStream = null;
        FileOutputStream fileOutputStream = null;
        InputStreamReader inputReader = null;
        try {
            fileOutputStream = new FileOutputStream(out);
            outputStream = new BufferedOutputStream(fileOutputStream);
            inputReader = new InputStreamReader(in);
            final BufferedReader reader = new BufferedReader(inputReader);
            char tmp[] = new char[1];
            char surrogate[] = new char[2];
            while (reader.read(tmp) > 0) {
                final char ch = tmp[0];
                // A buffered high surrogate is written only together with a following low
                // surrogate. If the next char is anything else, the high surrogate is discarded
                // and that next char is handled on its own.
                if (surrogate[0] != '\0') {
                    if (Character.isLowSurrogate(ch)) {
                        surrogate[1] = ch;
                        outputStream.write(new String(surrogate).getBytes());
                        surrogate[0] = surrogate[1] = '\0';  // reset surrogate
                        continue;
                    } else {
                        BreadcrumbLog.logEvent("EnmlValidator.stripInvalidXmlChars - stripping high surrogate without matching low surrogate 0x" + Integer.toHexString(surrogate[0]));
                    }
                    surrogate[0] = surrogate[1] = '\0';  // reset surrogate
                }
                if (isValidXmlChar(ch)) {
                    outputStream.write(new String(tmp).getBytes());
                } else {
                    if (Character.isLowSurrogate(ch)) {
                        BreadcrumbLog.logEvent("EnmlValidator.stripInvalidXmlChars - stripping low surrogate without matching high surrogate: 0x" + Integer.toHexString(ch));
                    } else if (Character.isHighSurrogate(ch)) {
                        surrogate[0] = ch;
                    } else {
                        BreadcrumbLog.logEvent("EnmlValidator.stripInvalidXmlChars - stripping invalid character 0x" + Integer.toHexString(ch));
                    }
                }
            }
        } finally {
            if (inputReader != null) {
                try {
                    inputReader.close();
                } catch (Throwable t) {
                    LOG.error("", t);
                }
            }

            // The buffered stream is flushed before the file descriptor is synced, so all bytes
            // are on disk before close.
            if (outputStream != null) {
                outputStream.flush();
            }
            if (fileOutputStream != null) {
                fileOutputStream.flush();
                fileOutputStream.getFD().sync();
                fileOutputStream.close();
            }
            if (outputStream != null) {
                outputStream.close();
            }
        }
    }

    /**
     * This works on single UTF-16 units, so surrogate halves always return false. Callers pair
     * them up themselves to accept the range #x10000-#x10FFFF.
     */
    private static boolean isValidXmlChar(char ch) {
        //
        // The code below corresponds to the XML BNF rule
        // Char ::= #x9 | #xA | #xD | [#x20-#xD7FF] | [#xE000-#xFFFD] | [#x10000-#x10FFFF]
        //
        return ch ==  0x9
            || ch ==  0xA
            || ch ==  0xD
            || ch >= 0x20 && ch <= 0xD7FF
            || ch >= 0xE000 && ch <= 0xFFFD;
    }

    private static class RepairStackEntry {
        String name;
        /**
         * A dropped entry makes the matching end tag be skipped as well, so no closing tag is
         * written without its opening tag.
         */
        boolean dropped; // true if the opening tag was not written

        RepairStackEntry(String name) {
            this.name = name;
            this.dropped = false;
        }

        RepairStackEntry(String name, boolean dropped) {
            this.name = name;
            this.dropped = dropped;
        }
    }

}
