/*
 * Pages through album files in a ViewPager, building one full-size zoomable image view per page
 * and wiring it to a PhotoViewAttacher. The attacher calls back into this adapter through a(View,
 * float, float), which forwards to the tap listener, and through onLongClick, which forwards to
 * the long-press listener. Pages are keyed by the view itself, so instantiateItem,
 * isViewFromObject and destroyItem all work on the same object.
 */
package com.obnevio.album.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import app.media.image.loader.ImageLoader;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.widget.AttacherImageView;

import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PreviewAdapter extends PagerAdapter implements PhotoViewAttacher.g_2, View.OnLongClickListener {

    private Context context;

    private List<AlbumFile> files;

    private View.OnClickListener clickListener;

    /**
     * Holds the long-press handler as a click listener; onLongClick invokes its onClick.
     */
    private View.OnClickListener longClickListener;

    public PreviewAdapter(Context context, List<AlbumFile> files) {
        this.context = context;
        this.files = files;
    }

    @Override
    public void a(View view, float v, float v2) {
        if (this.clickListener != null) {
            this.clickListener.onClick(view);
        }
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(View.OnClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return this.files == null ? 0 : this.files.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // A new view is built for every page, and nothing is recycled between pages.
        AttacherImageView imageView = new AttacherImageView(this.context);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ImageLoader.load(imageView, this.files.get(position).getPath());
        // The view must be in the container before instantiateItem returns, because the pager
        // expects the page to be attached by then.
        container.addView(imageView);
        PhotoViewAttacher attacher = new PhotoViewAttacher(imageView);
        attacher.K(this);
        attacher.setOnLongClickListener(this);
        imageView.setAttacher(attacher);
        return imageView;
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true only when a listener exists means the long press is consumed only in that
        // case and passed on otherwise.
        if (this.longClickListener != null) {
            this.longClickListener.onClick(view);
            return true;
        }
        return false;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity comparison works because instantiateItem returns the page view itself as the
        // key.
        return view == object;
    }
}
