/*
 * Tests plural templates: in "{N_PLURAL:one|other}" the form is picked by the number given for N,
 * and "{NAME}" placeholders are filled from name/value pairs passed after a template string or a
 * string resource id. A broken template, a missing value or a non-number gives the template back
 * unchanged. PlurrImpl uses each language's own rules: three Russian forms chosen by the number's
 * ending, 0 taken as singular in French, and one form only in Japanese.
 */
package com.evernote.android.plurals;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluralFormatterTest {

    @Test
    public void pluralFormIsPickedByTheValueAndPlaceholdersFilled() {
        PluralFormatter formatter = new PluralFormatter(RuntimeEnvironment.getApplication());
        String template = "{N_PLURAL:One note|{N} notes} in {BOOK}";
        assertEquals("One note in Work", formatter.format(template, "N", "1", "BOOK", "Work"));
        assertEquals("3 notes in Work", formatter.format(template, "N", "3", "BOOK", "Work"));
        assertEquals("4 others", formatter.format(com.obnevio.voicenote.R.string.plural_others, "N", "4"));
    }

    @Test
    public void brokenTemplateOrMissingValueGivesTheTemplateBack() {
        PluralFormatter formatter = new PluralFormatter(RuntimeEnvironment.getApplication());
        // Here the pair list holds only "2" with no value; the template is also unclosed and the
        // next line has no value for M.
        assertEquals("{N_PLURAL:a|b", formatter.format("{N_PLURAL:a|b", "2"));
        assertEquals("{M} left", formatter.format("{M} left", "2"));
        // "many" is no number, so no form can be picked.
        assertEquals("{N_PLURAL:a|b}", formatter.format("{N_PLURAL:a|b}", "many"));
    }

    @Test
    public void languagesHaveTheirOwnPluralRules() {
        assertEquals("2 файла", new PlurrImpl("ru").format("{N} {N_PLURAL:файл|файла|файлов}", new String[]{"N", "2"}));
        assertEquals("5 файлов", new PlurrImpl("ru").format("{N} {N_PLURAL:файл|файла|файлов}", new String[]{"N", "5"}));
        assertEquals("21 файл", new PlurrImpl("ru").format("{N} {N_PLURAL:файл|файла|файлов}", new String[]{"N", "21"}));
        assertEquals("0 fichier", new PlurrImpl("fr").format("{N} {N_PLURAL:fichier|fichiers}", new String[]{"N", "0"}));
        assertEquals("3 件", new PlurrImpl("ja").format("{N} {N_PLURAL:件}", new String[]{"N", "3"}));
    }
}
