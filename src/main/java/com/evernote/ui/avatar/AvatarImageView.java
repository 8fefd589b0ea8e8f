package com.evernote.ui.avatar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.evernote.client.AbstractAccount;
import com.obnevio.voicenote.R;

/**
 * A round profile picture loaded from a URL (placeholder until it arrives), with an optional
 * business badge in its lower right corner.
 */
public class AvatarImageView extends AppCompatImageView {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private boolean businessBadge;

    public AvatarImageView(Context context) {
        this(context, null);
    }

    public AvatarImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AvatarImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        badgePaint.setColor(Color.rgb(0x1f, 0x5f, 0xbf));
    }

    /** Loads the picture at [url]; an empty url shows the placeholder. */
    public void loadAvatar(String url) {
        if (TextUtils.isEmpty(url) || !loadAvatar(Uri.parse(url), 0)) {
            setImageResource(R.drawable.ic_list_avatar);
        }
    }

    /**
     * Loads the picture at [uri] scaled to [sizePx] (0 keeps the view's size). Returns false, and
     * loads nothing, when the uri names no web, content or file source.
     */
    public boolean loadAvatar(Uri uri, int sizePx) {
        String scheme = uri == null ? null : uri.getScheme();
        if (scheme == null || !(scheme.equals("http") || scheme.equals("https") || scheme.equals("content")
                || scheme.equals("file") || scheme.equals("android.resource"))) {
            return false;
        }
        RequestOptions options = RequestOptions.circleCropTransform().placeholder(R.drawable.ic_list_avatar)
                .error(R.drawable.ic_list_avatar)
                .signature(new ObjectKey(AvatarImageFetcher.versionOf(uri.toString())));
        if (sizePx > 0) {
            options = options.override(sizePx);
        }
        RequestBuilder<?> request = Glide.with(getContext().getApplicationContext()).load(uri).apply(options);
        request.into(this);
        return true;
    }

    public void setImageUri(Uri uri, int sizePx) {
        if (!loadAvatar(uri, sizePx)) {
            setImageResource(R.drawable.ic_list_avatar);
        }
    }

    public void setPhotoUrl(String url) {
        loadAvatar(url);
    }

    public void setAvatar(String url) {
        loadAvatar(url);
    }

    public void setAvatarUrl(String url) {
        loadAvatar(url);
    }

    public void loadUrl(String url) {
        loadAvatar(url);
    }

    /** Shows the avatar of [account]. */
    public void setAccount(AbstractAccount account) {
        account.getAvatarImageFetcher().load(this);
    }

    /** Drops a pending load, so that a picture set next is not replaced when the load arrives. */
    public void reset() {
        Glide.with(getContext().getApplicationContext()).clear(this);
        setImageDrawable(null);
    }

    public void showBusinessBadge() {
        businessBadge = true;
        invalidate();
    }

    public void hideBusinessBadge() {
        businessBadge = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (businessBadge) {
            float radius = Math.min(getWidth(), getHeight()) / 6f;
            canvas.drawCircle(getWidth() - radius, getHeight() - radius, radius, badgePaint);
        }
    }
}
