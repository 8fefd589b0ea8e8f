package com.evernote.util;

import io.reactivex.Maybe;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.EvernoteStoreUtils;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.ui.helper.ProgressOutputStream;
import com.obnevio.voicenote.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class FileUtils2 {

	static final String[] PROJECTION_FILENAME_MIME = { "filename", "mime" };
	static final String[] PROJECTION_FILENAME_MIME_ALT = { "filename", "mime" };
	protected static final TaggedLogger LOG = TaggedLogger.forClass(FileUtils2.class);

	// characters replaced with '_' in exported file names
	private static final String FILENAME_INVALID_CHARS = "|\\?*<\":>+[]/'";


	@Nullable
	public static List<File> listFilesByPath(@Nullable final String path, final boolean isSorted) throws Exception {
		if (path == null) {
			LOG.error("getFilesInDirectory - path param is null; returning null", null);
			return null;
		}
		File dir = new File(path);
		if (!dir.exists()) {
			LOG.error("getFilesInDirectory - file for path = " + path + " does not exist; returning null", null);
			return null;
		}
		if (!dir.isDirectory()) {
			LOG.error("getFilesInDirectory - file for path = " + path + " is not a directory; returning null", null);
			return null;
		}

		// listFiles returns null when the directory cannot be read, and the loop below then throws
		// a NullPointerException.
		File[] files = dir.listFiles();

		// Keyed by absolute path, so the sorted list is in path string order, which is
		// case-sensitive.
		HashMap<String, File> filesMap = new HashMap<String, File>();
		for (File f : files) {
			filesMap.put(f.getAbsolutePath(), f);
		}

		return isSorted ? (new ArrayList<File>((new TreeMap<String, File>(filesMap)).values())) : (new ArrayList<File>(filesMap.values()));
	}

	public static List<File> listFilesContaining(String path, String searchString, boolean isSorted) throws Exception {
		List<File> filesInDirectory = listFilesByPath(path, isSorted);
		if (filesInDirectory == null || filesInDirectory.isEmpty()) {
			LOG.warn("getFilesInDirectoryWithStringInFileName - getFilesInDirectory returned null or empty map; returning empty map", null);
			return new ArrayList<File>();
		}

		// The list is filtered in place; the name match is case-sensitive, and a null searchString
		// throws.
		for (Iterator<File> iter = filesInDirectory.iterator(); iter.hasNext();) {
			File f = iter.next();
			if (!f.getName().contains(searchString)) {
				iter.remove();
			}
		}

		return filesInDirectory;

	}

	/**
	 * Compute a MD5 hash on a file/directory.
	 *
	 * @param src input file
	 * @return the md5
	 */
	public static byte[] computeFolderMd5(File src, byte[] buffer, InterruptFlag flag, boolean skipDotFiles) throws IOException {
		// The digest covers file bytes only, in sorted name order; names and empty directories do
		// not change it.
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			updateDigestFromFolder(src, md5, buffer, flag, skipDotFiles);
			return md5.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new IOException("MD5 algorithm not supported", e);
		}
	}

	public static long getFileLastModified(Uri path) {
		if (path == null) {
			// -1 is returned for a null uri or on error; a missing file gives 0 from lastModified.
			return -1;
		}

		final String filePath = path.getPath();
		try {
			File file = new File(filePath);
			return file.lastModified();
		} catch (Exception e) {
			LOG.error(e, null);
		}
		return -1;
	}

	/**
	 * Compute the md5 of the data at the given uri.
	 *
	 * @return the md5
	 */
	@NonNull
	public static byte[] readUriBytes(Context context, Uri uri) throws IOException {
		// The returned bytes are the MD5 of the stream, not the uri's content.
		byte[] md5 = null;
		BufferedInputStream bis = null;
		ContentResolver cr = context.getContentResolver();
		try {
			bis = new BufferedInputStream(cr.openInputStream(uri), 4096);
			md5 = EvernoteStoreUtils.md5OfStream(bis);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					LOG.error("bis.close()::error" + e.toString(), e);
				}
			}
		}
		return md5;
	}

	public static int getResourceLength(AbstractAccount account, String notebookGuid, String objPath,
	                                    boolean isNote) {
		// objPath must end in "/data"; the last five characters are dropped unchecked, and a
		// shorter path throws StringIndexOutOfBoundsException before the try block.
		Uri noteOrResourcesUri = Uri.parse(objPath.substring(0, objPath.length() - "/data".length()));
		// -1 is returned when the query throws, returns no cursor, or returns no rows.
		int rt = -1;
		Cursor c = null;
		try {
			if (isNote) {
				c = account
						.getNotebookProvider()
						.query(noteOrResourcesUri, new String[]{"length"}, "note_guid=?",
								new String[]{notebookGuid}, null);
			} else {
				c = account.getNotebookProvider().query(noteOrResourcesUri, new String[]{"length"}, null, null,
						null);
			}
			if (c != null && c.moveToFirst()) {
				rt = c.getInt(0);
			}
		} catch (Exception ignored) {
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return rt;
	}


	// returns true when bytesToAdd reaches the applicable note size limit
	public static boolean isWithinSizeLimit(@NonNull AppAccountInfo user, long bytesToAdd, boolean isPremiumCheck) {
		// Size checks run on custom builds always, and elsewhere unless the test preference turns
		// them off; when off, nothing is ever over the limit.
		if (Evernote.isCustomBuild() || !AppPrefs.TestPrefs.editorDoNotCheckSize.get()) {
			// Accounts without the extended limit use a fixed 300 MB (300 * 1024 * 1024 =
			// 314572800 bytes) for the premium check; the normal check always uses the account's
			// note size limit.
			long limit = user.hasExtendedLimit() ? user.getNoteSizeLimit() : 300L * 1024L * 1024L;
			// Equality already counts as reaching the limit.
			return bytesToAdd >= (isPremiumCheck ? limit : user.getNoteSizeLimit());
		}
		return false;
	}


	public static void logDirSnapshot(@Nullable File dir, String prefix) {
		StringBuffer indentBuffer = new StringBuffer(1000);
		indentBuffer.append(prefix);
		Log.i("@QA+", indentBuffer.toString());

		// The prefix is logged before the null check, so it appears even when dir is null.
		if (dir == null) {
			Log.e("@QA+", "logDirDeepSnapshot() - dir is null");
			ErrorReporter.reportException(new Exception("logDirDeepSnapshot() - dir is null"));
			return;
		} else {
			appendDirTree(dir, 0, indentBuffer);
		}
	}

	public static void logIfPathMissing(File path) {
		try {
			final Stack<File> pathContainer = new Stack<File>();
			File file = path;
			// The stack holds the chain from the root down, so the first missing ancestor is
			// reported once and the walk stops.
			while (file != null) {
				pathContainer.push(file);
				file = file.getParentFile();
			}
			while (!pathContainer.isEmpty()) {
				File destPath = pathContainer.pop();
				if (!destPath.exists()) {
					String message = "Path " + path.getAbsolutePath() + " does not exist!";
					LOG.debug(message, null);
					ErrorReporter.reportException(new Exception(message));
					break;
				}
			}
		} catch (Throwable t) {
			// nothing
		}
	}

	private static void appendDirTree(@Nullable File dir, int indent, StringBuffer indentBuffer) {
		appendIndent(8 * indent, indentBuffer);
		indentBuffer.append(dir.getName());
		indentBuffer.append("    ===== DIR ====");
		Log.i("@QA+", indentBuffer.toString());
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					appendDirTree(f, indent + 1, indentBuffer);
				} else {
					appendIndent(8 * (indent + 1), indentBuffer);
					indentBuffer.append(f.getName());
					Log.i("@QA+", indentBuffer.toString());
				}

			}
		}
	}

	private static void appendIndent(int spaces, StringBuffer indentBuffer) {
		// The buffer is cleared before each line, so only the current entry's indentation and name
		// are logged.
		indentBuffer.setLength(0);
		indentBuffer.append('.');
		while (spaces-- > 0) {
			indentBuffer.append(' ');
		}
	}

	/**
	 * Move the contents of the source directory into the destination directory.
	 * The source directory must already exist; the destination directory is
	 * created if it does not exist.
	 *
	 * @param srcDir Source directory.
	 * @param dstDir Destination directory.
	 */
	public static void copyDirContents(File srcDir, File dstDir) {
		// Entries are moved, not copied, so srcDir is left empty but not deleted when every move
		// succeeds.
		if (!srcDir.exists() || !srcDir.isDirectory() || dstDir == null) {
			throw new IllegalArgumentException();
		} else {
			if (!dstDir.exists()) {
				dstDir.mkdirs();
			} else if (!dstDir.isDirectory()) {
				throw new IllegalArgumentException();
			}
		}
		String[] filePaths = srcDir.list();
		if (filePaths == null) {
			return;
		}
		for (String path : filePaths) {
			File src = new File(srcDir.getPath(), path);
			File dst = new File(dstDir, path);
			// Unreadable entries are skipped silently and stay in the source.
			if (src.exists() && src.canRead()) {
				moveFile(src, dst);
			}
		}
	}


	/**
	 * Moves a file, falling back to copy and delete. Logs with debug level.
	 */
	public static boolean moveFile(File srcFile, final File dstFile) {
		LOG.debug("moveFile()::srcFile=" + srcFile.getPath() + "::dstFile=" + dstFile.getPath(), null);

		if (!srcFile.exists()) {
			return false;
		}

		// A rename is tried first; it can fail because the parent is missing, so the parent is
		// made and the rename tried again before copying.
		if (srcFile.renameTo(dstFile)) {
			return true;
		}

		if (!dstFile.getParentFile().exists()) {
			try {
				dstFile.getParentFile().mkdirs();
			} catch (Exception e) {
				LOG.error("moveFile(): error", e);
			}
		}

		if (srcFile.renameTo(dstFile)) {
			return true;
		}

		// copyFile returns -1 on failure; a copy that succeeds but whose source cannot be deleted
		// is undone, so the file is never left in both places.
		long totalLength = copyFile(srcFile, dstFile);
		if (totalLength != -1) {
			if (!srcFile.delete()) {
				LOG.error("moveFile() failed to delete " + srcFile.getPath(), null);
				dstFile.delete();
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}


	/**
	 * Moves a file, falling back to copy and delete. Logs with debug level.
	 */
	public static boolean moveFileWithCopy(File srcFile, final File dstFile) throws IOException {
		LOG.debug("moveFile()::srcFile=" + srcFile.getPath() + "::dstFile=" + dstFile.getPath(), null);

		if (!srcFile.exists()) {
			return false;
		}

		// Unlike moveFile, no parent directory is made here, and copy errors are thrown instead
		// of returning false.
		if (srcFile.renameTo(dstFile)) {
			return true;
		}

		LOG.info("Copy " + srcFile + " of length " + srcFile.length() + " to " + dstFile, null);
		long totalLength = copyStream(new FileInputStream(srcFile), dstFile);
		if (totalLength != -1) {
			if (!srcFile.delete()) {
				LOG.error("moveFile() failed to delete " + srcFile.getPath(), null);
				dstFile.delete();
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}


	/**
	 * Read an InputStream from an asset.
	 *
	 * @param assetName The name of the asset to be read.
	 * @return The contents of the asset.
	 * @throws IOException
	 */
	static public StringBuilder readAssetText(Context context, String assetName) throws IOException {
		Reader in = new InputStreamReader(context.getAssets().open(assetName));
		return readAll(in, assetName, 0);
	}

	/**
	 * Read an InputStream from a file.
	 *
	 * @param file The file to be accessed.
	 * @return The contents of the file.
	 * @throws IOException
	 */
	static public StringBuilder readFileText(File file) throws IOException {
		Reader in = new FileReader(file);
		return readAll(in, file.toString(), (int) file.length());
	}

	/**
	 * Read an InputStream from a resource.
	 *
	 * @param resId The resource id of the resource to be read.
	 * @return The contents of the resource.
	 * @throws IOException
	 */
	static public StringBuilder readRawResourceText(Context context, int resId) throws IOException {
		Reader in = new InputStreamReader(context.getResources().openRawResource(resId));
		return readAll(in, context.getResources().getResourceName(resId), 0);
	}

	/**
	 * Read an InputStream from a BufferedReader.
	 *
	 * @param in Reader that needs to be emptied.
	 * @return The contents of in.
	 * @throws IOException
	 */
	static public StringBuilder readReaderText(Reader in) throws IOException {
		return readAll(in, null, 0);
	}

	/**
	 * Exhaust all the bytes in a reader, placing them into
	 * a buffer, and returning them as a string.
	 *
	 * @param in         A InputStreamReader (or BufferedReader).
	 * @return Whatever was in the InputStreamReader, as a Java string.
	 * @throws IOException
	 */
	static public StringBuilder readAll(Reader in, @Nullable String objectName, int fileLength) throws IOException {
		try {
			StringBuilder b;
			// fileLength is only a capacity hint; for readFileText it is the byte length, which
			// can differ from the character count.
			if (fileLength > 0) {
				b = new StringBuilder(fileLength);
			} else {
				b = new StringBuilder();
			}

			char[] buf = new char[8192];
			int actual;
			while ((actual = in.read(buf)) >= 0) {
				b.append(buf, 0, actual);
			}
			if (objectName != null) {
				LOG.info("Read " + objectName + " of length " + b.length(), null);
			} else {
				LOG.info("Reading length " + b.length(), null);
			}
			return b;
		} finally {
			in.close();
		}
	}

	static public void deleteDirIfExists(File dir) {
		if ((dir != null) && (dir.isDirectory())) {
			deleteRecursively(dir);
		}
	}

	static public void deleteRecursively(File dir) {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					deleteRecursively(f);
				} else {
					boolean delResult = f.delete();
					LOG.debug("Deleting " + f.getPath() + " : " + delResult, null);
				}
			}
		}
		boolean delResult = dir.delete();
		LOG.debug("Deleting " + dir.getPath() + " : " + delResult, null);
	}

	/**
	 * Delete all the files under the provided directory, recursively, that
	 * were last modified at least threshold milliseconds ago. Subdirectories
	 * that become empty are deleted too.
	 *
	 * @param dir            The root of the directory tree to be cleaned.
	 * @param threshold      The minimum age in milliseconds of the files to delete.
	 * @param deleteEmptyDir If true, also delete dir when it is empty afterwards.
	 */
	static public void deleteOlderThan(File dir, long threshold, boolean deleteEmptyDir) {
		// The same "now" is not shared with subdirectories; each level reads the clock again. A
		// threshold of 0 deletes every file.
		if (dir.isDirectory()) {
			long now = System.currentTimeMillis();
			File[] files = dir.listFiles();
			if (files != null) {
				for (File f : files) {
					if (f.isDirectory()) {
						// Subdirectories are always removed once empty, even when deleteEmptyDir
						// is false for the root.
						deleteOlderThan(f, threshold, true);
					} else if (now - f.lastModified() >= threshold) {
						boolean delResult = f.delete();
						LOG.debug("Deleting " + f.getPath() + " : " + delResult, null);
					}
				}
			}

			if (deleteEmptyDir) {
				files = dir.listFiles();
				if ((files == null) || (files.length == 0)) {
					boolean delResult = dir.delete();
					LOG.debug("Deleting " + dir.getPath() + " : " + delResult, null);
				}
			}
		}
	}


	/**
	 * Returns the size of the content at contentUri. When the descriptor gives no
	 * length, the stream is read to count the bytes; returns 0 on a read error.
	 */
	public static long getUriSize(Context context, Uri contentUri) {
		// The descriptor length is tried first; any failure, including a null descriptor, sets -1
		// so the stream is read to count bytes instead.
		AssetFileDescriptor afd = null;
		long size = 0;
		InputStream inputStream = null;
		try {
			afd = context.getContentResolver().openAssetFileDescriptor(contentUri, "r");
			size = afd.getLength();
		} catch (Exception ex) {
			size = -1;
		} finally {
			try {
				if (afd != null) {
					afd.close();
				}
			} catch (Exception ex2) {
			}
		}

		try {
			if (size == -1) {
				inputStream = context.getContentResolver().openInputStream(contentUri);

				BufferedInputStream bis = new BufferedInputStream(inputStream);
				byte[] buf = new byte[8192];
				int actual = 0;
				size = 0;

				// actual starts at 0, so the first pass adds nothing before the first read; the
				// final -1 is never added because the loop stops first.
				while (actual != -1) {
					size += actual;
					actual = bis.read(buf, 0, buf.length);
				}

			}
		} catch (Exception e) {
			LOG.error("Error=" + e.toString(), e);
			// A failure while counting returns 0, not -1, so callers cannot tell an error apart
			// from an empty stream.
			return 0L;

		} finally {
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (Exception ex2) {
			}
		}

		return size;
	}

	public static long getUriSizeFromString(Context context, String path) {
		Uri uri = Uri.parse(path);
		return getUriSize(context, uri);
	}

	public static File saveBitmapAsPng(boolean usePrivateDir, Context context, final String fileName, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}

		// The flag picks the external cache dir when true and internal files dir when false;
		// getExternalCacheDir can be null, which places the file relative to the working
		// directory.
		File targetDir = usePrivateDir ? context.getExternalCacheDir() : context.getFilesDir();
		File pngFile = new File(targetDir, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(pngFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		return pngFile;
	}

	public static void writeStringToFile(String filePath, String fileData) throws IOException {
		// Uses the platform default charset.
		byte[] bytes = fileData.getBytes();
		writeBytesToFile(filePath, bytes);
	}

	/** Another name of {@link #writeStringToFile(String, String)} that callers use. */
	/**
	 * The file's length and MD5 hash, as an entry (key: length, value: hash). A file that can't be
	 * read throws an unchecked exception that carries the IOException.
	 */
	public static java.util.Map.Entry<Long, byte[]> getFileHash(File file) {
		try (InputStream in = new FileInputStream(file)) {
			return new java.util.AbstractMap.SimpleImmutableEntry<>(file.length(), EvernoteStoreUtils.md5OfStream(in));
		} catch (IOException e) {
			throw new IllegalStateException("cannot hash " + file, e);
		}
	}

	public static void writeToFile(String filePath, String fileData) throws IOException {
		writeStringToFile(filePath, fileData);
	}

	public static void writeBytesToFile(String filePath, byte[] fileBytes) throws IOException {
		File f = new File(filePath);
		// An existing file is deleted first, so a failed write leaves no old content behind.
		if (f.exists()) {
			f.delete();
		}

		File parentDir = f.getParentFile();
		// getParentFile is null for a bare file name, and this line then throws.
		if (!parentDir.isDirectory()) {
			parentDir.mkdirs();
		}

		f.createNewFile();

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			fos.write(fileBytes);
			fos.flush();
		} finally {
			if (fos != null) {
				fos.close();
			}
		}

		LOG.info("saveToFile - writing " + filePath + " of length " + fileBytes.length, null);
	}

	/**
	 * Appends the given string to the file. If the file does not exist, it is created.
	 *
	 * @throws IOException
	 */
	public static void appendStringToFile(String filePath, String fileData) throws IOException {
		File f = new File(filePath);
		if (!f.exists()) {
			writeStringToFile(filePath, fileData);
			return;
		}

		FileWriter fileWriter = null;
		try {
			// true appends; failures after the file exists are logged and thrown, as when
			// creating a new file.
			fileWriter = new FileWriter(f, true);
			fileWriter.write(fileData);
			fileWriter.flush();
		} catch (Exception e) {
			LOG.error("appendToFile - exception thrown: ", e);
			throw e;
		} finally {
			if (fileWriter != null) {
				try {
					fileWriter.close();
				} catch (Exception e) {
					// ignore.
				}
			}
		}
	}

	/**
	 * do delay deletion
	 */
	public static void asyncDeleteAfterRename(final File orginFileOrDir) {
		if (orginFileOrDir == null) {
			return;
		}

		if (orginFileOrDir.exists()) {
			// 先重命名，再在后台线程删除
			final File renamed = new File(orginFileOrDir.getAbsolutePath() + "_" + System.currentTimeMillis());
			if (orginFileOrDir.renameTo(renamed)) {
				// 重命名成功
				Thread fileDeleteThread = new Thread(new Runnable() {
					@Override
					public void run() {
						if (renamed.isDirectory()) {
							deleteDirIfExists(renamed);
						} else {
							// The result of the background delete is not checked or logged.
							renamed.delete();
						}
					}
				});
				fileDeleteThread.start();

			} else {
				LOG.error("asyncDeleteFileOrDirAfterRenaming(): error to rename file: " + orginFileOrDir.getAbsolutePath(), null);
				return;
			}
		}
	}

	public static long checkAttachmentSize(Context context, @NonNull AppAccountInfo user, Uri uri, long bytesToAdd, boolean isPremiumCheck) {
		// getUriSize returns 0 on a read error, so an unreadable uri is checked as if it were
		// empty.
		long fileSize = getUriSize(context, uri);
		if (Evernote.isCustomBuild() || !AppPrefs.TestPrefs.editorDoNotCheckSize.get()) {
			long limit = user.hasExtendedLimit() ? user.getNoteSizeLimit() : 300L * 1024L * 1024L;
			// Returns -1 when the existing bytes plus this file would pass the chosen limit;
			// reaching the limit exactly still passes here.
			if ((isPremiumCheck ? limit : user.getNoteSizeLimit()) < (fileSize + bytesToAdd)) {
				return -1;
			}

			//附件大小超出单个Resource Size
			if (!isPremiumCheck && fileSize >= user.getSingleResourceLimit()) {
				ToastUtils.show(context.getString(R.string.single_resource_size_exceed,
						SystemUtils.formatBytes(user.getSingleResourceLimit())), Toast.LENGTH_LONG);
				return -2;
			}
		}
		return fileSize;
	}

	/**
	 * Copies the contents of a source directory, recursively, into
	 * a destination directory which does not have to already exist.
	 * The source directory must already exist.
	 *
	 * @param src Pointer to source directory.
	 * @param dst Pointer to destination directory.
	 */
	public static void copyDirRecursive(File src, File dst) {
		if (src.exists() && src.isDirectory()) {
			if (!dst.exists()) {
				dst.mkdirs();
			} else if (!dst.isDirectory()) {
				throw new IllegalArgumentException();
			}
		} else {
			throw new IllegalArgumentException();
		}
		String[] filePaths = src.list();
		if (filePaths == null) {
			return;
		}
		for (String path : filePaths) {
			File nextSrc = new File(src.getPath(), path);
			File nextDst = new File(dst, path);
			if (nextSrc.exists() && nextSrc.canRead()) {
				if (nextSrc.isDirectory()) {
					copyDirRecursive(nextSrc, nextDst);
				} else {
					copyFile(nextSrc, nextDst);
				}
			}
		}
	}

	/**
	 * Copies the contents of a source directory, optionally recursively,
	 * into a destination directory which does not have to already exist. The source
	 * directory must already exist.
	 *
	 * @param src         Pointer to source directory.
	 * @param filter      If provided, control which source files to copy
	 * @param recurse     If true, also copy over directories.
	 * @param dst         Pointer to destination directory.
	 */
	public static void copyDirFiltered(File src, FilenameFilter filter, boolean recurse, File dst) {
		if (src.exists() && src.isDirectory()) {
			if (!dst.exists()) {
				dst.mkdirs();
			} else if (!dst.isDirectory()) {
				throw new IllegalArgumentException();
			}
		} else {
			throw new IllegalArgumentException();
		}
		String[] filePaths = (filter != null) ? src.list(filter) : src.list();
		if (filePaths == null) {
			return;
		}
		for (String path : filePaths) {
			File nextSrc = new File(src.getPath(), path);
			File nextDst = new File(dst, path);
			if (nextSrc.exists() && nextSrc.canRead()) {
				if (nextSrc.isDirectory()) {
					if (recurse) {
						copyDirFiltered(nextSrc, filter, true, nextDst);
					}
				} else {
					copyFile(nextSrc, nextDst);
				}
			}
		}
	}

	/**
	 * Copy a byte stream from a source file to a destination file.
	 *
	 * @param src              Pointer to source file.
	 * @param dst              Pointer to destination file.
	 * @return Number of bytes read, or -1 for error.
	 */
	public static long copyFile(File src, File dst) {
		long totalLength = -1;

		try {
			LOG.info("Copy " + src + " of length " + src.length() + " to " + dst, null);
			totalLength = copyStreamToFile(new FileInputStream(src), dst);
		} catch (IOException e) {
			LOG.error("copyFile error", e);
		}

		return totalLength;
	}


	/**
	 * Returns the byte count, or -1 on any IOException; both streams are always closed, and the
	 * output is synced to disk before it is closed.
	 */
	public static long copyStreamToFile(InputStream inputStream, File dst) {
		long totalLength = -1;

		FileOutputStream os = null;
		try {
			LOG.info("Copying to " + dst, null);
			if (!dst.exists()) {
				dst.createNewFile();
			}
			// false truncates an existing destination, so a shorter source leaves no stale tail
			// bytes.
			os = new FileOutputStream(dst, false);
			totalLength = 0;
			byte[] buf = new byte[8192];

			while (true) {
				int actual = inputStream.read(buf);
				if (actual < 0) {
					break;
				}
				if (actual > 0) {
					totalLength += actual;
					os.write(buf, 0, actual);
				}
			}
			os.flush();
			LOG.info("Copied totalLength=" + totalLength, null);
		} catch (IOException e) {
			LOG.error("copyFile error", e);
			totalLength = -1;
		} finally {
			if (os != null) {
				try {
					// The sync runs in finally after a failure too; if sync throws, close is
					// skipped.
					os.getFD().sync();
					os.close();
				} catch (IOException e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}

		return totalLength;
	}

	public static long copyFileByPath(String srcPath, String dstPath) {
		return copyFile(new File(srcPath), new File(dstPath));
	}

	/**
	 * Copy a byte stream to destination file.
	 *
	 * @param inputStream InputStream
	 * @param dstFile     Pointer to destination file.
	 * @return Number of bytes read,
	 * @throws IOException
	 */
	public static long copyStream(InputStream inputStream, File dstFile) throws IOException {
		FileOutputStream fileOutputStream = null;
		try {
			LOG.info("Copying to " + dstFile, null);
			if (!dstFile.exists()) {
				dstFile.createNewFile();
			}
			// Same copy as copyStreamToFile, except that IOExceptions are thrown to the caller.
			fileOutputStream = new FileOutputStream(dstFile, false);
			long totalLength = 0;
			byte[] buf = new byte[8192];

			while (true) {
				int actual = inputStream.read(buf);
				if (actual < 0) {
					break;
				}
				if (actual > 0) {
					totalLength += actual;
					fileOutputStream.write(buf, 0, actual);
				}
			}
			fileOutputStream.flush();
			LOG.info("Copied totalLength=" + totalLength, null);
			return totalLength;
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.getFD().sync();
					fileOutputStream.close();
				} catch (IOException e) {
				}
			}
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Copy files recursively from one directory to another. The destination directory is
	 * created if it does not exist.
	 *
	 * @param srcDir       Source directory.
	 * @param destDir      Destination directory.
	 * @param copyBuffer   to avoid multiple byte array allocs on multiple file copies
	 * @param digest       (optional) if provided, will be updated with contents of files, files must be sorted for stable digest
	 * @param interrupt    (optional)
	 * @param deleteOnCopy if true, files will be deleted after copy
	 * @return always true; failures are thrown.
	 */
	public static boolean copyFolder(File srcDir, File destDir, byte[] copyBuffer, MessageDigest digest,
	                                 InterruptFlag interrupt, boolean excludeHiddenFiles, boolean deleteOnCopy) throws IOException {
		// The interrupt is checked at every entry and before each buffer read, so a stop leaves a
		// partly copied file in place.
		if (interrupt != null && interrupt.isInterrupted()) {
			LOG.error("copyFolder: interrupted", null);
			throw new InterruptedFileException("FileUtils.copyFolder: interrupted");
		}

		// If source is a file, just copy the file
		if (!srcDir.isDirectory()) {
			BufferedInputStream in = null;
			BufferedOutputStream out = null;
			try {
				in = new BufferedInputStream(new FileInputStream(srcDir));
				out = new BufferedOutputStream(new FileOutputStream(destDir));
				while (true) {
					if (interrupt != null && interrupt.isInterrupted()) {
						LOG.error("copyStream: interrupted", null);
						throw new InterruptedFileException("FileUtils.safeCopy: interrupted");
					}
					int bytesRead = in.read(copyBuffer, 0, copyBuffer.length);
					if (bytesRead < 0) {
						break;
					}
					// copyBuffer must hold at least one byte; a zero-length buffer makes read
					// return 0 every time, and this loop never ends.
					if (bytesRead == 0) {
						continue;
					}
					out.write(copyBuffer, 0, bytesRead);
					if (digest != null) {
						digest.update(copyBuffer, 0, bytesRead);
					}
				}
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException ex) {
						LOG.error("copyFile: in.close()::error" + ex.toString(), ex);
					}
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException ex) {
						LOG.error("copyFile: out.close()::error" + ex.toString(), ex);
					}
				}
			}
		} else {
			// create destination dir if it does not exist
			if (!destDir.exists()) {
				// mkdir does not create missing parents, so destDir's parent must already exist.
				destDir.mkdir();
			}

			String fileList[] = srcDir.list();
			if (fileList != null && fileList.length > 0) {
				// if digest specified, sort to ensure stable digest
				if (digest != null) {
					Arrays.sort(fileList);
				}
				for (String file : fileList) {
					if (excludeHiddenFiles && file.startsWith(".")) {
						continue;
					}
					File srcFile = new File(srcDir, file);
					File destFile = new File(destDir, file);
					// excludeHiddenFiles is passed as false, so hidden entries are skipped only
					// directly under the top source directory.
					copyFolder(srcFile, destFile, copyBuffer, digest, interrupt, false, deleteOnCopy);
				}
			}
		}
		// 边copy边删除
		if (deleteOnCopy && !srcDir.delete()) {
			LOG.error("copyFolder: delete()==false for " + srcDir.getPath(), null);
		}

		return true;
	}

	public static boolean copyUriToFile(Context context, Uri uri, File targetFile) {
		InputStream inputStream = null;
		OutputStream os = null;
		try {
			inputStream = context.getContentResolver().openInputStream(uri);
			os = new FileOutputStream(targetFile);
			byte[] buffer = new byte[1024];
			// A read returning 0 ends the copy just as -1 does; the output is not synced, and
			// errors return false.
			int length = inputStream.read(buffer);

			while (length > 0) {
				os.write(buffer, 0, length);
				length = inputStream.read(buffer);
			}

			return true;
		} catch (IOException e) {
			LOG.error("ndkndkndk copyUriToFile", e);
			return false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					// ignore.
				}
			}

			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {
					// ignore.
				}
			}
		}
	}

	public static boolean deleteFileTreeByPath(String rootPathDir) {
		return deleteFileTree(new File(rootPathDir));
	}

	public static boolean deleteFileTree(File rootDir) {
		if (rootDir.exists()) {
			File[] childList = rootDir.listFiles();
			if (childList != null) {
				for (File child : childList) {
					if (child.isDirectory()) {
						deleteFileTree(child);
					} else {
						child.delete();
					}
				}
			}
			// Returns only whether the root itself was deleted; failures on children show up as a
			// false result here.
			return rootDir.delete();
		}

		return false;
	}

	public static boolean deleteFileByPath(String filePath) {
		File f = new File(filePath);
		return f.delete();
	}


	public static void deleteFileQuietly(File file) {

		if (file == null) {
			return;
		}

		try {
			if (file.exists()) {
				// The file is renamed with a millisecond suffix before it is deleted; if the
				// rename fails, the delete targets the renamed path and the original remains.
				final File renamed = new File(file.getAbsolutePath() + "_" + System.currentTimeMillis());
				file.renameTo(renamed);
				renamed.delete();
			}
		} catch (Exception e) {
			// ignore
		}
	}



	public static void deleteFilesWithSuffixes(String dir, final List<String> suffixes) {
		FileFilter filter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				String name = file.getName();
				for (String suffix : suffixes) {
					if (name.endsWith(suffix)) {
						return true;
					}
				}

				return false;
			}
		};

		File folder = new File(dir);
		// listFiles returns null when dir is not a readable directory, and then nothing is deleted.
		File[] files = folder.listFiles(filter);
		if (files == null) {
			return;
		}
		for (File file : files) {
			file.delete();
		}
	}


	/**
	 * Recursive folder traversal util method
	 *
	 * @param srcDir       source folder with contents being updated to digest
	 * @param digest       this digest will be updated
	 * @param copyBuffer   to avoid multiple byte array allocs on multiple file copies
	 * @param interrupt    (optional)
	 * @param excludeFiles if true, names starting with '.' are skipped at this level
	 * @throws IOException
	 */
	private static void updateDigestFromFolder(File srcDir, MessageDigest digest, byte[] copyBuffer,
	                                           InterruptFlag interrupt, boolean excludeFiles) throws IOException {
		if (interrupt != null && interrupt.isInterrupted()) {
			LOG.error("doFolderMD5: interrupted", null);
			throw new InterruptedFileException("FileUtils.copyFolder: interrupted");
		}

		// If source is a file, just update digest from file
		if (!srcDir.isDirectory()) {
			// The stream is opened before the try block, so a missing file throws without reaching
			// the close in finally.
			InputStream in = new BufferedInputStream(new FileInputStream(srcDir));
			try {
				int bytesRead;
				while ((bytesRead = in.read(copyBuffer)) != -1) {
					if (interrupt != null && interrupt.isInterrupted()) {
						LOG.error("doFolderMD5: interrupted", null);
						throw new InterruptedFileException("FileUtils.doFolderMD5: interrupted");
					}
					if (bytesRead == 0) {
						continue;
					}
					digest.update(copyBuffer, 0, bytesRead);
				}
			} finally {
				try {
					in.close();
				} catch (IOException ex) {
					LOG.error("doFolderMD5: in.close()::error" + ex.toString(), ex);
				}
			}
		} else {
			// Sorting makes the digest independent of the order list() returns entries in.
			String fileList[] = srcDir.list();
			if (fileList != null && fileList.length > 0) {
				// ensure stable digest by sorting file list
				Arrays.sort(fileList);
				for (String file : fileList) {
					// Dot entries are skipped only at the top level, since the recursive call
					// passes false.
					if (excludeFiles && file.startsWith(".")) {
						continue;
					}
					File srcFile = new File(srcDir, file);
					updateDigestFromFolder(srcFile, digest, copyBuffer, interrupt, false);
				}
			}
		}
	}

	/**
	 * 从内容解析器中导出附件
	 *
	 * @return 保存后的路径, 失败时为 null
	 */
	public static String exportAttachment(AbstractAccount account, Context context, String uriStr,
	                                      boolean isHD, String targetDir) {
		String mime = null;
		String filename = null;
		Cursor cursor = null;
		try {
			if (DeviceHelper.isLocalFileUri(uriStr)) {
				filename = Uri.parse(uriStr).getLastPathSegment();
			} else {
				String queryUriStr = uriStr;
				// Attachment uris end in "/data"; the row holding the filename and mime is queried
				// on the uri without that suffix.
				if (queryUriStr.endsWith("/data")) {
					queryUriStr = queryUriStr.substring(0, queryUriStr.length() - "/data".length());
				}
				if (isHD)
					cursor = account.getNotebookProvider().query(Uri.parse(queryUriStr),
							PROJECTION_FILENAME_MIME_ALT, null, null, null);
				else
					cursor = account.getNotebookProvider().query(Uri.parse(queryUriStr),
							PROJECTION_FILENAME_MIME, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					if (isHD) {
						filename = cursor.getString(0);
						mime = cursor.getString(1);
					} else {
						filename = cursor.getString(0);
						mime = cursor.getString(1);
					}
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		// When the provider gave no mime, it is taken from the uri; a null mime then gives no
		// extension below.
		if (TextUtils.isEmpty(mime)) {
			mime = MimeTypes.getMimeType(Uri.parse(uriStr), context);
		}
		// With no name at all, the current time in milliseconds becomes the name, e.g.
		// "1700000000000.pdf" when the mime maps to "pdf".
		if (TextUtils.isEmpty(filename)) {
			String extention = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
			if (extention == null) {
				filename = String.valueOf(System.currentTimeMillis());
			} else {
				filename = System.currentTimeMillis() + "." + extention;
			}
		} else {
			// An extension is added only when the name has no '.' at all, so "report.v2" keeps its
			// name even if the mime suggests another extension.
			if (filename.lastIndexOf(".") == -1) {
				String extention = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
				if (extention != null && !filename.endsWith(extention)) {
					filename = filename + "." + extention;
				}
			}
		}

		if (filename == null) {
			return null;
		}
		for (int index = 0; index < FILENAME_INVALID_CHARS.length(); index++) {
			filename = filename.replace(FILENAME_INVALID_CHARS.charAt(index), '_');
		}
		// file name has suffix
		String fileDisplayName = filename;
		// file name without suffix
		String shortFileName = fileDisplayName;
		// file name suffix
		String fileExtension = null;
		// get suffix
		int extensionStart = shortFileName.lastIndexOf(".");
		// An index of 0 means a hidden-style name such as ".txt", which is treated as having no
		// extension.
		if (extensionStart > 0) {
			// 动态生成重复的文件名
			shortFileName = fileDisplayName.substring(0, extensionStart);
			fileExtension = fileDisplayName.substring(extensionStart);
		}
		File file = new File(targetDir);
		if (file.exists() && new File(file, fileDisplayName).exists()) {
			// Reached only when a file with this exact name already exists; a name starting with
			// "." (extensionStart == 0) is kept as is and the copy overwrites the existing file.
			if (extensionStart != 0) {
				int shortFileNameMaxLenVal = 0;
				int fileExtensionNameMaxLenVal = 0;
				if (extensionStart > 0)
					shortFileNameMaxLenVal = shortFileName.length();
				else
					shortFileNameMaxLenVal = fileDisplayName.length();

				if (null != fileExtension) {
					fileExtensionNameMaxLenVal = fileExtension.length();
				}

				ArrayList<Integer> sameNameNos = new ArrayList<Integer>();
				file.list(new RevisionFileFilter(extensionStart, fileExtensionNameMaxLenVal, shortFileName,
						shortFileNameMaxLenVal, fileExtension, sameNameNos));
				if (sameNameNos.isEmpty() == false) {
					Collections.sort(sameNameNos);
					// The numbers are sorted, then walked from the smallest while each is exactly
					// one more than the last, so the first gap past the smallest decides the
					// suffix. Example: taken numbers {1, 2, 4} give largestNo 2 and the name "name
					// (3).ext"; {2, 3} give "name (4).ext", because the walk starts at the
					// smallest number found rather than at 0.
					int largestNo = 0;
					largestNo = sameNameNos.get(0);
					for (int no : sameNameNos) {
						if (no <= largestNo) {
							continue;
						}
						if (no == largestNo + 1) {
							largestNo = no;
						} else {
							break;
						}
					}
					// The numbered name replaces the exported name, and the returned path is built
					// from it, not from the name in the content provider.
					filename = String.format("%s (%d)%s", shortFileName, largestNo + 1,
							fileExtension != null ? fileExtension : "");
				}
			}
		}
		// write to local file
		ProgressOutputStream os = null;
		InputStream inputStream = null;

		// Below API 29 the bytes go to a plain file in targetDir; from API 29 on they go through
		// MediaStore Downloads instead, so targetDir only shapes the returned path and the file is
		// not written there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			ParcelFileDescriptor pfd = null;
			try {
				ContentResolver resolver = context.getContentResolver();
				pfd = resolver.openFileDescriptor(Uri.parse(uriStr), "r");
				// Each character in FILENAME_INVALID_CHARS becomes '_'; the name was already
				// replaced before the duplicate check above.
				for (int index = 0; index < FILENAME_INVALID_CHARS.length(); index++) {
					CharSequence target = FILENAME_INVALID_CHARS.subSequence(index, index + 1);
					if (filename.contains(target)) {
						filename = filename.replace(FILENAME_INVALID_CHARS.charAt(index), '_');
					}
				}
				file = new File(targetDir, filename);
				inputStream = new FileInputStream(pfd.getFileDescriptor());
				if (!file.exists()) {
					file.createNewFile();
				}
				os = new ProgressOutputStream(file, false, uriStr, 2, context);
				byte[] buf = new byte[8192];
				int actual;
				while ((actual = inputStream.read(buf)) >= 0) {
					if (actual > 0) {
						os.write(buf, 0, actual);
					}
				}
				os.flush();
			} catch (Exception e) {
				filename = null;
				LOG.error("exportAttachmentWithNotification() error", e);
			} finally {
				if (os != null) {
					try {
						// try to close the streams.
						os.getFD().sync();
						os.close();
					} catch (IOException e) {
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				if (pfd != null) {
					try {
						pfd.close();
					} catch (Exception e) {
					}
				}

			}
		} else {
			ContentResolver resolver = context.getContentResolver();
			ParcelFileDescriptor pfd = null;
			OutputStream outputStream = null;
			Uri insertUri = null;
			try {
				pfd = resolver.openFileDescriptor(Uri.parse(uriStr), "r");
				for (int index = 0; index < FILENAME_INVALID_CHARS.length(); index++) {
					CharSequence target = FILENAME_INVALID_CHARS.subSequence(index, index + 1);
					if (filename.contains(target)) {
						filename = filename.replace(FILENAME_INVALID_CHARS.charAt(index), '_');
					}
				}
				ContentValues values = new ContentValues();
				values.put(android.provider.MediaStore.Downloads.DISPLAY_NAME, filename);
				// IS_PENDING 1 keeps the new Downloads entry hidden from other apps until the copy
				// finishes and the flag is cleared below.
				values.put(android.provider.MediaStore.Downloads.IS_PENDING, 1);
				values.put(android.provider.MediaStore.Downloads.MIME_TYPE, mime);
				insertUri = resolver.insert(android.provider.MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
				if (insertUri != null) {
					inputStream = new FileInputStream(pfd.getFileDescriptor());
					outputStream = resolver.openOutputStream(insertUri);
				}
				if (outputStream != null) {
					byte[] buf = new byte[8192];
					int actual;
					while ((actual = inputStream.read(buf)) >= 0) {
						if (actual > 0) {
							outputStream.write(buf, 0, actual);
						}
					}
					outputStream.flush();
				} else {
					throw new IOException("cannot open Downloads output for " + filename);
				}
				// The flag is cleared after a copy that did not throw, including a partial one; an
				// exception skips this step and the entry is deleted in the catch below.
				values.clear();
				values.put(android.provider.MediaStore.Downloads.IS_PENDING, 0);
				if (insertUri != null) {
					resolver.update(insertUri, values, null, null);
				}


			} catch (Exception e) {
				filename = null;
				e.printStackTrace();
				LOG.error("exportAttachmentWithNotification() error in android11", e);
				if (insertUri != null) {
					try {
						resolver.delete(insertUri, null, null);
					} catch (Exception ignored) {
					}
				}
			} finally {
				//Should remember to give the O/P stream a close().
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
					}
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
					}
				}
				if (pfd != null) {
					try {
						pfd.close();
					} catch (Exception e) {
					}
				}
			}
		}
		// Failure in either branch sets filename to null, so null means the copy failed; otherwise
		// the result is targetDir, "/" and the final sanitized name.
		if (filename != null) {
			return targetDir + "/" + filename;
		}

		return null;
	}

	/***
	 * Count the number of characters in a text file
	 *
	 * @throws IOException
	 */
	public static long countChars(String filePath) throws IOException {
		FileReader in = null;
		char buf[] = new char[2048];
		long totalCharCount = 0;
		try {
			in = new FileReader(filePath);
			BufferedReader br = new BufferedReader(in);
			int actual;
			actual = br.read(buf);
			while (actual != -1) {
				totalCharCount += actual;
				actual = br.read(buf);
			}
		} finally {
			if (in != null) {
				in.close();
			}
		}
		return totalCharCount;
	}

	/**
	 * 仅仅读取文件的头部
	 */
	public static byte[] readFileHeader(Context con, File file) {

		BufferedInputStream bis = null;
		ContentResolver cr = con.getContentResolver();
		byte buffer[] = new byte[4096];// 只读文件头
		try {
			bis = new BufferedInputStream(cr.openInputStream(Uri.fromFile(file)), 4096);
			// A single read fills at most 4096 bytes; a shorter file, or any error, leaves the
			// rest zero, and the full buffer is returned regardless.
			bis.read(buffer);
		} catch (Exception e) {

		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					LOG.error("bis.close()::error" + e.toString(), e);
				}
			}
		}
		return buffer;
	}

	/**
	 * Returns the length of uri data content, on error, return zero.
	 */
	public static long getUriSizeQuiet(Context context, Uri uri) {
		// Unlike getUriSize there is no stream fallback; a failure gives 0, and getLength may give
		// -1 when the provider does not know the length.
		long length = 0L;
		AssetFileDescriptor descriptor = null;
		try {
			descriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
			length = descriptor.getLength();
		} catch (Exception ex) {
			//ignore
		} finally {
			if (descriptor != null) {
				try {
					descriptor.close();
				} catch (IOException e) {
					//ignore
				}
			}
		}
		return length;
	}

	public static long getFileSize(String path) {
		File file = new File(path);
		// A missing file and an empty file both give 0.
		if (!file.exists()) {
			return 0;
		}
		return file.length();
	}


	public static Maybe<byte[]> readFileBytesAsync(final File file) {
		return Maybe.fromCallable(new Callable<byte[]>() {
			@Override
			public byte[] call() throws Exception {
				// Despite the name, the emitted value is the MD5 of the file, or null when reading
				// fails.
				byte[] md5 = null;
				BufferedInputStream bis = null;
				try {
					bis = new BufferedInputStream(new FileInputStream(file));
					md5 = EvernoteStoreUtils.md5OfStream(bis);
				} catch (Exception e) {
					LOG.error("getFileMD5()::error" + e.toString(), e);
				} finally {
					if (bis != null) {
						try {
							bis.close();
						} catch (IOException e) {
							LOG.error("bis.close()::error" + e.toString(), e);
						}
					}
				}
				return md5;
			}
		});
	}


	public static Maybe<byte[]> readFileBytesAsync(String filePath) {
		File file = new File(filePath);
		if (!file.exists()) {
			// A missing path gives an empty result instead of an error.
			return Maybe.empty();
		}
		return readFileBytesAsync(file);
	}

	public static String getFileName(Context context, Uri uri) {
		String result = null;
		if (uri == null) {
			return null;
		}
		LOG.debug("getFileName uri.toString()=" + uri.toString(), null);
		if ("content".equals(uri.getScheme())) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri, null, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					// getColumnIndex returns -1 when DISPLAY_NAME is absent, and getString(-1)
					// then throws into the catch below.
					result = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
				}
			} catch (Exception e) {
				LOG.error("getFileName query uri in contentProvider error:" + e.getMessage(), null);

				// On a query error, the name comes from the uri path only for provider-style uris;
				// other uris fall back to the last path segment below.
				if (uri.toString().contains("provider") || uri.toString().contains("Provider")) {
					File file = new File(uri.getPath());
					return file.getName();
				}

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			if (result == null) {
				String path = uri.getPath();
				// Everything after the last '/' is used; a path ending in '/' gives an empty name.
				int cut = path.lastIndexOf('/');
				if (cut != -1) {
					result = path.substring(cut + 1);
				}
			}
		} else if ("file".equals(uri.getScheme())) {
			String filePath = uri.getPath();
			int cut = filePath.lastIndexOf('/');
			if (cut >= 0) {
				result = filePath.substring(cut + 1);
			}
		}
		return result;
	}


	/**
	 * a flag which, if set, will indicate that an operation on a
	 * file has been interrupted by other code.
	 */
	public static class InterruptFlag {
		/**
		 * Volatile, so a flag set on one thread is seen by a copy on another.
		 */
		private volatile boolean interrupted = false;

		public InterruptFlag(boolean interruptFlag) {
			this.interrupted = interruptFlag;
		}

		public void setInterrupted(boolean interrupted) {
			this.interrupted = interrupted;
		}

		public boolean isInterrupted() {
			return interrupted;
		}

		/**
		 * This function checks the interrupt of a possibly null InterruptFlag.
		 * This is an alternative for multiple callers to doing
		 * if (flag!=null && flag.isInterrupted()) throw new InterruptedFileException(...)
		 *
		 * @param flag    null or flag to check
		 * @param message message of the thrown exception
		 * @throws com.evernote.util.FileUtils2.InterruptedFileException
		 */
		public static void checkInterrupted(InterruptFlag flag, String message) throws InterruptedFileException {
			// Reads the field directly; same result as isInterrupted().
			if (flag != null && flag.interrupted) {
				LOG.warn("InterruptOP.checkAndThrow(): " + message, null);
				throw new InterruptedFileException(message);
			}
		}
	}

	public static class InterruptedFileException extends IOException {
		public InterruptedFileException(String message) {
			super(message);
		}
	}

}
