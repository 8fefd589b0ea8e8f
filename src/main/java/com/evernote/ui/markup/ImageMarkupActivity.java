/*
 * Loads the image at the intent's data, scaled down by powers of two so its longest side is at
 * most MAX_SIDE, and hands it to a MarkupCanvasView that records finger strokes in the bitmap's
 * own coordinates. Save renders those strokes onto a copy of the loaded bitmap, compresses it to
 * the output URI as JPEG or PNG, and finishes with that URI as the result. buildLayout is static
 * and shared with MarkupPDFActivity, which depends on the order of the views it builds.
 */
package com.evernote.ui.markup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evernote.logging.tagged.TaggedLogger;
import com.obnevio.voicenote.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Marks up an image of a note (the note view's "markup"): the image of the intent's data is shown,
 * the finger draws on it, and Save writes the marked-up image to EXTRA_OUTPUT and returns it as
 * the result's data. Cancel (or back) returns RESULT_CANCELED and writes nothing.
 */
public class ImageMarkupActivity extends Activity {

    protected static final TaggedLogger LOG = TaggedLogger.forClass(ImageMarkupActivity.class);

    public static final String ACTION_INNER_MARKUP_IMAGE = "com.evernote.skitch.ACTION_INNER_MARKUP_IMAGE";

    public static final String EXTRA_OUTPUT = "com.evernote.skitch.EXTRA_OUTPUT";

    /** Longest side of the picture that is marked up, in pixels. */
    static final int MAX_SIDE = 2048;

    private MarkupCanvasView canvasView;

    /**
     * This is the sampled bitmap, not the full-size source; strokes are mapped onto it, so the
     * saved image has its size too.
     */
    private Bitmap picture;

    private Uri output;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        output = intent.getParcelableExtra(EXTRA_OUTPUT);
        // Without data nothing is loaded and picture stays null, which the check below treats like
        // a decode failure.
        picture = intent.getData() == null ? null : loadBitmap(intent.getData());
        // Both the image and a place to write it are required; otherwise the screen closes at once
        // with RESULT_CANCELED.
        if (picture == null || output == null) {
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        canvasView = new MarkupCanvasView(this);
        canvasView.setImageBitmap(picture);
        setContentView(buildLayout(this, canvasView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        }));
    }

    /** A bar of Undo, Cancel and Save above the canvas. */
    static View buildLayout(final Activity activity, final MarkupCanvasView canvasView, View.OnClickListener onSave) {
        // Child 0 of root is the button bar with Undo as its first child, and child 1 is the
        // canvas; MarkupPDFActivity reaches Undo and removes the canvas by these positions.
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(activity);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        Button undo = new Button(activity);
        undo.setText(R.string.amsc_undo);
        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                canvasView.undo();
            }
        });
        Button cancel = new Button(activity);
        cancel.setText(R.string.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.setResult(RESULT_CANCELED);
                activity.finish();
            }
        });
        Button save = new Button(activity);
        save.setText(R.string.save);
        save.setOnClickListener(onSave);
        // A null listener leaves Save disabled, as for a PDF opened without annotation.
        save.setEnabled(onSave != null);
        // Width 0 with weight 1 splits the bar's width equally among the three buttons; each
        // button gets its own copy of the params.
        LinearLayout.LayoutParams weight = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
        bar.addView(undo, weight);
        bar.addView(cancel, new LinearLayout.LayoutParams(weight));
        bar.addView(save, new LinearLayout.LayoutParams(weight));
        root.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Height 0 with weight 1 gives the canvas all the height left under the bar.
        root.addView(canvasView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return root;
    }

    private Bitmap loadBitmap(Uri uri) {
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            // The first pass reads only the size; it consumes the stream, so the image is opened
            // again for the real decode.
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, bounds);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample size until the longest side fits, e.g. 5000x3000: 5000 > 2048
            // gives 2, 2500 > 2048 gives 4, 1250 fits, so it decodes to about 1250x750. If the
            // size could not be read, outWidth and outHeight are -1 and the loop does not run.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        } catch (Exception e) {
            // Any failure to open or read gives null, which onCreate reports as a failed
            // operation.
            LOG.error("loadBitmap - could not read " + uri, e);
            return null;
        }
    }

    private void save() {
        // The path is lowercased so ".JPG" also matches; a URI without a path is saved as PNG.
        String path = output.getPath() == null ? "" : output.getPath().toLowerCase();
        boolean jpeg = path.endsWith(".jpg") || path.endsWith(".jpeg");
        Bitmap marked = canvasView.render(picture);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            // The quality of 90 applies only to JPEG; PNG is lossless and ignores it.
            marked.compress(jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } catch (Exception e) {
            LOG.error("save - could not write " + output, e);
            Toast.makeText(this, R.string.operation_failed, Toast.LENGTH_LONG).show();
            // On a failed write the screen stays open, so the user can press Save again or cancel.
            return;
        }
        // The result's data is the same output URI that the caller passed in.
        setResult(RESULT_OK, new Intent().setData(output));
        finish();
    }
}
