/*
 * Shrinks an image file in place by decoding it at a reduced sample size and re-encoding it as
 * JPEG, repeating until it fits under a size limit. compressToLimit drives the loop. It halves the
 * image with compressFile while the file is over 4194304 bytes (4 × 1024 × 1024). It then encodes
 * the result with encodeJpeg and keeps halving while the encoded string is still at least that
 * many characters long.
 */
package image.compress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.evernote.android.encryption.EncryptionUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageCompressor {

    /**
     * Decodes the file at 1/inSampleSize of its width and height and writes the result back over
     * the same file as JPEG at quality 100. For example, a 4000×3000 image with inSampleSize 2 is
     * decoded as 2000×1500, a quarter of the pixels.
     */
    public static void compressFile(File cacheFile, int inSampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // 此时返回的bitmap为null,但是可以拿到高和宽
        BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);

        // Must be reset before the second decode, because a bounds-only decode returns no bitmap.
        options.inJustDecodeBounds = false;

        // 缩放比
        options.inSampleSize = inSampleSize;

        // 重新读入,即可拿到新的缩放图片
        Bitmap bitmap =  BitmapFactory.decodeFile(cacheFile.getAbsolutePath(), options);

        // The whole JPEG is built in memory before the file is opened, so the original is only
        // truncated once compressed bytes exist.
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        // 默认压缩率100
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

        // 写回原文件,如果以新的文件存储,也可在此新建文件
        FileOutputStream out = null;
        // Write failures are printed and swallowed, so callers only see them as an unchanged file
        // length.
        try {
            out = new FileOutputStream(cacheFile);
            out.write(os.toByteArray());
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for a missing path, a directory, a pass that fails to shrink the file, or any
     * exception. Otherwise it returns the string produced by encodeJpeg for the final file.
     */
    public static String compressToLimit(String path){
        File cacheFile = new File(path);
        if(!cacheFile.exists() || !cacheFile.isFile()){
            return null;
        }
        String encode = null;
        try {
            while (cacheFile.length() > 4194304L){
                long before = cacheFile.length();
                compressFile(cacheFile,2);
                // Stops when a pass leaves the length unchanged, which is how silent failures
                // inside compressFile end the loop instead of repeating it forever.
                if (cacheFile.length() == before){
                    return null;
                }
            }
            encode = encodeJpeg(cacheFile);
            if(!TextUtils.isEmpty(encode)){
                // From here the limit applies to the length of the encoded string rather than the
                // file, so each pass re-encodes after halving. A null or empty encoding is
                // returned as it is.
                while (encode.length() >= 4194304){
                    compressFile(cacheFile,2);
                    encode = encodeJpeg(cacheFile);
                }
            }
            return encode;
        } catch (Exception e) {
            e.printStackTrace();
            return  null;
        }
    }


    /**
     * Decodes the file at full size, re-encodes it at JPEG quality 75 and passes the bytes with
     * flags 0 to EncryptionUtils.encodeToString; the file on disk is not changed.
     */
    private static String encodeJpeg(File file) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 75, os);
        byte[] b = os.toByteArray();
        os.flush();
        os.close();
        return EncryptionUtils.encodeToString(b, 0);

    }

}
