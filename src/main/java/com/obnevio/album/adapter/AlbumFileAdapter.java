/*
 * Shows album files as square grid cells in a RecyclerView, sizing each cell from a stored screen
 * width, a span count and a margin dimension. The host fills the data through setFiles and can
 * override the width with setScreenWidth before binding. Each bind loads the thumbnail, sets the
 * check icon from the file's checked flag and attaches an ItemCheckClickListener built from this
 * adapter, the file and the holder. The static updateCheckIcon, reached through SelectCallback,
 * later repaints only that icon.
 */
package com.obnevio.album.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.album.listener.AlbumSelectListener;
import app.media.image.loader.ImageLoader;
import app.text.TextHelpers;

import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.util.CommonUtils;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.voicenote.R;

import java.util.ArrayList;
import java.util.List;

public class AlbumFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    static {
        TaggedLogger.forClass(AlbumFileAdapter.class);
    }

    private Context context;

    /**
     * Created once in the constructor and refilled in place by setFiles, so the reference itself
     * never changes.
     */
    private List<AlbumFile> files;

    private int spanCount;

    /**
     * Total pixel width shared by one row of cells. It is read on every bind, so a later
     * setScreenWidth affects only cells bound afterwards.
     */
    private float screenWidth;

    AlbumSelectListener itemClickListener;

    public AlbumFileAdapter(Context context, int spanCount) {
        this.context = context;
        this.files = new ArrayList<>();
        this.spanCount = spanCount;
        // Starts from the configuration's screenWidthDp passed through CommonUtils.dpToPx.
        this.screenWidth = CommonUtils.dpToPx(context, context.getResources().getConfiguration().screenWidthDp);
    }

    @Override
    public int getItemCount() {
        return this.files == null ? 0 : this.files.size();
    }

    /**
     * Copies the given elements into the existing list, so later changes to the caller's list are
     * not seen. The argument must not be null, since ArrayList.addAll throws on null.
     */
    public void setFiles(List<AlbumFile> files) {
        this.files.clear();
        this.files.addAll(files);
    }

    public void setItemClickListener(AlbumSelectListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setScreenWidth(float screenWidth) {
        this.screenWidth = screenWidth;
        Log.d("AlbumFileAdapter_set", String.valueOf(this.screenWidth) + " ");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AlbumFile item = files.get(position);
        // A null entry leaves the recycled holder showing whatever it last displayed.
        if (item == null) {
            return;
        }

        float itemWidth = this.screenWidth;
        int margin = context.getResources().getDimensionPixelSize(R.dimen.album_4_dp);
        // The cast holds because onCreateViewHolder only returns ItemHolder.
        ItemHolder itemHolder = (ItemHolder) holder;
        ViewGroup.LayoutParams params = itemHolder.layout.getLayoutParams();
        // The int cast applies before the division, so the division truncates. One margin is
        // subtracted for each of the spanCount + 1 gaps. With a width of 1080 px, an 8 px margin
        // and 4 spans, each cell is (1080 - 8*5) / 4 = 260 px.
        int width = (int) (itemWidth - margin * (spanCount + 1)) / spanCount;
        // Height equals width, so every cell is square.
        params.height = width;
        params.width = width;
        itemHolder.layout.setLayoutParams(params);

        ImageLoader.load(itemHolder.image, item.getThumbnailPath());

        int icon = item.isChecked() ? R.drawable.vd_album_select : R.drawable.vd_album_unselect;
        itemHolder.checkBox.setImageResource(icon);
        // A new listener is attached on every bind, so it always refers to the file this holder
        // now shows.
        itemHolder.checkBox.setOnClickListener(new ItemCheckClickListener(this, item, holder));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = TextHelpers.inflateLayout(parent, R.layout.album_item_all_files, parent,
                false);
        return new ItemHolder(view);
    }

    /**
     * Repaints one holder's check icon from the file's current checked flag without rebinding the
     * row.
     */
    static void updateCheckIcon(AlbumFileAdapter adapter, AlbumFile item,
                                ItemHolder itemHolder) {
        int icon = item.isChecked() ? R.drawable.vd_album_select : R.drawable.vd_album_unselect;
        itemHolder.checkBox.setImageResource(icon);
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private RelativeLayout layout;

        private ImageView image;

        private ImageView checkBox;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            this.layout = itemView.findViewById(R.id.album_item_layout);
            this.image = itemView.findViewById(R.id.album_item_imge);
            this.checkBox = itemView.findViewById(R.id.album_item_check_box);
        }

    }
}
