/*
 * Callback for an album file being selected, with a boolean result listener passed alongside.
 */
package app.album.listener;

import com.obnevio.album.bean.AlbumFile;

/**
 * 选中监听
 */
public interface AlbumSelectListener {
    void onSelect(AlbumFile albumFile, BooleanResultListener deselect);
}
