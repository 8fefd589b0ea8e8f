package com.evernote.skitchkit.views.render.pdf;

import com.evernote.skitchkit.models.SkitchDomText;

import e.h.c.i0;
import e.h.c.t0.t;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * 为pdf中的文字选择可用的字体
 */

public class PdfFontLoader extends t {

    private List<File> fontFiles;
    private List<String> fontPaths;

    public PdfFontLoader() {
        super();
        // The default constructor first registers a Helvetica font with Cp1252 encoding; a failure
        // there is only printed and loading continues.
        this.fontPaths = new ChatEventListener();

        try {
            e.h.c.t0.c f = e.h.c.t0.c.e("Helvetica", "Cp1252", true);
            this.a(new e.h.c.o_2(f, -1.0F, -1, null));

        } catch (e.h.c.k_2 ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        loadFontFiles();
    }

    public PdfFontLoader(List<String> fontPaths) {
        super();
        this.fontPaths = fontPaths;
        loadFontFiles();
    }

    /**
     * Paths that do not exist are dropped silently; fontFiles then keeps only existing files, in
     * the given order.
     */
    private void loadFontFiles() {
        //使用一个链表建立
        LinkedList<File> tempList = new LinkedList<File>();
        Iterator iterator = this.fontPaths.iterator();
        while (iterator.hasNext()) {
            String next = (String) iterator.next();

            File f = new File(next);
            if (f.exists()) {
                tempList.add(f);
            }
        }

        this.fontFiles = tempList;
        iterator = this.fontFiles.iterator();

        while (iterator.hasNext()) {
            File f = (File) iterator.next();

            try {
                // Each font is loaded with Identity-H encoding; a file that fails to load is
                // skipped and stays in fontFiles.
                e.h.c.t0.c font = e.h.c.t0.c.e(f.getAbsolutePath(), "Identity-H", true);
                this.a(new e.h.c.o_2(font, -1.0F, -1, null));

            } catch (Exception ignored) {
            }
        }

    }

    //在字体文件中找出能显示该文字的字体
    public e.h.c.t0.c findFont(String text) throws FontLookupException {
        e.h.c.t0.c bestMatch = null;
        Iterator iterator = this.fontFiles.iterator();

        while (iterator.hasNext()) {
            File f = (File) iterator.next();

            try {
                e.h.c.t0.c font = e.h.c.t0.c.e(f.getAbsolutePath(), "Identity-H", true);

                // The width is the text measure scaled by 0.001 and 14, e.g. 500 becomes 7.0; any
                // positive value counts as a match.
                float width = font.s(text) * 0.001F * 14.0F;
                if (width > 0.0F) {
                    // The last matching file wins, not the first, since the loop keeps going.
                    bestMatch = font;
                }

            } catch (Exception ignored) {
            }
        }

        // Empty text or no usable file leaves bestMatch null and throws.
        if (bestMatch == null) {
            throw new FontLookupException();
        } else {
            return bestMatch;
        }
    }

    /**
     * Break a string of text into
     * {@link e.h.c.i0} objects using only the fonts set for this layout.
     *
     * @param text      string to lay out
     * @param reversePR if true and the text is right to left, the {@link e.h.c.i0}
     *                  will be reversed after computing the bidi reordering
     * @return an Array list with layed out fragments
     */
    public i0 layoutText(String text, boolean reversePR) {
        SkitchDomText.TextDirection temp = SkitchDomText.TextDirection.getDirectionFromText(text);
        // 根据文字方向选择重排方式后再拆分
        i0 runs = super.b((temp == SkitchDomText.TextDirection.RIGHT_TO_LEFT ? new e.h.c.t0.b4.a(3, 0)
                : new e.h.c.t0.b4.a(2, 0)).d(text));
        // Runs are reversed only for right-to-left text when the caller asks for it.
        if (temp == SkitchDomText.TextDirection.RIGHT_TO_LEFT && reversePR) {
            Collections.reverse(runs);
        }
        return runs;
    }
}
