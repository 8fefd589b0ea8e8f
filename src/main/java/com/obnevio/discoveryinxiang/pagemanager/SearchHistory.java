/*
 * Keeps the app's search history as one preference string, entries joined by the >-< separator in
 * oldest-to-newest order. addSearch and removeSearch read the list, change it and write it back
 * through saveHistory, while getRecentSearches returns the newest five first.
 */
package com.obnevio.discoveryinxiang.pagemanager;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 搜索历史
 */
public class SearchHistory {

    public static List<String> getRecentSearches(Context ctx){
        List<String> current = readHistory(ctx);

        Collections.reverse(current);

        if (current.size() > 5){
            return current.subList(0, 5);
        } else {
            return current;
        }


    }

    /**
     * saveHistory ends every entry with the separator, but split drops trailing empty strings, so
     * a>-<b>-< reads back as [a, b]; no stored value gives an empty list.
     */
    private static List<String> readHistory(Context ctx){
        String history = Prefs.getAppPrefs(ctx).getString("everhub_search_history", null);
        String[] splits = new String[0];
        if (!TextUtils.isEmpty(history)){
            splits = history.split(">-<");
        }

        return new ArrayList<>(Arrays.asList(splits));
    }

    public static void addSearch(Context ctx, String recent){

        if (TextUtils.isEmpty(recent)){
            return;
        }

        List<String> current = readHistory(ctx);


        // An existing copy is removed so a repeated search moves to the newest end instead of
        // appearing twice; example: [a, b, c] plus b becomes [a, c, b].
        if (!current.isEmpty()) {
            // 去重
            if (current.contains(recent)) {
                current.remove(recent);
            }
        }

        // 保存前，清理记录
        if (current.size() == 50){
            current.remove(0);
        }
        // 从最后添加
        current.add(recent);
        saveHistory(ctx, current);
    }

    public static void removeSearch(Context ctx, String recent){
        if (TextUtils.isEmpty(recent)){
            return;
        }

        List<String> current = readHistory(ctx);
        if (!current.isEmpty()) {
            if (current.contains(recent)) {
                current.remove(recent);
            }
        }
         saveHistory(ctx, current);
    }

    private static void saveHistory(Context ctx, List<String> current){

        StringBuffer buffer = new StringBuffer();
        for (String item : current){
            // An entry containing the separator would be split into several entries on the next
            // read, so it is not stored.
            if (item.contains(">-<")) {
                continue;
            }
            buffer.append(item);
            buffer.append(">-<");
        }

        Prefs.getAppPrefs(ctx).edit().putString("everhub_search_history", buffer.toString()).apply();

    }
}
