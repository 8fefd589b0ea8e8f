/*
 * Limits an edit field's text by an estimated UTF-8 byte count rather than by characters. For each
 * edit, `filter` first adds up the bytes of the destination characters that the edit keeps. It
 * then adds up the bytes the inserted source range would add. From that it either accepts the
 * edit, rejects all of it with a toast, or cuts the insertion at the first character that no
 * longer fits. If a mapper is set, each character is sized by the chars the mapper substitutes for
 * it.
 */
package com.evernote.messaging;

import android.text.InputFilter;
import android.text.Spanned;
import android.widget.Toast;

import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.ToastUtils;
import com.obnevio.voicenote.R;

public class MaxLengthInputFilter implements InputFilter {

    /**
     * Used only for the warning logged when the budget is already used up.
     */
    protected static final TaggedLogger logger;

    static {
        String simpleName = MessageThreadFragment.class.getSimpleName();
        logger = TextHelpers.createWithMarker(simpleName, "tag", simpleName, null);
    }

    /**
     * Has no methods of its own; `filter` casts any non-null mapper to
     * `MessageThreadChatFragment.InputCharMapper` to call `mapChars`, so a mapper must be of that
     * type.
     */
    public interface CharMapper {
    }

    /**
     * Byte budget set at construction and never changed.
     */
    private int maxLength;

    /**
     * When null, each char is sized directly; otherwise chars are sized by what `mapChars` returns
     * for them, falling back to the char itself when it returns null.
     */
    private CharMapper mapper = null;

    /**
     * @param maxBytes - the max number of bytes we tolerate
     */
    public MaxLengthInputFilter(int maxBytes, boolean convertNewlines, CharMapper mapper) {
        // Stored without a range check; a value of zero or less makes every insertion be rejected,
        // because the remaining budget is never above zero.
        this.maxLength = maxBytes;
        this.mapper = mapper;
    }

    /**
     * Returns null to accept the edit unchanged, "" to drop the whole insertion, or a leading part
     * of the source range when only part of it fits.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // quick sanity check to let us skip logic when clearly we're ok
        if (maxLength / 3 > source.length() + dest.length()) {
            // No char costs more than 3 bytes, so if a third of the budget exceeds both lengths
            // combined the result must fit. Example: budget 300 with source 40 and dest 59 gives
            // 100 > 99, so the edit is accepted at once.
            return null;
        } else {
            // first we compute how much space is currently taken up by characters outside
            // the range we're currently replacing
            int currentLength = 0;
            // Only chars outside [dstart, dend) count, since the chars inside that range are being
            // replaced.
            if (mapper == null) {
                for (int p = 0; p < dest.length(); ++p) {
                    if (p < dstart || p >= dend) {
                        char c = dest.charAt(p);

                        // UTF-8 encoding logic for multi-byte characters
                        if (c < 0x80) {
                            // Cost rules: below 0x80 is 1 byte, below 0x800 or either surrogate
                            // half is 2 bytes (so a pair totals 4), anything else is 3. For
                            // example 'é' (0xE9) costs 2 and '€' (0x20AC) costs 3.
                            ++currentLength;
                        } else if (c < 0x800 || Character.isHighSurrogate(c) || Character.isLowSurrogate(c)) {
                            currentLength += 2;
                        } else {
                            currentLength += 3;
                        }
                    }
                }
            } else {
                for (int pos = 0; pos < dest.length(); ++pos) {
                    if (pos < dstart || pos >= dend) {
                        char c = dest.charAt(pos);
                        // The following char is passed along so the mapper can look at a pair;
                        // '\0' stands in past the end of dest.
                        char n = dest.length() == pos + 1 ? '\0' : dest.charAt(pos + 1);
                        char[] sub = ((MessageThreadChatFragment.InputCharMapper) mapper).mapChars(c, n);
                        if (sub == null) {
                            // UTF-8 encoding logic for multi-byte characters
                            if (c < 0x80) {
                                ++currentLength;
                            } else if (c < 0x800 || Character.isHighSurrogate(c) || Character.isLowSurrogate(c)) {
                                currentLength += 2;
                            } else {
                                currentLength += 3;
                            }
                        } else {
                            for (char s : sub) {
                                // UTF-8 encoding logic for multi-byte characters
                                if (s < 0x80) {
                                    ++currentLength;
                                } else if (s < 0x800) {
                                    currentLength += 2;
                                } else {
                                    currentLength += 3;
                                }
                            }
                        }
                    }
                }
            }

            // next we compute how much the string we're insterting contributes
            int maxLeft = maxLength - currentLength;
            // Bytes the inserted range [start, end) would add.
            int mustRemoveInsert;
            // Even an exact fill (0 bytes left) rejects the whole insertion with a toast; a pure
            // deletion still goes through, because it inserts nothing anyway.
            if (maxLeft <= 0) {
                logger.warn("User reached max input!!!!!!", null);
                MessageThreadChatFragment.LOGGER.warn("User reached max input!!!!!!", null);
                ToastUtils.showToast(R.string.message_too_long, Toast.LENGTH_SHORT, 0);
                return "";
            }
            mustRemoveInsert = 0;
            for (int p = start; p < end; ++p) {
                char c = source.charAt(p);
                // The lookahead may read the char just after `end`, so a char outside the inserted
                // range can affect how the last inserted char is mapped.
                char n = source.length() == p + 1 ? '\0' : source.charAt(p + 1);
                char[] sub = mapper == null ? null : ((MessageThreadChatFragment.InputCharMapper) mapper).mapChars(c, n);
                if (sub == null) {
                    // UTF-8 encoding logic for multi-byte characters
                    if (c < 0x80) {
                        ++mustRemoveInsert;
                    } else if (c < 0x800 || Character.isHighSurrogate(c) || Character.isLowSurrogate(c)) {
                        mustRemoveInsert += 2;
                    } else {
                        mustRemoveInsert += 3;
                    }
                } else {
                    for (char s : sub) {
                        // UTF-8 encoding logic for multi-byte characters
                        if (s < 0x80) {
                            ++mustRemoveInsert;
                        } else if (s < 0x800) {
                            mustRemoveInsert += 2;
                        } else {
                            mustRemoveInsert += 3;
                        }
                    }
                }
            }

            // otherwise we keep only the front part of the source that still fits
            if (maxLeft >= mustRemoveInsert) {
                // Everything fits, so the source is kept as given.
                return null;
            } else {
                // Walks the range again, subtracting each char's cost from the bytes left, and
                // cuts just before the first char that drives the count below zero. Example: 4
                // bytes left and "aé€" inserted gives 3, then 1, then -2, so "aé" is returned.
                for (int p = start; p < end; ++p) {
                    char source_char = source.charAt(p);
                    char nextSource = source.length() == p + 1 ? '\0' : source.charAt(p + 1);
                    char[] sub = mapper == null ? null : ((MessageThreadChatFragment.InputCharMapper) mapper).mapChars(source_char, nextSource);
                    if (sub == null) {
                        // UTF-8 encoding logic for multi-byte characters
                        if (source_char < 0x80) {
                            maxLeft -= 1;
                        } else if (source_char < 0x800 || Character.isHighSurrogate(source_char) || Character.isLowSurrogate(source_char)) {
                            maxLeft -= 2;
                        } else {
                            maxLeft -= 3;
                        }
                    } else {
                        for (char s : sub) {
                            // UTF-8 encoding logic for multi-byte characters
                            if (s < 0x80) {
                                maxLeft -= 1;
                            } else if (s < 0x800) {
                                maxLeft -= 2;
                            } else {
                                maxLeft -= 3;
                            }
                        }
                    }
                    if (maxLeft < 0) {
                        MessageThreadChatFragment.LOGGER.warn("User reached max input!!!!!!", null);
                        ToastUtils.showToast(R.string.message_too_long, Toast.LENGTH_SHORT, 0);
                        return source.subSequence(start, p);
                    }
                }
                return null;
            }
        }
    }
}
