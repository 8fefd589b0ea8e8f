package com.evernote.note.composer;

import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Pair;

import com.evernote.client.AbstractAccount;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.publicinterface.NoteLinkUtils;
import com.evernote.publicinterface.PublicNoteUrl;

import java.util.StringTokenizer;

/**
 * A helper class for parsing evernote note links in arbitrary text
 */
public class NoteLinkParser {

    /**
     * parse only tests the result for null to choose between private and shared handling, then
     * passes the shared result into the view URI.
     */
    public interface LinkResolver {

        /**
         * Resolves the link for given note.
         *
         * @param url       the note identifier
         * @param sharedUrl true, if it is a shared URL, false otherwise
         * @return the resolved link, or null if it is unknown
         */
        public String resolveLink(String url, boolean sharedUrl);
    }

    /**
     * Receives pieces in text order; parse calls getResult once, after the last token.
     */
    public interface Renderer<Result> {
        public void appendText(String text);

        public void appendLink(String text, String uri);

        public Result getResult();
    }

    private final LinkResolver resolver;
    private final AbstractAccount account;

    public NoteLinkParser(final AbstractAccount account) {
        this.account = account;
        // Private lookups ask getNotebookGuid with false; shared lookups ask
        // getLinkedNotebookGuid.
        this.resolver = new LinkResolver() {
            @Override
            public String resolveLink(String url, boolean isShared) {
                return isShared ?
                        account.getHelperStore().getLinkedNotebookGuid(url) :
                        account.getHelperStore().getNotebookGuid(url, false);
            }
        };
    }

    public <Result> Result parse(CharSequence text, Renderer<Result> renderer) {
        // The true flag returns the delimiters as tokens, which keeps the original spacing in the
        // output.
        StringTokenizer st = new StringTokenizer(text.toString(), "\n\t ", true);

        while (st.hasMoreElements()) {
            String token = (String) st.nextElement();

            int i = token.indexOf("https://");
            if (i == -1) {
                renderer.appendText(token);
                continue;
            }

            if (i > 0) {
                renderer.appendText(token.substring(0, i));
            }

            String potentialSpaceUri = token.substring(i);
            final Uri potentialUri = Uri.parse(potentialSpaceUri);

            if (NoteLinkUtils.isShardNoteUri(potentialUri) || PublicNoteUrl.isValidUri(potentialUri)) {
                final Pair<String, String> pair;   // <Title, URI>

                NoteLinkUtils.NoteLinkTarget noteLinkUrl = NoteLinkUtils.parseNoteLink(account, potentialUri);
                // A non-null private lookup sends the note down the private branch; otherwise it
                // is treated as shared, and the linked notebook guid becomes the content part of
                // the view URI.
                final String guid = noteLinkUrl.noteGuid;

                // treat as private url
                if (resolver.resolveLink(guid, false) != null) {
                    String title = account.getHelperStore().getNoteTitle(guid, false);
                    String noteuri = NoteLinkUtils.buildViewUri(guid, null, Integer.toString(noteLinkUrl.userId),
                            noteLinkUrl.shard).toString();

                    // Falls back to the built URI so a link never gets a null title.
                    if (title == null) {
                        title = noteuri;
                    }
                    pair = Pair.create(title, noteuri);
                } else {
                    // treat as public url
                    String contenturi = resolver.resolveLink(guid, true);
                    String noteuri = NoteLinkUtils.buildViewUri(guid, contenturi, Integer.toString(noteLinkUrl.userId),
                            noteLinkUrl.shard).toString();
                    String title = account.getHelperStore().getNoteTitle(guid, true);
                    if (title == null) {
                        title = noteuri;
                    }
                    pair = Pair.create(title, noteuri);
                }

                // Public note URLs keep the text the user wrote as the link target; shard links
                // point to the rebuilt view URI.
                if (PublicNoteUrl.isValidUri(potentialUri)) {
                    renderer.appendLink(pair.first, potentialSpaceUri);
                } else {
                    renderer.appendLink(pair.first, pair.second);
                }
            } else {
                // if not evernote url, just append the original token
                renderer.appendText(token);
            }
        }
        return renderer.getResult();
    }

    public SpannableStringBuilder toSpannable(CharSequence text) {
        return parse(text, new Renderer<SpannableStringBuilder>() {
            private SpannableStringBuilder spannable = new SpannableStringBuilder();

            @Override
            public SpannableStringBuilder getResult() {
                return spannable;
            }

            @Override
            public void appendText(String text) {
                spannable.append(text);
            }

            @Override
            public void appendLink(String text, String uri) {
                // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended at either edge of a link outside
                // its span.
                spannable.append(text, EInkGlHelper.createUrlSpan(uri), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        });
    }
}
