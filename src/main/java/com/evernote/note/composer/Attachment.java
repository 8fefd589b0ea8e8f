/*
 * Wraps a draft resource as a note-editor attachment. Each constructor copies or builds the
 * underlying DraftResource, then fills in the attachment type, file name, byte length, display
 * size string, image dimensions and whether a preview can be drawn. Most of this comes from
 * querying the URI's content provider, with file or URI parsing as the fallback. The thumbnail
 * methods then pick a loader or a stock icon by attachment type and keep the last bitmap, and the
 * two JSON methods emit the same map for the editor. Reads from the app's own provider URIs are
 * wrapped in an EditingSessionManager lock and unlock on the note guid.
 */
package com.evernote.note.composer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.evernote.Evernote;
import com.evernote.android.multishotcamera.magic.image.MagicImageFileHelper;
import com.evernote.audio.record.bean.RecordMark;
import com.evernote.database.type.Resource;
import com.evernote.eninkcontrol.EInkGlHelper;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.EditingSessionManager;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.render.AttachmentIcons;
import com.evernote.ui.helper.DeviceHelper;
import com.evernote.util.FileUtils2;
import com.evernote.util.JsonBuilder;
import com.evernote.util.MimeTypes;
import com.evernote.util.StringHelper;
import com.evernote.util.UriFileUtils;
import com.evernote.util.media.ThumbnailLoader;
import com.obnevio.voicenote.R;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * attachmentType 0 means not yet known: the constructors then call detectAttachmentType, while any
 * non-zero value passed by the caller is kept as it is.
 */
public class Attachment extends DraftResource {

	protected static final TaggedLogger LOG = new TaggedLogger(Attachment.class.getSimpleName(), null);
	/**
	 * Both bounds are read from dimension resources when the class is initialised, so the
	 * application context must exist before first use; the values are truncated to whole pixels.
	 */
	private static final int defaultThumbWidth = (int) Evernote.getAppContext()
			.getResources()
			.getDimension(R.dimen.note_editor_attachment_width);
	private static final int defaultThumbHeight = (int) Evernote.getAppContext()
			.getResources()
			.getDimension(R.dimen.note_editor_attachment_height);

	public Attachment(Context context, final int type, final String title,
					  final DraftResource res, final boolean isInk) throws IOException {
		super(res);
		attachmentType = type;
		this.context = context;
		friendlySize = title;


		boolean isImage = !TextUtils.isEmpty(res.mime)
				&& res.mime.startsWith("image/");
		// The ink lookup runs only for uncached image resources that belong to an account. Opening
		// the stream first makes an unreadable URI fail the constructor with IOException.
		if (isInk && !res.cached && isImage && res.getAccount() != null) {
			InputStream is = this.context.getContentResolver()
					.openInputStream(res.getUri());
			if (is == null) {
				throw new IOException("res not cached");
			}

			Resource r = DraftEditHelper.findResource(res.getAccount(),
					res.guid, res.isLinked);
			// The stream only proves the URI is readable; it is closed after the lookup, and a
			// close failure is logged, not thrown.
			try {
				is.close();
			} catch (IOException e) {
				LOG.error("Attachment()", e);
			}
			if (r != null && r.inkSignature != null) {
				inkSignature = r.inkSignature;
				LOG.debug("Attachment(): found new ink, assigning ink", null);
			}

		}

		// This must run after the ink lookup: detectAttachmentType returns 11 whenever
		// inkSignature is set, so an ink image found above becomes 11 rather than 4.
		if (attachmentType == 0) {
			attachmentType = detectAttachmentType();
		}

		if (friendlySize == null) {
			final String metaInfoData = DeviceHelper.getFriendlySize(length);
			if (null != metaInfoData) {
				friendlySize = metaInfoData;
			}
		}

		// Bounds are probed only for images whose width is still 0; any failure is logged and
		// leaves width and height at 0.
		if (width == 0 && isImage) {
			String noteGuid = this.noteGuid;
			try {
				BitmapFactory.Options opts = null;
				// App-provider reads hold the note's editing lock, and the finally releases it
				// even when reading throws.
				if (DeviceHelper.isEvernoteUri(getUri()) && noteGuid != null) {
					try {
						EditingSessionManager.getInstance().lockEditing(noteGuid);
						opts = ThumbnailLoader.readBounds(this.context, getUri());
					} finally {
						EditingSessionManager.getInstance().unlockEditing(noteGuid);
					}

				} else {
					opts = ThumbnailLoader.readBounds(this.context, getUri());
				}
				if (opts != null) {
					width = opts.outWidth;
					height = opts.outHeight;
				}
			} catch (Exception e) {
				LOG.error("exception while reading width/height", e);
			}
		}
	}

	/**
	 * Passes type 0, so the type is detected, and length -1, so the size is measured from the URI
	 * later in loadMetadata.
	 */
	public Attachment(Context context, Uri uri, String mime) throws IOException {
		this(context, uri, 0, null, mime, -1, null, null);
	}

	public Attachment(Context context, Uri uri, int type, String filename,
					  String mime, long length, String friendlySize, byte[] bytes)
			throws IOException {
		super(uri, bytes, mime);
		attachmentType = type;
		this.filename = filename;
		this.friendlySize = friendlySize;
		this.length = length;

		this.context = context;
		loadMetadata();
	}

	/**
	 * friendlySize is forced to null so loadMetadata derives it from the queried size or from
	 * length.
	 */
	public Attachment(Context context, DraftResource r, int type, String fileName,
					  String mime, long length, String mMetaInfo) throws IOException {
		super(r);
		this.mime = mime;
		attachmentType = type;
		this.filename = fileName;
		this.friendlySize = null;
		this.length = length;
		this.context = context;
		loadMetadata();
	}

	/**
	 * The ink signature wins first, then the MIME prefix or substring decides. For example,
	 * "application/pdf" contains "pdf" and yields 10, "audio/mpeg" yields 6, and an empty or
	 * unlisted MIME yields 7.
	 */
	private int detectAttachmentType() {
		if (inkSignature != null) {
			return 11;
		}
		if (TextUtils.isEmpty(mime)) {
			return 7;
		} else if (mime.startsWith("image/")) {
			return 4;
		} else if (mime.startsWith("audio/")) {
			return 6;
		} else if (mime.startsWith("video/")) {
			return 5;
		} else if (mime.contains("pdf") || mime.contains("ms-excel")
				|| mime.contains("ms-powerpoint") || mime.contains("ms-project")
				|| mime.contains("msword") || mime.contains("text/plain")
				|| mime.contains("text/richtext")) {
			return 10;
		} else if (MimeTypes.isArchiveMime(mime)) {
			return 12;
		}
		return 7;
	}

	private void loadMetadata() throws IOException {
		// A missing URI, or one whose text is literally "null", is cleared and nothing else is
		// loaded, so the fields keep the constructor's values.
		if (getUri() == null || getUri().toString().equals("null")) {
			setUri(null);
			return;
		}
		// The MIME type is resolved first because the type detection just below depends on it.
		if (TextUtils.isEmpty(mime)) {
			mime = MimeTypes.getMimeType(getUri(), context);
		}

		if (attachmentType == 0) {
			attachmentType = detectAttachmentType();
		}

		// hash is filled only once; when a note guid is known the note-aware UriFileUtils reader
		// is used instead of FileUtils2.
		if (this.hash == null) {
			if (this.noteGuid != null) {
				this.hash = UriFileUtils
						.readUriBytes(this.noteGuid, Evernote.getAppContext(), getUri());

			} else {
				this.hash = FileUtils2.readUriBytes(Evernote.getAppContext(), getUri());

			}
		}

		boolean useResolver;

		// here we just determine whether or not the file can be
		// used
		if (DeviceHelper.isEvernoteUri(getUri())) {
			useResolver = hasPreview = true;
		} else {
			// For other URIs a preview needs a matching URI kind: image URIs for 4, 1, 11, 8 and
			// 9; video or any content URI for 5 and 3; audio URIs for 6 and 2. Other types leave
			// hasPreview false.
			switch (attachmentType) {
				case 4:
				case 1:
				case 11:
				case 8:
				case 9: {
					if (DeviceHelper.isImageUri(getUri())) {
						hasPreview = true;
					}
				}
				break;
				case 5:
				case 3: {
					if (DeviceHelper.isVideoUri(getUri()) || DeviceHelper.isContentUri(getUri())) {
						hasPreview = true;
					}
				}
				break;
				case 6:
				case 2: {
					if (DeviceHelper.isAudioUri(getUri())) {
						hasPreview = true;
					}
				}
				break;
			}
			// The provider is queried only when a preview was found, so plain file types skip the
			// query and rely on the fallback switch below.
			useResolver = hasPreview;
		}

		// read metadata off attachment
		if (useResolver) {
			// Types with no set keep a null projection, which asks the resolver for all columns.
			String[] columns = null;
			if (DeviceHelper.isEvernoteUri(getUri())) {
				columns = ColumnSets.INK_COLUMNS;
			} else {
				switch (attachmentType) {
					case 1:
					case 4:
					case 11:
					case 8:
					case 9:
						columns = ColumnSets.IMAGE_COLUMNS;
						break;
					case 3:
					case 5:
						columns = ColumnSets.VIDEO_COLUMNS;
						break;
					case 2:
					case 6:
						columns = ColumnSets.AUDIO_COLUMNS;
						break;
				}
			}

			Cursor metaCursor = null;

			try {
				final String mimeType;
				final String fileName;
				final String title;
				final String fileSize;
				// The app's own provider names its columns differently from the media-style names
				// used by other providers, so the lookup names are chosen per source.
				if (DeviceHelper.isEvernoteUri(getUri())) {
					mimeType = "mime";
					fileName = "filename";
					title = "filename";
					fileSize = "length";
				} else {
					mimeType = "mime_type";
					fileName = "_display_name";
					title = "title";
					fileSize = "_size";
				}

				if (DeviceHelper.isEvernoteUri(getUri())) {
					// With no account the cursor stays null, which sends control to the local-file
					// branch below.
					metaCursor = account == null
							? null
							: account.getProvider().query(getUri(), columns, null, null, null);
				} else {
					metaCursor = context.getContentResolver()
							.query(getUri(), columns, null, null, null);
				}
				if (metaCursor != null) {
					if (metaCursor.moveToFirst() && metaCursor.getCount() > 0) {

						// The display name is tried first and the title second, and both only when
						// no name was passed in.
						if (TextUtils.isEmpty(filename)) {
							// fall back to the title when there is no display name
							filename = metaCursor.getString(metaCursor
									.getColumnIndex(fileName));
							if (TextUtils.isEmpty(filename)) {
								filename = metaCursor.getString(metaCursor
										.getColumnIndex(title));
							}
						}

						String type = metaCursor.getString(metaCursor
								.getColumnIndex(mimeType));

						if (!TextUtils.isEmpty(type)) {
							type = MimeTypes.normalizeMime(type);
							mime = type;
						}

						// The raw size column is parsed into length and then replaced by its
						// formatted form. A non-numeric size throws, is logged below, and skips
						// the rest of the row, including dimensions.
						friendlySize = metaCursor.getString(metaCursor
								.getColumnIndex(fileSize));
						length = Long.parseLong(friendlySize);
						if (hasImageDimensions()) {
							width = metaCursor.getInt(metaCursor
									.getColumnIndex("width"));
							height = metaCursor.getInt(metaCursor
									.getColumnIndex("height"));
						}

						final String formattedSize = DeviceHelper
								.getFriendlySize(length);
						if (null != formattedSize) {
							friendlySize = formattedSize;
						}
					}

					// not a resolved resource
				} else {
					// if this is a local file
					File f = new File(uri.getPath());
					// With no cursor, the URI path is treated as a local file: its name, its
					// extension-based MIME and its on-disk length fill whatever is still empty.
					if (TextUtils.isEmpty(filename)) {
						filename = f.getName();
					}
					if (TextUtils.isEmpty(mime)) {
						mime = MimeTypeMap.getSingleton()
								.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.getPath()));
					}
					if (length < 0) {
						length = f.length();
					}
					if (TextUtils.isEmpty(friendlySize)) {
						friendlySize = Long.toString(length);
					}
					if (hasImageDimensions()) {
						// inJustDecodeBounds reads only the header, so outWidth and outHeight are
						// filled without allocating pixels; on a decode error both are -1.
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(
								new File(uri.getPath()).getAbsolutePath(), opts);
						width = opts.outWidth;
						height = opts.outHeight;
					}
				}
			} catch (Exception e) {
				LOG.error("Attachment()::exception=", e);
			} finally {
				// The cursor is closed on every path, including after a parse exception.
				if (metaCursor != null) {
					metaCursor.close();
				}
			}
		}

		// There are many URIs out there that will not return a filename. So, we
		// need to
		// fill one in for these cases.
		boolean fileNameNeeded = TextUtils.isEmpty(filename);
		// This switch fills whatever name, size and display string are still missing, by type
		// group; several cases fall through into the next group on purpose.
		switch (attachmentType) {
			case 2:
			case 6:
				if (fileNameNeeded) {
					if (getUri().getScheme().toLowerCase().equals("file")) {
						filename = StringHelper.getLastPathSegment(getUri()
								.getPath());
					}
					if (TextUtils.isEmpty(filename)) {
						filename = context.getResources().getString(
								R.string.audio_clip);
					}
					// The flag is cleared so the video branch it falls into does not overwrite the
					// audio name with the video label.
					fileNameNeeded = false;
				}
				// audio goes on with the length and duration handling below
			case 3:
			case 5: {
				if (fileNameNeeded) {
					if (getUri().getScheme().toLowerCase().equals("file")) {
						filename = StringHelper.getLastPathSegment(getUri()
								.getPath());
					}
					if (TextUtils.isEmpty(filename)) {
						filename = context.getResources().getString(
								R.string.video_clip);
					}
				}

				final long size = length;
				// -1 is the unknown-length marker passed by the short constructor; only in that
				// case is the size measured from the URI.
				if (size == -1) {
					length = FileUtils2.getUriSizeQuiet(context, getUri());
				}

				// A numeric friendlySize is read as milliseconds. 45000 gives "45 Secs"; 90000 is
				// at least 60000, so 90000 / 60000 gives "1 Mins"; 7200000 gives "2 Hrs". Integer
				// division drops the remainder.
				String strFriendlySize = friendlySize;
				if (!TextUtils.isEmpty(strFriendlySize)) {
					try {
						int mills = Integer.parseInt(strFriendlySize);
						int friendlySizeCount;
						String prefix;
						if (mills < 60 * 1000) {
							friendlySizeCount = mills / 1000;
							prefix = " Secs";
						} else if (mills < 60 * 60 * 1000) {
							friendlySizeCount = mills / (60 * 1000);
							prefix = " Mins";
						} else {
							friendlySizeCount = mills / (60 * 60 * 1000);
							prefix = " Hrs";
						}
						friendlySize = friendlySizeCount + prefix;
					} catch (Exception e) {
						// not a duration in milliseconds, keep the value as it is
					}
				} else {
					friendlySize = DeviceHelper.getFriendlySize(length);
				}
			}
			break;
			case 7:
			case 10:
				// If this is a local file, assume that the file name of the
				// passed
				// URI is correct.
			case 12: {
				// A separate name and size query runs only for non-file, non-ink URIs. It reads
				// columns by position, matching its own two-column projection.
				if (fileNameNeeded
						&& !getUri().getScheme().toLowerCase().equals("file")
						&& !TextUtils.equals(mime,
						"application/vnd.evernote.ink")) {
					String[] columns = {"_display_name",
							"_size"};
					Cursor c = null;
					try {
						if (DeviceHelper.isEvernoteUri(getUri())) {
							c = account == null
									? null
									: account.getProvider()
									.query(getUri(), columns, null, null, null);
						} else {
							c = context.getContentResolver()
									.query(getUri(), columns, null, null, null);
						}
						if (c != null) {
							if (c.moveToFirst() && c.getCount() > 0) {
								// A name found here clears fileNameNeeded, so the URI-string
								// fallback below is skipped.
								filename = c.getString(0);
								if (!TextUtils.isEmpty(filename)) {
									fileNameNeeded = false;
								}
								friendlySize = c.getString(1);
								length = Long.parseLong(friendlySize);

								final String fileSize = DeviceHelper
										.getFriendlySize(length);
								if (null != fileSize) {
									friendlySize = fileSize;
								}
							}
						}
					} catch (Exception e1) {
						LOG.error(
								"Attachment()::exception=" + e1.toString(), e1);
					} finally {
						if (c != null) {
							c.close();
						}
					}
				}

				if (fileNameNeeded) {
					// See if the path name had something in it
					filename = StringHelper.getLastPathSegment(getUri().toString());
					if (TextUtils.isEmpty(filename)) {
						filename = context.getResources().getString(R.string.file);
					} else {
						try {
							filename = URLDecoder.decode(filename, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							LOG.error(
									"Attachment()::implementation error -- passed invalid encoding",
									null);
						}
					}
				}

				final long size = length;
				if (size == -1) {
					length = FileUtils2.getUriSizeQuiet(context, getUri());
				}

				String strSize = friendlySize;
				if (TextUtils.isEmpty(strSize)) {
					friendlySize = DeviceHelper.getFriendlySize(length);
				}
			}
			break;
			// Image-like types chain by fall-through. 11, 8 and 9 each set their label only if no
			// name exists yet and then clear the flag, so later labels and the picture label do
			// not replace it. All of them continue into the bounds and size handling under 1 and
			// 4.
			case 11: {
				if (fileNameNeeded) {
					filename = context.getResources().getString(
							R.string.handwriting);
					fileNameNeeded = false;
				}
			}
			case 8:
				if (fileNameNeeded) {
					filename = context.getResources().getString(R.string.skitch);
					fileNameNeeded = false;
				}
			case 9: {
				if (fileNameNeeded) {
					filename = context.getResources().getString(R.string.post_it);
					fileNameNeeded = false;
				}
			}
			case 1:
			case 4:
				BitmapFactory.Options opts = null;
				// A wildcard MIME is narrowed with the type the decoder reports, and those decoded
				// options are reused for the dimensions to avoid a second read.
				if (MimeTypes.isWildcardMime(mime)) {
					try {
						opts = getBitmapOptions();
						mime = MimeTypes.narrowMime(mime, opts.outMimeType);
					} catch (Exception e) {
						LOG.error("exception while reading mime type", e);
					}
				}

				if (width == 0) {
					try {
						if (opts == null) {
							opts = getBitmapOptions();
						}
						if (opts != null) {
							width = opts.outWidth;
							height = opts.outHeight;
						}
					} catch (Exception e) {
						LOG.error("exception while reading width/height", e);
					}
				}

				if (fileNameNeeded) {
					filename = context.getResources()
							.getString(R.string.picture);
				}

				// The size and display-string steps are each guarded, so a failure is logged
				// without losing the name and bounds already set.
				try {
					final long size = length;
					if (size == -1) {
						length = FileUtils2.getUriSizeQuiet(context, getUri());
					}
				} catch (Exception e) {
					LOG.error("exception while open file: ", e);
				}

				try {
					String strSize = friendlySize;
					if (TextUtils.isEmpty(strSize)) {
						friendlySize = DeviceHelper.getFriendlySize(length);
					}
				} catch (Exception e) {
					LOG.error("exception while getFriendlySize: ", e);
				}
				break;
		}

		if (!TextUtils.isEmpty(mime)) {
			// An extension is added only when the name has none. The mapped extension is
			// preferred; with no mapping, the whole MIME string is appended after a dot.
			if (TextUtils.isEmpty(StringHelper.getFileExtension(filename))) {
				String ext = MimeTypes.getExtensionForMime(mime) == null ? mime
						: MimeTypes.getExtensionForMime(mime);
				filename = filename + "." + ext;
			}
		}


		LOG.debug("Attachment()::mFileName=" + filename + " mMetaInfo=" + friendlySize, null);
	}

	/**
	 * Reads image bounds for the type-detection and dimension steps, taking the same editing lock
	 * as the constructor for app-provider URIs.
	 */
	private BitmapFactory.Options getBitmapOptions() throws IOException {
		String noteGuid = this.noteGuid;
		if (DeviceHelper.isEvernoteUri(getUri()) && noteGuid != null) {
			try {
				EditingSessionManager.getInstance().lockEditing(noteGuid);
				return ThumbnailLoader.readBounds(context, getUri());
			} finally {
				EditingSessionManager.getInstance().unlockEditing(noteGuid);
			}

		} else {
			return ThumbnailLoader.readBounds(context, getUri());
		}
	}

	/**
	 * Loads a thumbnail with the default attachment width as both width and height.
	 *
	 * @return the thumbnail at the default attachment width.
	 */
	public Bitmap getThumbnail() {
		return getThumbnailOfSize(defaultThumbWidth, defaultThumbWidth);
	}

	// we only cache the most recent thumb
	public synchronized Bitmap getThumbnailOfSize(int thumbWidth, int thumbHeight) {
		// Only one bitmap is kept, keyed by the last requested size; a matching bitmap is returned
		// without reloading. The method is synchronized so concurrent callers do not load or
		// replace it at the same time.
		if (thumbnail != null && this.thumbWidth == thumbWidth && this.thumbHeight == thumbHeight) {
			return thumbnail;
		}

		try {
			// The size is recorded before loading, so the cache key follows this request even if
			// loading fails.
			this.thumbWidth = thumbWidth;
			this.thumbHeight = thumbHeight;

			// Video frames use sample size 2 when either side exceeds 500 px (a 1080 x 540
			// request, for example) and sample size 1 otherwise.
			int sampleSize = (thumbWidth > 500 || thumbHeight > 500) ? 2 : 1;
			String noteGuid;
			// Image-like types load a scaled bitmap using the stored dimensions; files, archives
			// and audio get stock icons; video decodes a frame only when hasPreview is set. Both
			// loaders fall back to stock icons when they return null.
			switch (attachmentType) {
				case 1:
				case 4:
				case 8:
				case 9:
				case 11:
					noteGuid = this.noteGuid;
					if (DeviceHelper.isEvernoteUri(getUri()) && noteGuid != null) {
						try {
							EditingSessionManager.getInstance().lockEditing(noteGuid);
							thumbnail = ThumbnailLoader.getInstance().getThumbBitmap(
									context, getUri(), thumbWidth, thumbHeight,
									width, height, 0);

						} finally {
							EditingSessionManager.getInstance().unlockEditing(noteGuid);
						}

					} else {
						thumbnail = ThumbnailLoader.getInstance().getThumbBitmap(context,
								getUri(), thumbWidth, thumbHeight, width, height, 0);
					}

					if (thumbnail == null) {
						LOG.info("getBitmap()::Bitmap was null", null);
						thumbnail = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_thumb_picture);
					}
					break;
				case 7:
				case 10:
					thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_attachment_file);
					break;
				case 12:
					thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_attachment_zip);
					break;
				case 2:
				case 6:
					thumbnail = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_attachment_audio);
					break;
				case 3:
				case 5:
					noteGuid = this.noteGuid;
					if (hasPreview) {
						if (DeviceHelper.isEvernoteUri(getUri()) && noteGuid != null) {
							try {
								EditingSessionManager.getInstance().lockEditing(noteGuid);
								thumbnail = ThumbnailLoader.getInstance()
										.getOptimisedUriThumbBitmap(account, context, getUri(), sampleSize,
												thumbWidth, thumbHeight);
							} finally {
								EditingSessionManager.getInstance().unlockEditing(noteGuid);
							}

						} else {
							thumbnail = ThumbnailLoader.getInstance()
									.getOptimisedUriThumbBitmap(account, context, getUri(), sampleSize,
											thumbWidth, thumbHeight);
						}
					}
					if (thumbnail == null) {
						LOG.info("getBitmap()::Bitmap was null", null);
						thumbnail = BitmapFactory.decodeResource(context.getResources(),
								R.drawable.ic_attachment_video);
					}
					break;
				default:
					break;
			}
		} catch (Exception e) {
			LOG.error("getThumbBitmap()::ex" + e.toString(), e);
		} catch (OutOfMemoryError e) {
			LOG.error("getThumbBitmap()::er" + e.toString(), e);
		}

		return thumbnail;
	}

	public Bitmap getCachedThumbnail() {
		// The cached bitmap is returned only if it was last requested at full screen width, as
		// getThumbnailForScreen does when it scales; otherwise the method returns null without
		// loading anything.
		final int defaultWidth = (int) DeviceHelper.getScreenWidth();
		if (thumbnail != null && thumbWidth == defaultWidth) {
			return thumbnail;
		}
		return null;
	}

	public Bitmap getThumbnailForScreen(boolean enlarge) {
		final int defaultWidth = (int) DeviceHelper.getScreenWidth();
		int resizeWidth = width;
		int resizeHeight = height;
		// The image is scaled to screen width, keeping its aspect ratio, when it is wider than the
		// screen, or narrower with enlarge set. For example, 2000 x 1000 on a 1080-wide screen
		// gives 1000 / (2000 / 1080) = 540, so 1080 x 540. A width of 0 keeps the stored size.
		if (width > 0 && (width > defaultWidth || (enlarge && defaultWidth > width))) {
			resizeWidth = defaultWidth;
			resizeHeight = (int) ((float) height / ((float) width / defaultWidth));
		}

		return getThumbnailOfSize(resizeWidth, resizeHeight);
	}



	/**
	 * @return true if this attachment references a local URI that belongs to
	 *         another app
	 */
	public boolean isExternalUri() {
		final Uri uri = getUri();

		// A content URI counts as external unless its text starts with the app cache directory's
		// file URI or it is a magic image URI.
		final boolean isContentExternalUri = DeviceHelper.isContentUri(uri);
		if (isContentExternalUri) {
			// check if not in own cache
			boolean isInCache = false;
			if (uri != null) {
				final String uriString = uri.toString();
				isInCache = (uriString != null)
						&& uriString.startsWith(Uri.fromFile(Evernote.getAppContext().getCacheDir()).toString());
			}

			if ((!isInCache && !MagicImageFileHelper.isMagicUri(context, uri))) {
				return true;
			}
		}

		// Evernote URIs and media store URIs count as external as well
		return DeviceHelper.isEvernoteUri(uri) || (uri != null && "media".equals(uri.getAuthority()));
	}

	/**
	 * This is the same type set that loadMetadata treats as images, so width and height are read
	 * only for these types.
	 */
	public boolean hasImageDimensions() {
		return (attachmentType == 11 ||
				attachmentType == 4 ||
				attachmentType == 1 ||
				attachmentType == 8 ||
				attachmentType == 9);
	}

	public void setRecordMarks(List<RecordMark> recordMarks) {
		this.recordMarks = recordMarks;
	}

	public List<RecordMark> getRecordMarks() {
		return recordMarks;
	}

	/**
	 * Fields are read in the same order writeToParcel writes them, after the parent's data. The
	 * context is reset to the application context; the thumbnail and record marks are not
	 * restored.
	 */
	protected Attachment(Parcel in) {
		super(in);
		context = Evernote.getAppContext();

        // A flag of 1 means a display size string follows.
        if (in.readInt() == 1) {
            friendlySize = in.readString();
        }

        attachmentType = in.readInt();

		hasPreview = (in.readInt() > 0);
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		// A presence flag comes first because friendlySize may be null.
		if (friendlySize != null) {
			dest.writeInt(1);
			dest.writeString(friendlySize);
		} else {
			dest.writeInt(0);
		}

		dest.writeInt(attachmentType);
		dest.writeInt(hasPreview ? 1 : 0);
	}

	/**
	 * Used for the content resolver and resources in every metadata and thumbnail step.
	 */
	private Context context;
	public int attachmentType;
	private boolean hasPreview = false;
	/**
	 * These are the cache key for thumbnail; they always hold the last requested size, whether or
	 * not loading succeeded.
	 */
	private int thumbWidth, thumbHeight;
    /**
     * The display string holds a formatted size or a raw number, or, for audio and video, a
     * duration label such as "45 Secs".
     */
    public String friendlySize;
	private Bitmap thumbnail;
	private List<RecordMark> recordMarks;

	/**
	 * Builds the editor's JSON description with Gson; resGuid fills id, name and hash alike.
	 */
	public JsonObject toResourceMap(String resGuid, boolean saraad, boolean join, boolean isNativeExport) {
		JsonObject resData = new JsonObject();
		boolean isInkMime = TextUtils.equals(mime, "application/vnd.evernote.ink");

		Uri uri;
		// Ink with an account points at a rendered PNG built by EInkGlHelper from the user id,
		// saraad and this guid, instead of the stored URI.
		if ((isInkMime) && account != null) {
			uri = EInkGlHelper.inkPngUri(account.getUserId(), saraad, guid);
		} else {
			uri = getUri();
		}

		// tiff is reported as text/plain
		boolean isTiff = "image/tiff".equalsIgnoreCase(mime);
		resData.addProperty("id", resGuid);
		resData.addProperty("name", resGuid);
		resData.addProperty("hash", resGuid);
		resData.addProperty("mime", isTiff ? "text/plain" : mime);

		resData.addProperty("url", uri.toString());
		resData.addProperty("attachment_type", isTiff ? 7 : attachmentType);

		// Each mark becomes an object with text and time; a mark that fails is printed and
		// skipped.
		if (recordMarks != null && recordMarks.size() > 0) {
			JsonArray array = new JsonArray();
			for (RecordMark mark : recordMarks) {
				try {
					JsonObject obj = new JsonObject();
					obj.addProperty("text", mark.getText());
					obj.addProperty("time", mark.getTime());
					array.add(obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			resData.add("mark", array);
		}


		// Images and ink carry width, height and the raw byte length; every other type gets icon
		// and action URLs instead.
		if ((MimeTypes.isImageMime(mime) && !isTiff) || isInkMime) {
			resData.addProperty("width", width);
			resData.addProperty("height", height);
			resData.addProperty("filename", filename);

			resData.addProperty("filesize", length);
		} else {
			resData.addProperty("thumbnailURL", AttachmentIcons.getAttachmentIconUri(mime));
			resData.addProperty("contextURL",
					"content://com.obnevio.voicenote.yinxiangprovider/overflowicon");
			resData.addProperty("defaultActionURL", AttachmentIcons.getOpenIconUri(mime, join));
			resData.addProperty("filename", filename);
			// Native export sends the raw byte length; other callers get the display string.
			if (isNativeExport) {
				resData.addProperty("filesize", length);
			} else {
				resData.addProperty("filesize", friendlySize);
			}
		}
		return resData;
	}

	/**
	 * Mirrors toResourceMap key for key, but builds through JsonBuilder and converts marks with
	 * org.json; keep the two in step when changing either.
	 */
	public JsonBuilder toJsonData(String resGuid, boolean saraad, boolean join, boolean isNativeExport) {
		JsonBuilder resData = JsonBuilder.create();
		boolean isInkMime = TextUtils.equals(mime, "application/vnd.evernote.ink");

		Uri uri;
		if ((isInkMime) && account != null) {
			uri = EInkGlHelper.inkPngUri(account.getUserId(), saraad, guid);
		} else {
			uri = getUri();
		}

		// tiff is reported as text/plain
		boolean isTiff = "image/tiff".equalsIgnoreCase(mime);
		resData.put("id", resGuid);
		resData.put("name", resGuid);
		resData.put("hash", resGuid);
		resData.put("mime", isTiff ? "text/plain" : mime);

		resData.put("url", uri);
		resData.put("attachment_type", isTiff ? 7 : attachmentType);

		if (recordMarks != null && recordMarks.size() > 0) {
			resData.put("mark", recordMarks);
			JSONArray array = new JSONArray();
			for (RecordMark mark : recordMarks) {
				try {
					JSONObject obj = new JSONObject();
					obj.put("text", mark.getText());
					obj.put("time", mark.getTime());
					array.put(obj);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			resData.put("mark", array);
		}


		if ((MimeTypes.isImageMime(mime) && !isTiff) || isInkMime) {
			resData.put("width", width);
			resData.put("height", height);
			resData.put("filename", filename);

			resData.put("filesize", length);
		} else {
			resData.put("thumbnailURL", AttachmentIcons.getAttachmentIconUri(mime));
			resData.put("contextURL",
					"content://com.obnevio.voicenote.yinxiangprovider/overflowicon");
			resData.put("defaultActionURL", AttachmentIcons.getOpenIconUri(mime, join));
			resData.put("filename", filename);
			if (isNativeExport) {
				resData.put("filesize", length);
			} else {
				resData.put("filesize", friendlySize);
			}
		}
		return resData;
	}


	/**
	 * Delegates to the protected Parcel constructor, so unparcelled attachments skip all metadata
	 * loading.
	 */
	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		@Override
		public Object createFromParcel(Parcel in) {
			return new Attachment(in);
		}

		@Override
		public Object[] newArray(int size) {
			return new Attachment[size];
		}
	};

	/**
	 * Projections for the metadata query. Columns are looked up by name, so each set only needs to
	 * include the names read for its URI kind.
	 */
	private static final class ColumnSets {

		/**
		 * Used for app-provider URIs, whose name, size and MIME columns are filename, length and
		 * mime.
		 */
		protected static final String[] INK_COLUMNS = {
				"filename",
				"filename",
				"length",
				"mime",
				"filename",
				"width",
				"height"
		};

		/**
		 * Includes width and height, which are read only for types where hasImageDimensions is
		 * true.
		 */
		@SuppressLint("InlinedApi")
		protected static final String[] IMAGE_COLUMNS = {
				"title",
				"_display_name",
				"_size",
				"mime_type",
				"_data",
				"width",
				"height"
		};

		/**
		 * Has no dimension columns, since hasImageDimensions is false for the audio types.
		 */
		protected static final String[] AUDIO_COLUMNS = {
				"title",
				"_display_name",
				"_size",
				"mime_type",
				"_data"
		};

		/**
		 * Has no dimension columns, since hasImageDimensions is false for the video types.
		 */
		protected static final String[] VIDEO_COLUMNS = {
				"title",
				"_display_name",
				"_size",
				"mime_type",
				"_data"
		};
	}
}
