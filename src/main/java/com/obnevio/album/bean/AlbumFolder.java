package com.obnevio.album.bean;

import java.util.List;

/**
 * A folder of the device album with its images.
 */
public class AlbumFolder {
    private String name;
    private List<AlbumFile> albumFiles;
    private boolean checked;

    public String getName() {
        return name;
    }

    public List<AlbumFile> getAlbumFiles() {
        return albumFiles;
    }

    public boolean isChecked() {
        return checked;
    }
}
