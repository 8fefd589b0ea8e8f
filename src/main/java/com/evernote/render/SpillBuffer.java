package com.evernote.render;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Holds a request body in memory until it grows past a threshold, then moves it to a file in the
 * spill folder. close() finishes the writing; reset() empties the buffer for the next request and
 * deletes the file.
 */
public class SpillBuffer extends OutputStream {
    private final File spillDir;
    private final int threshold;

    /** The bytes in memory, while the buffer is not file backed. */
    public ByteArrayOutputStream memoryStream = new ByteArrayOutputStream();
    /** The file that holds the bytes once they passed the threshold; null before. */
    public File spillFile;
    /** The bytes written. */
    public int size;
    /** The finished bytes, cached by the reader; null until then and after each write or reset. */
    public byte[] contents;
    /** A reusable array that the reader may fill from the file. */
    public byte[] scratch;
    private OutputStream fileStream;

    public SpillBuffer(File spillDir, int threshold) {
        this.spillDir = spillDir;
        this.threshold = threshold;
    }

    public boolean isFileBacked() {
        return spillFile != null;
    }

    @Override
    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    @Override
    public void write(byte[] buf, int off, int len) throws IOException {
        contents = null;
        if (spillFile == null && size + len > threshold) {
            spillDir.mkdirs();
            spillFile = File.createTempFile("spill", ".buf", spillDir);
            fileStream = new FileOutputStream(spillFile);
            memoryStream.writeTo(fileStream);
            memoryStream.reset();
        }
        if (spillFile == null) {
            memoryStream.write(buf, off, len);
        } else {
            if (fileStream == null) {
                fileStream = new FileOutputStream(spillFile, true);
            }
            fileStream.write(buf, off, len);
        }
        size += len;
    }

    /** Finishes the writing, so that all the bytes are in memory or in the file. */
    @Override
    public void close() throws IOException {
        if (fileStream != null) {
            fileStream.close();
            fileStream = null;
        }
    }

    /** Empties the buffer and deletes its file. */
    public void reset() throws IOException {
        close();
        if (spillFile != null) {
            spillFile.delete();
            spillFile = null;
        }
        memoryStream.reset();
        size = 0;
        contents = null;
    }
}
