/*
 * Picks PDF fonts for text: it turns a list of font file paths into embedded Identity-H fonts
 * registered with the inherited FontSelector, and keeps the files that exist for findFont. The
 * no-argument constructor takes its paths from SystemFontList and registers Helvetica ahead of the
 * file fonts, so FontSelector, which uses the first font holding a glyph, prefers Helvetica for
 * the characters it covers. layoutText then splits a string into Phrase runs with those fonts.
 */
package com.evernote.skitchkit.views.render.pdf;

import com.evernote.skitchkit.models.SkitchDomText;

import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.FontSelector;
import com.itextpdf.text.pdf.languages.ArabicLigaturizer;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 为pdf中的文字选择可用的字体
 */

public class PdfFontLoader extends FontSelector {

    /**
     * Files that exist on disk, including any that failed to load as fonts; findFont scans them in
     * path order.
     */
    private List<File> fontFiles;
    private List<String> fontPaths;

    public PdfFontLoader() {
        super();
        this.fontPaths = new SystemFontList();

        try {
            // A failure here is only printed; the loader still goes on to the file fonts.
            BaseFont f = BaseFont.createFont("Helvetica", "Cp1252", true);
            this.addFont(new Font(f, -1.0F, -1, null));

        } catch (DocumentException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        loadFontFiles();
    }

    /**
     * fontPaths must be non-null; this form registers no Helvetica fallback.
     */
    public PdfFontLoader(List<String> fontPaths) {
        super();
        this.fontPaths = fontPaths;
        loadFontFiles();
    }

    private void loadFontFiles() {
        //使用一个链表建立
        LinkedList<File> tempList = new LinkedList<File>();
        Iterator iterator = this.fontPaths.iterator();
        while (iterator.hasNext()) {
            String next = (String) iterator.next();

            File f = new File(next);
            // Missing paths are dropped here, so later lookups never open them.
            if (f.exists()) {
                tempList.add(f);
            }
        }

        this.fontFiles = tempList;
        iterator = this.fontFiles.iterator();

        while (iterator.hasNext()) {
            File f = (File) iterator.next();

            // Unreadable or unsupported font files are skipped without error.
            try {
                BaseFont font = BaseFont.createFont(f.getAbsolutePath(), "Identity-H", true);
                this.addFont(new Font(font, -1.0F, -1, null));

            } catch (Exception ignored) {
            }
        }

    }

    //在字体文件中找出能显示该文字的字体
    public BaseFont findFont(String text) throws FontLookupException {
        BaseFont bestMatch = null;
        Iterator iterator = this.fontFiles.iterator();

        while (iterator.hasNext()) {
            File f = (File) iterator.next();

            try {
                // Each call re-creates the font from its file rather than reusing the one
                // registered at construction.
                BaseFont font = BaseFont.createFont(f.getAbsolutePath(), "Identity-H", true);

                // Width in points at 14pt, since getWidth returns thousandths of an em: 500 units
                // gives 7.0. Only the sign matters; a positive width means the font measures some
                // of the text.
                float width = font.getWidth(text) * 0.001F * 14.0F;
                if (width > 0.0F) {
                    // The first matching file wins, since the loop stops there.
                    bestMatch = font;
                    break;
                }

            } catch (Exception ignored) {
            }
        }

        // An empty file list, or text that no file measures, ends in FontLookupException.
        if (bestMatch == null) {
            throw new FontLookupException();
        } else {
            return bestMatch;
        }
    }

    /**
     * Break a string of text into
     * {@link Phrase} objects using only the fonts set for this layout.
     *
     * @param text      string to lay out
     * @param reversePR if true and the text is right to left, the {@link Phrase}
     *                  will be reversed after computing the bidi reordering
     * @return an Array list with layed out fragments
     */
    public Phrase layoutText(String text, boolean reversePR) {
        SkitchDomText.TextDirection temp = SkitchDomText.TextDirection.getDirectionFromText(text);
        // 根据文字方向选择重排方式后再拆分
        Phrase runs = super.process((temp == SkitchDomText.TextDirection.RIGHT_TO_LEFT ? new ArabicLigaturizer(3, 0)
                : new ArabicLigaturizer(2, 0)).process(text));
        // Left-to-right runs always keep their order.
        if (temp == SkitchDomText.TextDirection.RIGHT_TO_LEFT && reversePR) {
            Collections.reverse(runs);
        }
        return runs;
    }
}
