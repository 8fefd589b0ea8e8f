/*
 * Binds search result rows and highlights the first case-insensitive match of the current keyword
 * in each row's content. A click hands the row's type, title and content to the registered
 * SearchResultCallback. Keyword and callback are binder-wide, so changing them affects only rows
 * bound afterward.
 */
package com.evernote.ui.cooperation.itemview;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.velvitra.model.SearchResultItem;
import com.obnevio.voicenote.R;

import me.drakeet.multitype.ItemViewBinder;

public class SearchResultBinder extends ItemViewBinder {

    SearchResultCallback clickListener;
    /**
     * Null or empty shows the content without a highlight.
     */
    private String keyword;

    @Override
    protected void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, @NonNull Object item) {
        SearchResultViewHolder viewHolder = (SearchResultViewHolder) holder;
        SearchResultItem stringItem = (SearchResultItem) item;
        // Rows with empty content are cleared, so a recycled view drops its old text and
        // click listener.
        if (!TextUtils.isEmpty(stringItem.getContent())) {
            if (TextUtils.isEmpty(keyword)) {
                viewHolder.resultItem.setText(stringItem.getContent());
            } else {
                SpannableString ss = new SpannableString(stringItem.getContent());
                try {
                    // Example: content "Project Plan" with keyword "plan" gives position 8, so the
                    // span covers 8 to 12. With no match, indexOf returns -1, setSpan throws, and
                    // the catch leaves the text unhighlighted.
                    int position = stringItem.getContent().toLowerCase().indexOf(keyword.toLowerCase());
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#2CB64D")), position, position + keyword.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                viewHolder.resultItem.setText(ss);
            }
            // The listener reads binder.clickListener when clicked, so a callback set later still
            // applies.
            viewHolder.itemView.setOnClickListener(new SearchResultClickListener(this, stringItem));
        } else {
            viewHolder.resultItem.setText("");
            viewHolder.itemView.setOnClickListener(null);
        }
    }

    @NonNull
    @Override
    protected RecyclerView.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View itemView = inflater.inflate(R.layout.co_space_search_result_item, parent, false);
        return new SearchResultViewHolder(itemView);
    }

    public void setClickListener(SearchResultCallback clickListener) {
        this.clickListener = clickListener;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    static class SearchResultViewHolder extends RecyclerView.ViewHolder {
        TextView resultItem;

        public SearchResultViewHolder(@NonNull View itemView) {
            super(itemView);
            resultItem = itemView.findViewById(R.id.result_item);
        }
    }

    public interface SearchResultCallback {

        /**
         * Receives the values exactly as read from the clicked item.
         */
        void onResultClick(int type, String title, String content);
    }
}
