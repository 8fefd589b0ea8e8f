/*
 * Lists album folders in a RecyclerView; each row shows a preview image, a title with the folder's
 * file count, and a radio button reflecting the folder's checked flag. Every holder gets a
 * FolderClickListener that reads the adapter's folderClickListener at click time, so the outer
 * listener can be set or replaced after rows exist. Clicks on the row and on the radio button both
 * report the view and the holder's adapter position. The folder list is kept by reference, not
 * copied.
 */
package com.obnevio.album.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import app.album.listener.ItemClickListener;
import app.media.image.loader.ImageLoader;
import app.text.TextHelpers;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.voicenote.R;

import java.util.List;

public class AlbumFolderAdapter extends RecyclerView.Adapter {

    private LayoutInflater inflater;

    private List<AlbumFolder> folders;

    /**
     * Package-visible so FolderClickListener can read it on each click; while it is null, clicks
     * are ignored.
     */
    ItemClickListener folderClickListener;

    public AlbumFolderAdapter(Context context, List<AlbumFolder> folders) {
        this.inflater = LayoutInflater.from(context);
        this.folders = folders;
    }

    /**
     * Binds at the holder's current adapter position, so it must be called while the holder is
     * attached to this adapter.
     */
    public void bindHolder(FolderHolder holder) {
        bindHolder(holder, holder.getAdapterPosition());
    }

    private void bindHolder(FolderHolder holder, int position) {
        AlbumFolder folder = folders.get(position);
        holder.bind(folder);
    }

    public int getItemCount() {
        return this.folders == null ? 0 : this.folders.size();
    }

    /**
     * Inflates the row without attaching it to parent, leaving RecyclerView to add it.
     */
    public FolderHolder createHolder(ViewGroup parent) {
        View view = this.inflater.inflate(R.layout.album_dialog_folder_item, parent, false);
        return new FolderHolder(view, new FolderClickListener(this));
    }

    public void setFolderClickListener(ItemClickListener folderClickListener) {
        this.folderClickListener = folderClickListener;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FolderHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent);
    }

    class FolderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView previewImage;

        private TextView titleText;

        private AppCompatRadioButton checkBox;

        private ItemClickListener clickListener;

        FolderHolder(@NonNull View itemView, ItemClickListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            this.previewImage = itemView.findViewById(R.id.iv_gallery_preview_image);
            this.titleText = itemView.findViewById(R.id.tv_gallery_preview_title);
            this.checkBox = itemView.findViewById(R.id.rb_gallery_preview_check);

            // Both the radio button and the whole row route to onClick; the view passed on lets
            // the listener tell them apart.
            this.checkBox.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @SuppressLint("RestrictedApi")
        public void bind(AlbumFolder folder) {
            List<AlbumFile> albumFiles = folder.getAlbumFiles();
            // Builds a title such as "(12) Camera" from the file count and the folder name.
            this.titleText.setText(TextHelpers.newBuilderWith("(").append(albumFiles.size()).append(") ").append(folder.getName()).toString());
            boolean isSelect = folder.isChecked();
            this.checkBox.setChecked(isSelect);
            // Only the first file's path is used for the preview, so the folder must hold at least
            // one file.
            ImageLoader.load(this.previewImage, albumFiles.get(0).getPath());
        }

        public void onClick(View view) {
            if (this.clickListener != null) {
                // The position is read at click time, so it reflects any moves made since the row
                // was bound.
                this.clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
