/*
 * Maps an attachment's MIME type to content-provider icon URIs and builds the caption lines shown
 * for an attachment. The two static URI methods need no instance. getAttachmentDescription uses
 * the stored context for localized labels, and it uses a pattern compiled once per instance to
 * shorten audio and video names.
 */
package com.evernote.render;

import android.content.Context;

import app.text.TextHelpers;
import com.evernote.enml.AttachmentInfoProvider;
import com.evernote.util.MimeTypes;
import com.obnevio.voicenote.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AttachmentIcons implements AttachmentInfoProvider {
	/**
	 * Needs one or more non-dash characters, then a dash, and captures everything after that first
	 * dash; for example "rec-meeting-1.m4a" yields "meeting-1.m4a".
	 */
	private static String nameRegex;
	private Context context;
	private Pattern namePattern;

	static {
		TextHelpers.newCheckedInstance(AttachmentIcons.class.getSimpleName(), "tag", AttachmentIcons.class.getSimpleName(), null);
		nameRegex = "[^-]+-(.+)";
	}

	public AttachmentIcons(Context context) {
		this.namePattern = null;
		this.context = context;
		this.namePattern = Pattern.compile(nameRegex);
	}

	/**
	 * The checks are case-insensitive prefix tests and the first match wins, so "Audio/AMR" gets
	 * the audio icon. A null or empty type, or one that matches no branch, falls through to the
	 * generic attachment icon.
	 */
	public static String getAttachmentIconUri(String mime) {
		if (mime != null && (mime.length() > 0)) {
			if (mime.toLowerCase().startsWith("audio")) {
				return "content://com.obnevio.voicenote.yinxiangprovider/audioicon";
			} else if (mime.toLowerCase().startsWith("video")) {
				return "content://com.obnevio.voicenote.yinxiangprovider/videoicon";
			} else if (mime.toLowerCase().startsWith("en-todo/checked")) {
				return "content://com.obnevio.voicenote.yinxiangprovider/checkboxicon_checked";
			} else if (mime.toLowerCase().startsWith("en-todo/unchecked")) {
				return "content://com.obnevio.voicenote.yinxiangprovider/checkboxicon_unchecked";
			} else if (MimeTypes.isArchiveMime(mime)) {
				return "content://com.obnevio.voicenote.yinxiangprovider/archiveicon";
			}
		}
		return "content://com.obnevio.voicenote.yinxiangprovider/attachmenticon";
	}

	/**
	 * Audio and video always get the play icon, whatever canEdit says. The edit icon needs both
	 * the caller's permission and MimeTypes accepting the type. A null or empty type, or any other
	 * type, gets the open icon.
	 */
	public static String getOpenIconUri(String mime, boolean canEdit) {
		if (mime != null && (mime.length() > 0)) {
			if (mime.toLowerCase().startsWith("audio")) {
				return "content://com.obnevio.voicenote.yinxiangprovider/playicon";
			} else if (mime.toLowerCase().startsWith("video")) {
				return "content://com.obnevio.voicenote.yinxiangprovider/playicon";
			} else if (canEdit && MimeTypes.canEditUri(null, mime)) {
				return "content://com.obnevio.voicenote.yinxiangprovider/editicon";
			}
		}
		return "content://com.obnevio.voicenote.yinxiangprovider/openicon";
	}

	/**
	 * When the type is null or empty, returns a single element holding the name. Otherwise it
	 * returns the name plus a localized type label. A non-null displayName wins over name, even if
	 * it is empty.
	 */
	public String[] getAttachmentDescription(String mime, String name, String displayName) {
		String theName = (displayName != null) ? displayName : name;
		if (mime == null || mime.length() <= 0) {
			return new String[]{theName};
		} else if (mime.toLowerCase().startsWith("audio") || mime.toLowerCase().startsWith("video")) {
			// Media names carry a prefix up to the first dash; show only the part after it.
			Matcher matcher = namePattern.matcher(theName);
			// A name with no dash after a leading run of non-dash characters, such as "-clip" or
			// "clip", is shown whole.
			String description = matcher.find() ? matcher.group(1) : theName;
			String[] objArr;
			if (mime.toLowerCase().startsWith("audio")) {
				objArr = new String[]{description, context.getResources().getString(R.string.audio_clip)};
				return objArr;
			}
			objArr = new String[]{description, context.getResources().getString(R.string.video_clip)};
			return objArr;
		} else {
			return new String[]{theName, context.getResources().getString(R.string.attachment_desc)};
		}
	}
}
