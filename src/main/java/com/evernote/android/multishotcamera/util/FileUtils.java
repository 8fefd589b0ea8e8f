package com.evernote.android.multishotcamera.util;

import java.io.File;
import java.io.IOException;

/** File helpers of the camera and collect code. */
public final class FileUtils {

    private FileUtils() {
    }

    /** Deletes a file or a folder with everything in it; a missing file is no error. */
    public static void delete(File file) throws IOException {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("Could not delete " + file);
        }
    }

    /** The whole content of a file. */
    public static byte[] readFile(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /** Creates an empty file and its parent folders, unless the file already exists. */
    public static File createFile(File file) throws IOException {
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            throw new IOException("Could not create " + parent);
        }
        if (!file.exists() && !file.createNewFile()) {
            throw new IOException("Could not create " + file);
        }
        return file;
    }
}
