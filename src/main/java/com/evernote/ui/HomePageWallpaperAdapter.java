/*
 * Shows a list of wallpaper image sources in a RecyclerView and tracks which one the user tapped.
 * setWallpapers fills the list and onCreateViewHolder inflates each row. onBindViewHolder loads
 * the image through Glide with rounded corners and a cross-fade, and marks the row's dot when that
 * row is selected. A tap stores the row's position and rebinds every row, and getSelectedWallpaper
 * reads the chosen source back out.
 */
package com.evernote.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;
import com.evernote.util.CommonUtils;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

import java.util.ArrayList;
import java.util.List;

public class HomePageWallpaperAdapter extends RecyclerView.Adapter{

    /**
     * Owned list; setWallpapers copies entries into it, so later changes to the caller's list are
     * not seen here.
     */
    private List<String> wallpapers = new ArrayList<>();

    /**
     * -1 means nothing is selected yet.
     */
    private int selectedPosition = -1;

    /**
     * Returns null while nothing is selected, or when the stored position no longer fits the list,
     * for example position 3 after the list shrinks to 2 entries.
     */
    public String getSelectedWallpaper(){
        if(selectedPosition >= 0 && selectedPosition < wallpapers.size()){
            return wallpapers.get(selectedPosition);
        }

        return null;
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    /**
     * The old selectedPosition is kept and no notify call is made here, so the caller refreshes
     * the view and the old index now points into the new list.
     */
    public void setWallpapers(List<String> wallpapers){
        this.wallpapers.clear();
        this.wallpapers.addAll(wallpapers);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates HomePageWallpaperViewHolder.
        HomePageWallpaperViewHolder wallpaperViewHolder = (HomePageWallpaperViewHolder) holder;

        // Corner radius is 4dp, converted to pixels for the image's own context.
        RequestOptions corner = new RequestOptions().transform(
                new RoundedCorners(CommonUtils.dpToPx(wallpaperViewHolder.wallpaperBg.getContext(), 4.0F)));
        RequestBuilder<Drawable> builder = Glide.with(wallpaperViewHolder.wallpaperBg).load(wallpapers.get(position)).apply(corner);
        TransitionOptions<DrawableTransitionOptions, Drawable> transitionOptions = new DrawableTransitionOptions();
        transitionOptions.transition(new DrawableCrossFadeFactory.Builder().build());
        builder.transition(transitionOptions);
        builder.into(wallpaperViewHolder.wallpaperBg);

        // Only the row whose position equals selectedPosition shows its dot as selected.
        wallpaperViewHolder.dot.setSelected(selectedPosition == position);
        wallpaperViewHolder.wallpaperBg.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The position captured at bind time is stored; rebinding every row then clears
                // the dot on the previously selected row.
                selectedPosition = position;
                notifyDataSetChanged();
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = TextHelpers.inflateLayout(parent, R.layout.home_page_wallpaper_item, parent, false);
        return new HomePageWallpaperViewHolder(v);
    }



    public static class HomePageWallpaperViewHolder extends RecyclerView.ViewHolder{
        public ImageView wallpaperBg;

        public ImageView dot;

        public HomePageWallpaperViewHolder(@NonNull View itemView) {
            super(itemView);
            wallpaperBg = itemView.findViewById(R.id.wallpaper_bg);
            dot = itemView.findViewById(R.id.dot);
        }
    }
}
