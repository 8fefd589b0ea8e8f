package com.evernote.cardscan;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.ui.BetterFragment;

import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Shows the card photo of the card scan screen, with the field being edited outlined where the
 * recognizer found it on the card.
 */
public class MagicCardscanImageFragment extends BetterFragment<MagicCardscanActivity> {

    static final TaggedLogger logger = TaggedLogger.forClass(MagicCardscanImageFragment.class);

    private static final String ARG_IMAGE_URI = "ARG_IMAGE_URI";

    private CardImageView imageView;
    private Disposable loading;

    public static MagicCardscanImageFragment newInstance(Uri imageUri) {
        MagicCardscanImageFragment fragment = new MagicCardscanImageFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_IMAGE_URI, imageUri);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        imageView = new CardImageView(inflater.getContext());
        Uri imageUri = getArguments() != null ? (Uri) getArguments().getParcelable(ARG_IMAGE_URI) : null;
        if (imageUri != null) {
            // An unreadable photo is logged and leaves the view empty.
            loading = Maybe.fromCallable(new ImageDecodeCallable(imageUri))
                    .onErrorComplete(new ImageReadErrorFilter())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(bitmap -> imageView.setImageBitmap((Bitmap) bitmap));
        }
        return imageView;
    }

    @Override
    public void onDestroyView() {
        if (loading != null) {
            loading.dispose();
        }
        super.onDestroyView();
    }

    /** Outlines the field's place on the card; null, or a field the recognizer did not place, clears it. */
    public void setFocusedField(@Nullable ContactNoteDataCardScanField field) {
        if (imageView != null) {
            imageView.setFocusedField(field);
        }
    }

    @Override
    protected String getFragmentName() {
        return "MagicCardscanImageFragment";
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    /** The card photo, fitted in the view, with the focused field's box drawn over it. */
    static class CardImageView extends AppCompatImageView {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF box = new RectF();
        private ContactNoteDataCardScanField field;

        CardImageView(Context context) {
            super(context);
            setScaleType(ScaleType.FIT_CENTER);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
            paint.setColor(Color.rgb(45, 190, 96));
        }

        void setFocusedField(@Nullable ContactNoteDataCardScanField field) {
            this.field = field;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (field == null || getDrawable() == null || field.getWidth() <= 0 || field.getHeight() <= 0) {
                return;
            }
            // The field's box is in the photo's pixels; the image matrix maps it onto the view.
            box.set(field.getXPos(), field.getYPos(), field.getXPos() + field.getWidth(), field.getYPos() + field.getHeight());
            getImageMatrix().mapRect(box);
            box.offset(getPaddingLeft(), getPaddingTop());
            canvas.drawRect(box, paint);
        }
    }
}
