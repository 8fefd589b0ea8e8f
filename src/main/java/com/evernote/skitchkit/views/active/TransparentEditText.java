/*
 * Text field whose own text and background are fully transparent, leaving only a tinted selection
 * highlight visible; it sizes itself to its content and reports each selection change, with the
 * selected substring, to an optional listener.
 */
package com.evernote.skitchkit.views.active;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.evernote.bezier.settings.FillPaint;
import com.evernote.skitchkit.models.SkitchDomColor;

@SuppressLint("AppCompatCustomView")
public class TransparentEditText extends EditText {

    private EditTextHelper.TextSelectListener selectionListener;
    private SkitchDomColor strokeColor;
    private FillPaint fillColor;

    public TransparentEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyDefaults();
    }

    public TransparentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyDefaults();
    }

    public TransparentEditText(Context context) {
        super(context);
        applyDefaults();
    }

    void applyDefaults() {
        setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setHorizontallyScrolling(true);
        setTextColor(Color.TRANSPARENT);
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Highlight alpha 102 of 255 keeps the selection tint at about 40 percent opacity.
        setHighlightColor(Color.argb(102, 50, 81, 229));
        setPadding(0, 0, 0, 0);
        setIncludeFontPadding(false);
        setLineSpacing(0, 1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing 0 for both specs means UNSPECIFIED with no size, so the view measures to fit its
        // text whatever the parent allows; with horizontal scrolling on, lines also don't wrap.
        super.onMeasure(0, 0);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // The null check also covers selection callbacks that arrive before a listener is
        // attached.
        if (selectionListener != null) {
            // The selection can run backwards, so the lower index is taken as the start.
            String selectedChars = getText().toString().substring(Math.min(selStart, selEnd), Math.max(selStart, selEnd));
            // The listener gets the raw indices, which may be reversed, alongside the ordered
            // substring.
            selectionListener.onTextSelected(selStart, selEnd, selectedChars);
        }
    }

    public void setStrokeColor(SkitchDomColor color) {
        this.strokeColor = color;
    }

    public void setFillColor(FillPaint fill) {
        this.fillColor = fill;
    }

    public void setSelectionListener(EditTextHelper.TextSelectListener selectionListener) {
        this.selectionListener = selectionListener;
    }


}
