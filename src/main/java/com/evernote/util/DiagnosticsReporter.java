/*
 * Builds plain-text diagnostic reports for support, packs them with log files into a zip archive,
 * and attaches that archive to a support ticket. It also offers small helpers for logging and for
 * describing intents, editor info and arbitrary objects. buildReport calls buildReportText, which
 * writes an account section per account through appendAccountInfo, a device section through
 * appendDeviceInfo, and a breadcrumb dump. The file list then comes from collectLogFiles, through
 * zipAllAccountLogs or createEnmlLogZip depending on the guid, and zipFiles writes the text and
 * the files into one archive. The static extraMetadata map is filled by addMetadata and read back
 * when the device section is written.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.StringBuilderPrinter;
import android.view.inputmethod.EditorInfo;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.Prefs;
import com.evernote.android.log.LogComponent;
import com.evernote.android.room.notebook.ItemType;
import com.evernote.breadcrumbs.BreadcrumbLog;
import com.evernote.breadcrumbs.BreadcrumbStore;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.client.AbstractAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.StorageMigrationJob;
import com.evernote.provider.EvernoteDatabaseHelper;
import com.evernote.provider.SdCardManager;
import com.evernote.publicinterface.NoteProviderUris;
import com.evernote.android.component.ComponentResolver;
import com.evernote.logging.tagged.TaggedLogger;
import com.evernote.di.factory.Editor;
import com.evernote.render.ThriftDataBody;
import com.evernote.messages2.SupportTicket;
import com.evernote.ui.helper.DeviceHelper;
import com.obnevio.voicenote.R;
import app.text.TextHelpers;

import dalvik.system.DexClassLoader;

import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DiagnosticsReporter {
    /**
     * Read once when the class initializes, so later changes to the feature flag are not seen by
     * logDebug or printStackIfDebug.
     */
    public static final boolean DEBUG_ENABLED = AppLocator.features().isDebugEnabled();

    /**
     * Used only in buildReport to pad the report text with blank lines; every report line itself
     * ends in "\n" regardless of platform.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    private static final TaggedLogger LOGGER = TaggedLogger.forClass(DiagnosticsReporter.class);

    // Additional info will be added to the errors reported. Add strings only.
    private static HashMap<String, String> extraMetadata = new HashMap<>();

    /**
     * Writes one account's section. Each database-related step has its own try block, so a failure
     * becomes a line in the report instead of aborting the whole report. needsEmail decides
     * whether email and username are included. The row counts and the sync error list are only
     * gathered when the account's helper is an EvernoteDatabaseHelper and its database opened. The
     * section always ends with a separator line.
     */
    private static void appendAccountInfo(AbstractAccount account, StringBuilder report, Context context, boolean needsEmail) {
        report.append("Account Info\n");
        report.append("----------------------------------------\n");
        String userId = Long.toString(account.getUserId());
        report.append("UserId").append(": ").append(userId).append("\n");

        if (needsEmail) {
            String email = account.getSessionInfo().getEmail();
            report.append("Email").append(": ").append(email).append("\n");

            String username = account.getSessionInfo().getUsername();
            TextHelpers.appendFourStrings(report, "Username", ": ", username, "\n");
        }

        String isBusinessContext = Boolean.toString(account.isLocalOnly());
        report.append("Business Context").append(": ").append(isBusinessContext).append("\n");

        boolean isBusinessOnly = account.getSessionInfo().isBusinessOnly();
        TextHelpers.appendFourStrings(report, "Business Only Account", ": ", Boolean.toString(isBusinessOnly), "\n");

        boolean isLegacyBusiness = account.getSessionInfo().isLegacyBusiness();
        report.append("Legacy Business Account").append(": ").append(Boolean.toString(isLegacyBusiness)).append("\n");

        TextHelpers.appendFourStrings(report, "Service", ": ", account.getSessionInfo().getServiceHost(), "\n");


        // Gates every provider query below; it only turns true once the database actually opened.
        boolean dbExists = false;
        // stays false when the account's helper is not an EvernoteDatabaseHelper; the DB details are skipped then
        boolean hasDatabaseHelper = true;
        SQLiteDatabase db = null;
        try {
            SQLiteOpenHelper soh = account.getDatabase();
            if (soh instanceof EvernoteDatabaseHelper) {
                EvernoteDatabaseHelper edh = (EvernoteDatabaseHelper) soh;
                // If opening throws, db stays null and the exception text is written instead.
                // dbExists then becomes false, so the count queries are skipped, but the stored
                // path is still reported.
                db = edh.openWritableDatabase(false);
                String dbPath = db.getPath();
                report.append("Path from DB instance").append(": ").append(dbPath).append("\n");
                String version = Integer.toString(db.getVersion());
                report.append("Version").append(": ").append(version).append("\n");
                String readOnly = Boolean.toString(db.isReadOnly());
                report.append("Read only").append(": ").append(readOnly).append("\n");
            } else {
                hasDatabaseHelper = false;
            }
        } catch (Exception e) {
            report.append("Failed to get writable DB").append(": ").append(e.toString()).append("\n");
        }

        Cursor cursor = null;
        if (hasDatabaseHelper) {
            // Example: a matching helper whose open threw leaves hasDatabaseHelper true and db
            // null, so dbExists is false and only the path and file details appear.
            dbExists = (db != null);

            try {
                String dbFilePath = account.getSessionInfo().getDatabasePath();
                report.append("DB pref Path").append(": ").append(dbFilePath).append("\n");
                // A null or empty stored path skips the file checks, leaving only the "DB pref
                // Path" line.
                if (!TextUtils.isEmpty(dbFilePath)) {
                    File dbFile = new File(dbFilePath);
                    report.append("DB file on sdcard exists").append(": ").append(Boolean.toString(dbFile.exists())).append("\n");

                    if (dbFile.exists()) {
                        report.append("DB size in bytes").append(": ").append(Long.toString(dbFile.length())).append("\n");
                        report.append("lastModified").append(": ").append((new Date(dbFile.lastModified())).toString()).append("\n");
                    }
                }
            } catch (Exception e) {
                report.append("Error getting db values").append(": ").append(e.toString()).append("\n");
                TextHelpers.logAppendedThrowable(e, TextHelpers.newBuilderWith("error while fetching db: "), LOGGER, e);
            }

            // Gather counts from database
            if (dbExists) {
                try {
                    // The count is the cursor's row count over a single guid column; a null cursor
                    // is reported as 0, and an exception puts its text where the number would be.
                    cursor = account.getNotebookProvider().query(
                            Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "allnotes"),
                            new String[]{"guid"}, null, null, null);
                    final String count = Integer.toString(cursor != null ? cursor.getCount() : 0);
                    report.append("Notes count").append(": ").append(count).append("\n");
                } catch (Exception e) {
                    report.append("Notes count").append(": ").append(e.toString()).append("\n");
                    LOGGER.error("getDBStatus()::Note count=", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // Reset before each query so that, if the next query throws, the finally block
                // does not close the previous, already closed cursor a second time.
                cursor = null;
                try {
                    cursor = account.getNotebookProvider().query(NoteProviderUris.Resources.resources,
                            new String[]{"guid"}, null, null, null);
                    final String count = Integer.toString(cursor != null ? cursor.getCount() : 0);
                    report.append("Resource count").append(": ").append(count).append("\n");
                } catch (Exception e) {
                    report.append("Resource count").append(": ").append(e.toString()).append("\n");
                    LOGGER.error("getDBStatus()::Resource count", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                cursor = null;
                try {
                    cursor = account.getNotebookProvider().query(
                            Uri.withAppendedPath(NoteProviderUris.contentAuthorityUri, "alllinkednotes"),
                            new String[]{"guid"}, null, null, null);
                    final String count = Integer.toString(cursor != null ? cursor.getCount() : 0);
                    report.append("Linked Notes count").append(": ").append(count).append("\n");
                } catch (Exception e) {
                    report.append("Linked Notes count").append(": ").append(e.toString()).append("\n");
                    LOGGER.error("getDBStatus()::Linked Notes count=", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                cursor = null;
                try {
                    cursor = account.getNotebookProvider().query(NoteProviderUris.LinkedResources.CONTENT_URI,
                            new String[]{"guid"}, null, null, null);
                    final String count = Integer.toString(cursor != null ? cursor.getCount() : 0);
                    report.append("Linked Resource count").append(": ").append(count).append("\n");
                } catch (Exception e) {
                    report.append("Linked Resource count").append(": ").append(e.toString()).append("\n");
                    LOGGER.error("getDBStatus()::Linked Resource", e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }


        // "NOT SET" appears when the preference has never been stored.
        String value = Prefs.getAppPrefs(context).getString("sync_interval", "NOT SET");
        report.append("Sync Interval").append(": ").append(value).append("\n");

        // Accessibility
        String value1 = "" + AccessibilityHelper.getEnabledServiceCount(context);
        // The value is the count returned by AccessibilityHelper, converted to text by string
        // concatenation.
        report.append("Accessibility").append(": ").append(value1).append("\n");

        // Search index
        if (!SearchHelper.isOfflineSearchEnabled()) {
            // No index counts are gathered when offline search is off.
            report.append("Offline Search is deactivated").append(" \n");

        } else {
            report.append("Offline Search is activated").append(" \n");

            // Only a ready index produces a line; nothing is written when it is not ready.
            boolean isReady = account.getSessionInfo().isSearchIndexReady();
            if (isReady) {
                report.append("Offline Search Index is ready").append(" \n");
            }

            if (dbExists) {
                cursor = null;
                try {
                    // Counts index rows whose content_id is "enml". Exceptions are swallowed, so
                    // on failure the line is simply missing.
                    cursor = account.getNotebookProvider().query(
                            NoteProviderUris.SearchIndex.CONTENT_URI, new String[]{
                            "note_guid"}, "content_id =? ",
                            new String[]{"enml"}, null);
                    if (cursor != null) {
                        report.append("ENML COUNT=").append(cursor.getCount()).append("\n");
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                cursor = null;
                try {
                    // Counts the index rows that are neither "enml" nor "meta", reported as the
                    // resource count.
                    cursor = account.getNotebookProvider().query(
                            NoteProviderUris.SearchIndex.CONTENT_URI, new String[]{
                            "note_guid"},
                            "content_id <> 'enml' AND content_id <> 'meta'",
                            null, null);
                    if (cursor != null) {
                        report.append("RES COUNT=").append(cursor.getCount()).append("\n");
                    }
                } catch (Exception e) {
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        }

        if (dbExists) {
            cursor = null;
            try {
                // Lists every stored sync error, one block per row through appendErrorRow, using
                // the ERROR_COLUMNS projection.
                cursor = account.getNotebookProvider().query(NoteProviderUris.SyncErrors.CONTENT_URI,
                        ERROR_COLUMNS, null, null, null);

                // moveToFirst returns false for an empty result, so no error blocks are written
                // then.
                if (cursor != null && cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        appendErrorRow(report, cursor);

                        cursor.moveToNext();
                    }
                }

            } catch (Exception e) {
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        report.append("-------------------------\n");
    }

    /**
     * Writes the device, build, storage and environment section, ending with any extra metadata.
     * Lookups that may fail are wrapped so that a failure drops its lines rather than the report.
     */
    @WorkerThread
    private static void appendDeviceInfo(StringBuilder report, Context context) {
        report.append("Device and Install Info").append("\n");
        report.append("----------------------------------------\n");


        String carrierInfo = null;
        try {
            // If the service lookup or either call throws, carrierInfo stays null and the later
            // "Network operator" line receives null.
            TelephonyManager telMan = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            carrierInfo = telMan.getNetworkOperator() + " / " + telMan.getNetworkOperatorName();

        } catch (Exception e) {
        }

        ReleaseProperties releaseProps = ReleaseProperties.getInstance(context);

        // Build fields are static platform values, so these lines never depend on the context.
        TextHelpers.appendFourStrings(report, "Brand", ": ", Build.BRAND, "\n");
        TextHelpers.appendFourStrings(report, "Model", ": ", Build.MODEL, "\n");
        TextHelpers.appendFourStrings(report, "Product", ": ", Build.PRODUCT, "\n");
        final String display = Build.DISPLAY;
        report.append("Display").append(": ").append(display).append("\n");
        report.append("Display Width").append(": ").append(Integer.toString(DeviceHelper.getScreenWidth())).append("\n");
        report.append("Display Height").append(": ").append(Integer.toString(DeviceHelper.getScreenHeight())).append("\n");
        TextHelpers.appendFourStrings(report, "Display Density", ": ", Float.toString(DeviceHelper.getScreenDensity()), "\n");
        TextHelpers.appendFourStrings(report, "Android version", ": ", Build.VERSION.RELEASE, "\n");
        report.append("Preloaded").append(": ").append(Boolean.toString(ErrorReporter.isPreloaded(context))).append("\n");
        String isTablet = Boolean.toString(TabletDetector.isTablet2());
        // The label and value are split across helper calls. The first call ends with the next
        // label's text, so the following call only adds its separator, the value and the newline.
        report.append("IsTablet");
        TextHelpers.appendFourStrings(report, ": ", isTablet, "\n", "Evernote version");
        TextHelpers.appendThreeStrings(report, ": ", "1.0.17(1667)", "\n");

        String evernoteRevision = releaseProps.getInfoValue(ReleaseProperties.InfoKey.REVISION);
        report.append("Evernote revision").append(": ").append(evernoteRevision).append("\n");

        String evernoteBuildType = releaseProps.getInfoValue(ReleaseProperties.InfoKey.BUILD_TYPE);
        report.append("Evernote type").append(": ").append(evernoteBuildType).append("\n");

        String webViewVersion = ErrorReporter.getWebViewVersion(context);
        report.append("WebView version").append(": ").append(webViewVersion).append("\n");

        String editorVersionUno = Editor.CE_UNO.getVersion();
        report.append("Editor version Uno").append(": ").append(editorVersionUno).append("\n");

        String editorVersionClassic = Editor.CE_CLASSIC.getVersion();
        report.append("Editor version Classic").append(": ").append(editorVersionClassic).append("\n");

        TextHelpers.appendFourStrings(report, "Network operator", ": ", carrierInfo, "\n");

        // One try covers locale through resources folder. A failure stops the remaining lines of
        // this group silently, and the lines already appended stay.
        try {
            String localeString = Locale.getDefault().toString();
            report.append("Locale").append(": ").append(localeString).append("\n");

            String isRTL = Boolean.toString(ErrorReporter.isRtl());
            report.append("isRTL").append(": ").append(isRTL).append("\n");

            String packageName = context.getPackageName();
            report.append("Package").append(": ").append(packageName).append("\n");

            String arch = System.getProperty("os.arch");
            report.append("Arch").append(": ").append(arch).append("\n");

            arch = Arrays.toString(Build.SUPPORTED_ABIS);
            report.append("Arch supported").append(": ").append(arch).append("\n");

            int orientation = context.getResources().getConfiguration().orientation;
            // Any value other than portrait, including undefined, is reported as "Landscape".
            String orientationStr = orientation == Configuration.ORIENTATION_PORTRAIT ? "Portrait" : "Landscape";
            report.append("Orientation").append(": ").append(orientationStr).append("\n");

            String resourcesFolder = context.getResources().getString(R.string.resources_folder);
            report.append("Resources-Folder").append(": ").append(resourcesFolder).append("\n");

        } catch (Exception e) {
        }


        try {
            // An exception here is logged and also written into the report as "Error: " followed
            // by the exception text.
            String dataPath = AppLocator.file().getDataPath();
            report.append("Data path").append(": ").append(dataPath).append("\n");
        } catch (Exception e) {
            LOGGER.error("Couldn't get data path", e);
            TextHelpers.appendFourStrings(report, "Data path", ": ", "Error: " + e, "\n");
        }

        // Each storage line reads as available / total, both formatted by SystemUtils.formatBytes.
        final String internalStorage = SystemUtils.formatBytes(SystemUtils.getInternalAvailableBytes())
                + " / " + SystemUtils.formatBytes(SystemUtils.getInternalTotalBytes());
        report.append("Internal storage").append(": ").append(internalStorage).append("\n");

        final String externalStorage = SystemUtils.formatBytes(SystemUtils.getExternalAvailableBytes())
                + " / " + SystemUtils.formatBytes(SystemUtils.getExternalTotalBytes());
        report.append("External storage").append(": ").append(externalStorage).append("\n");

        String sdCardStatus = SdCardManager.getSdCardStatus(context);
        report.append("SDCardStatus").append(": ").append(sdCardStatus).append("\n");


        TextHelpers.appendFourStrings(report, "Rooted", ": ", String.valueOf(StorageMigrationJob.isDeviceRooted()), "\n");


        // Detection first loads a class from a jar at a fixed system path through a
        // DexClassLoader, using the app-private "dex" directory, and calls its static version
        // getter by reflection. A non-null result means enabled, and any Throwable leaves the flag
        // false.
        boolean isXposedEnabled = false;
        try {
            File mainXpos = new File("/system/framework/XposedBridge.jar");
            if (mainXpos.exists()) {
                boolean getXposedVersionExists;
                File optimizedDirectory = Evernote.getAppContext().getDir("dex", 0);
                DexClassLoader xposedClassLoader = new DexClassLoader(mainXpos.getPath(), optimizedDirectory.getPath(), null, ClassLoader.getSystemClassLoader());
                Class<?> xposedBridge = xposedClassLoader.loadClass("de.robv.android.xposed.XposedBridge");
                Method xposedVersionGetter = xposedBridge.getDeclaredMethod("getXposedVersion");

                if (!xposedVersionGetter.isAccessible()) {
                    xposedVersionGetter.setAccessible(true);
                }

                Object xposedVersion = xposedVersionGetter.invoke(null);
                getXposedVersionExists = (xposedVersion != null);
                isXposedEnabled = getXposedVersionExists;
            }
        } catch (Throwable ignored) {
        }

        // Fallback check: searches the current thread's stack trace text for the framework's entry
        // method name.
        if (!isXposedEnabled) {
            try {
                isXposedEnabled = Arrays.toString(Thread.currentThread().getStackTrace()).contains("XposedBridge.main");
            } catch (Throwable ignored) {
            }
        }

        report.append("Xposed").append(": ").append(String.valueOf(isXposedEnabled)).append("\n");

        // append extra metadata which is set by addMetadata(key, value)
        try {
            // Iterates the shared static map without locking. If addMetadata runs at the same
            // time, the exception is caught and logged, and the pairs written so far stay in the
            // report.
            for (Map.Entry<String, String> entry : extraMetadata.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();

                report.append(key).append(": ").append(value).append("\n");
            }
        } catch (ConcurrentModificationException ignored) {
            LOGGER.warn("Additional metadata map modified while writing", ignored);
        }
        report.append("-------------------------\n");
    }

    /**
     * Logs the message as an error and appends it on a new line. A null message does nothing. A
     * null builder is replaced by a local one that is then dropped, so the message is only logged.
     */
    private static void logAndAppend(String logMessage, StringBuilder appendTo) {
        if (logMessage != null) {
            LOGGER.error(logMessage, null);
            if (appendTo == null) {
                appendTo = new StringBuilder();
            }
            appendTo.append("\n").append(logMessage);
        }
    }

    /**
     * appendErrorRow reads these columns by position (guid 0, linked notebook 1, type 2, date 3,
     * count 4, error 5), so this order must not change without updating it.
     */
    private static final String[] ERROR_COLUMNS = {
            "guid",
            "linked_notebook_guid",
            "type",
            "date",
            "count",
            "error"
    };

    /**
     * Writes one sync-error block from the cursor's current row, without moving the cursor. The
     * date column holds epoch milliseconds. A type value that ItemType cannot map prints
     * "Unknown", and the linked notebook line only appears when that column is non-null.
     */
    private static void appendErrorRow(StringBuilder report, Cursor cursor) {
        report.append("Exception").append(": ").append(cursor.getString(5)).append("\n");
        report.append("Date").append(": ").append((new Date(cursor.getLong(3))).toString()).append("\n");

        ItemType type = ItemType.Companion.fromValue(cursor.getInt(2));
        final String typeStr = type == null ? "Unknown" : type.toString();
        TextHelpers.appendFourStrings(report, "Type", ": ", typeStr, "\n");

        report.append("Guid").append(": ").append(cursor.getString(0)).append("\n");

        String linkedNbGuid = cursor.getString(1);
        if (linkedNbGuid != null) {
            TextHelpers.appendFourStrings(report, "Linked Notebook Guid", ": ", linkedNbGuid, "\n");
        }

        report.append("Count").append(": ").append(Integer.toString(cursor.getInt(4))).append("\n");
    }

    /**
     * Assembles a support ticket. The report text always includes full account details with email,
     * and two line separators are added after it. The zip attached depends on the guid, and
     * carrier and OS fields come straight from the platform.
     */
    public static SupportTicket buildReport(AbstractAccount account, Context context, String guid, boolean needsSync) {
        // build long string
        String text = buildReportText(context, true) + LINE_SEPARATOR + LINE_SEPARATOR;
        SupportTicket ticket = new SupportTicket();
        ErrorReporter.getVersionName();
        ticket.setApplicationVersion("1.0.17(1667)");

        File logFile;
        // A null or empty guid zips the logs of all accounts; otherwise a zip for that one note,
        // including its ENML file, is built for this account.
        if (TextUtils.isEmpty(guid)) {
            logFile = zipAllAccountLogs(context, text);
        } else {
            logFile = createEnmlLogZip(account, context, text, guid, needsSync);
        }

        // zipFiles can return null when the storage directory lookup or writing the archive fails,
        // and then the ticket is sent without an attachment.
        if (logFile != null) {
            ThriftDataBody dataBody = new ThriftDataBody(account, null, Uri.fromFile(logFile));
            ticket.setLogFile(dataBody);
        }

        ticket.setOsInfo(Build.VERSION.RELEASE);
        ticket.setDeviceInfo(Build.DEVICE);
        // The carrier name is set only when the telephony service exists and reports a non-empty
        // operator name.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            String networkName = tm.getNetworkOperatorName();
            if (!TextUtils.isEmpty(networkName)) {
                ticket.setCarrierInfo(networkName);
            }
        }

        return ticket;
    }

    /**
     * Writes logs.zip in the storage directory, deleting any previous one first. summary.txt is
     * written first when the report is non-empty, then each file under its own name with one
     * leading dot removed, for example ".log" becomes "log". An IOException on one file skips just
     * that file, including a second file with an already used entry name, which ZipOutputStream
     * rejects. A failure to create or close the archive returns null.
     */
    private static File zipFiles(ArrayList<File> files, CharSequence report) {
        LOGGER.debug("Zipping files: " + files, null);
        byte[] buffer = new byte[1024];
        File zipfile = null;
        ZipOutputStream zos = null;
        try {
            String zipFilePath = AppLocator.file().getStorageDirectory(0, true) + "/logs.zip";
            zipfile = new File(zipFilePath);
            if (zipfile.exists()) {
                zipfile.delete();
            }
            FileOutputStream fos = new FileOutputStream(zipfile);
            zos = new ZipOutputStream(fos);

            if (!TextUtils.isEmpty(report)) {
                try {
                    ZipEntry summaryEntry = new ZipEntry("summary.txt");
                    zos.putNextEntry(summaryEntry);
                    // getBytes uses the platform default charset.
                    zos.write(report.toString().getBytes());
                    zos.closeEntry();
                } catch (IOException e) {
                }
            }

            for (File curFile : files) {
                FileInputStream in = null;
                try {
                    in = new FileInputStream(curFile);
                    LOGGER.debug("Adding file to zip: " + curFile, null);
                    String entryName = curFile.getName();

                    // kinda hacky... but at least files will show up without the dot.. ie. myfile.txt
                    if (entryName.startsWith(".")) {
                        entryName = entryName.substring(1);
                    }

                    zos.putNextEntry(new ZipEntry(entryName));
                    int len;
                    // read returns -1 at end of file, so copying stops there, 1024 bytes at a
                    // time.
                    while ((len = in.read(buffer)) > 0) {
                        zos.write(buffer, 0, len);
                    }

                    zos.closeEntry();

                } catch (IOException e) {
                } finally {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (IOException e) {
            LOGGER.error("Couldn't write logs zip", e);
            // Null tells buildReport to send the ticket without an attachment.
            zipfile = null;
        } finally {
            if (zos != null) {
                try {
                    zos.flush();
                    zos.close();
                } catch (Exception e) {
                    LOGGER.error("Couldn't close logs zip", e);
                    zipfile = null;
                }
            }
        }
        return zipfile;
    }

    /**
     * Builds the base list of log files that will be included with the bug report.
     * This will always include the breadcrumbs and the current DB, if present and small enough,
     * unless {@link Evernote#isCustomBuild()} is set.
     *
     * @param account The account to use
     * @param context The application context
     * @return The list of log files
     */
    @NonNull
    private static ArrayList<File> collectLogFiles(AbstractAccount account, Context context) {
        // The list always starts with the critical breadcrumb files, whatever the build type.
        ArrayList<File> logFiles = new ArrayList<>(BreadcrumbStore.getCriticalBreadcrumbFiles());

        if (!Evernote.isCustomBuild()) {
            try {
                AppAccountInfo sessionInfo = account.getSessionInfo();
                File dbFile = new File(EvernoteDatabaseHelper.getDbFilePath(context, sessionInfo));
                if (dbFile.exists()) {
                    // The limit is 8 * 1024 * 1024 = 8,388,608 bytes, and the comparison is
                    // strict, so a file of exactly that size is left out.
                    if (dbFile.length() < 8 * 1024 * 1024) {
                        logFiles.add(dbFile);
                        LOGGER.debug("db file is added: " + dbFile, null);
                    } else {
                        LOGGER.debug("db file is too big to be added into zipped list", null);
                    }
                }
            } catch (Throwable t) {
                // Any Throwable is caught here, including a null account reaching getSessionInfo,
                // so the list then holds only breadcrumbs.
                LOGGER.debug("error while db file add into zipped list", null);
            }
        }

        return logFiles;
    }

    /**
     * Builds a zip for a single note: the shared log files plus its ENML file when one exists.
     * Problems finding that file are written at the end of the summary text instead of failing. A
     * null account skips the ENML lookup, and collectLogFiles then adds only breadcrumbs.
     */
    @NonNull
    public static File createEnmlLogZip(AbstractAccount account, Context context,
                                        String in_report, String enmlGuid, boolean needsSync) {
        // The report is copied into a builder so that logAndAppend can add its notes after the
        // report text before zipping.
        StringBuilder previousReport = new StringBuilder(in_report);

        ArrayList<File> logFiles = collectLogFiles(account, context);

        if (account != null) {
            try {
                String enmlFile = account.getLinkedNoteProvider().getEnmlPath(enmlGuid, needsSync, false, false);
                if (!TextUtils.isEmpty(enmlFile)) {
                    File f = new File(enmlFile);
                    if (f.exists()) {
                        logFiles.add(f);
                    } else {
                        logAndAppend("ENML file path does not exist", previousReport);
                    }
                } else {
                    logAndAppend("ENML file path is empty", previousReport);
                }
            } catch (FileNotFoundException e) {
                // The note text includes the guid so the summary shows which note's file was
                // missing.
                logAndAppend(TextHelpers.concatTwo("Error getting ENML file for ", enmlGuid), previousReport);
            }
        }

        return zipFiles(logFiles, previousReport.toString());
    }

    /**
     * Collects collectLogFiles output for every account, plus every flushed log file that still
     * exists, and zips them with the given report. blockingGet blocks the calling thread until the
     * log list is ready.
     */
    public static File zipAllAccountLogs(Context context, CharSequence report) {
        ArrayList<File> logFiles = new ArrayList<>();
        Iterator<AbstractAccount> accIter = TextHelpers.accountIterator();

        while (accIter.hasNext()) {
            AbstractAccount account = accIter.next();
            logFiles.addAll(collectLogFiles(account, context));
        }

        LogComponent logComponent = (LogComponent) TextHelpers.getComponent(context, "context",
                LogComponent.class, "clazz", ComponentResolver.INSTANCE, context, LogComponent.class);
        // existing files among the values of the log file map
        logFiles.addAll((List) logComponent.getLogManager().getFlushedLogFiles()
                .flattenAsObservable(new Function() {
                    @Override
                    public Object apply(Object fileMap) throws Exception {
                        return ((Map) fileMap).values();
                    }
                })
                .filter(new Predicate() {
                    @Override
                    public boolean test(Object f) throws Exception {
                        return ((File) f).exists();
                    }
                })
                .toList()
                .blockingGet());

        return zipFiles(logFiles, report);
    }

    /**
     * Chooses section order and detail level. With alwaysDetailAccounts, or any account having the
     * feature, accounts come first with email and username, read through the account iterator.
     * Otherwise the device section comes first and accounts follow without email, read from the
     * account manager. Both paths end with the breadcrumb dump.
     */
    public static String buildReportText(Context context, boolean alwaysDetailAccounts) { // whether to send info for all accounts to the generated report
        StringBuilder builder = new StringBuilder();

        if (alwaysDetailAccounts || ErrorReporter.anyAccountHasFeature()) {

            // get detailed info for all accounts
            Iterator<AbstractAccount> iter = TextHelpers.accountIterator();
            while (iter.hasNext()) {
                AbstractAccount nextAccount = iter.next();
                appendAccountInfo(nextAccount, builder, context, true);
            }

            builder.append("\n");
            appendDeviceInfo(builder, context);

        } else {

            appendDeviceInfo(builder, context);
            builder.append("\n");
            // get less detailed info for all accounts
            Iterable<AbstractAccount> accs = AppLocator.accountManager().getAccounts();
            for (AbstractAccount nextAccount : accs) {
                appendAccountInfo(nextAccount, builder, context, false);
            }
        }

        builder.append("\n");
        builder.append("Breadcrumbs").append("\n");
        builder.append("----------------------------------------\n");
        builder.append(BreadcrumbLog.dump());
        builder.append("-------------------------\n");

        return builder.toString();
    }

    /**
     * Skipped entirely unless DEBUG_ENABLED was true at class load.
     */
    public static void logDebug(TaggedLogger logger, String logMsg) {
        if (DEBUG_ENABLED) {
            logger.debug(logMsg, null);
        }
    }

    public static void logWarning(TaggedLogger logger, String logMsg) {
        logger.warn(logMsg, null);
    }

    /**
     * The error is always logged; the toast is suppressed on custom builds.
     */
    public static void logAndToast(TaggedLogger logger, String message) {
        logger.error(message, null);
        if (!Evernote.isCustomBuild()) {
            ToastUtils.show(message, Toast.LENGTH_LONG);
        }
    }

    /**
     * Prints to standard error only when DEBUG_ENABLED.
     */
    public static void printStackIfDebug(Exception e) {
        if (DEBUG_ENABLED) {
            e.printStackTrace();
        }
    }

    /**
     * Produces the intent's own description plus its extras. Extras read "null" when absent,
     * "Empty bundle" when empty, otherwise Bundle[key=value, ...], with each value passed through
     * describeObject. Example: keys a=1 and b=int[]{2,3} give "Bundle[a=1, b=[2, 3]]".
     */
    public static String describeIntent(Intent intent) {
        if (intent == null) {
            return "null";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(intent.toString());
        sb.append(" - extras: ");

        Bundle extras = intent.getExtras();
        String extrasStr = "null";
        if (extras != null) {
            if (extras.isEmpty()) {
                extrasStr = "Empty bundle";
            } else {
                StringBuilder bundleStr = new StringBuilder("Bundle[");
                for (String currentKey : extras.keySet()) {
                    bundleStr.append(currentKey).append("=");
                    Object value = extras.get(currentKey);
                    bundleStr.append(describeObject(value));
                    bundleStr.append(", ");
                }

                // The bundle is non-empty here, so at least one trailing ", " exists to cut off.
                bundleStr.setLength(bundleStr.length() - 2);
                bundleStr.append("]");
                extrasStr = bundleStr.toString();
            }
        }


        sb.append(extrasStr);

        return sb.toString();
    }

    /**
     * Uses the platform's EditorInfo dump with an empty prefix; editorInfo must be non-null.
     */
    public static String describeEditorInfo(EditorInfo editorInfo) {
        StringBuilder sb = new StringBuilder();
        StringBuilderPrinter sbp = new StringBuilderPrinter(sb);
        editorInfo.dump(sbp, "");
        return sb.toString();
    }

    /**
     * Turns arrays into readable text instead of identity strings. Primitive arrays use
     * Arrays.toString, and Object arrays recurse so nested arrays show their contents, for example
     * {1, new int[]{2}} gives "[1, [2]]". byte[] is not listed and falls through to toString.
     */
    public static String describeObject(Object obj) {
        if (obj == null) {
            return "null";
        } else if (obj instanceof int[]) {
            return Arrays.toString((int[]) obj);
        } else if (obj instanceof float[]) {
            return Arrays.toString((float[]) obj);
        } else if (obj instanceof long[]) {
            return Arrays.toString((long[]) obj);
        } else if (obj instanceof double[]) {
            return Arrays.toString((double[]) obj);
        } else if (obj instanceof char[]) {
            return Arrays.toString((char[]) obj);
        } else if (obj instanceof boolean[]) {
            return Arrays.toString((boolean[]) obj);
        } else if (obj instanceof short[]) {
            return Arrays.toString((short[]) obj);
        } else if (obj instanceof Object[]) {
            final Object[] array = (Object[]) obj;

            if (array.length == 0) {
                return "[]";
            }

            // The capacity is a guess of about seven characters per element; the builder grows if
            // needed.
            final StringBuilder sb = new StringBuilder(array.length * 7);
            sb.append('[');
            sb.append(describeObject(array[0]));

            for (int i = 1; i < array.length; i++) {
                sb.append(", ").append(describeObject(array[i]));
            }

            sb.append(']');
            return sb.toString();
        } else {
            // nothing special to do here
            return obj.toString();
        }
    }

    public static String intArrayToString(int[] value) {
        return Arrays.toString(value);
    }

    /**
     * Stores into the shared static map without locking; a repeated key overwrites its earlier
     * value. The pairs show up in the device section of later reports.
     */
    public static void addMetadata(@NonNull String key, String value) {
        extraMetadata.put(key, value);
    }

    /**
     * On custom builds only the length is returned, for example "hello" becomes "(strlen:5)"; text
     * must then be non-null.
     */
    public static String maskString(String text) {
        return Evernote.isCustomBuild() ? TextHelpers.newBuilderWith("(strlen:").append(text.length()).append(")").toString() : text;
    }

    /**
     * On custom builds nothing is logged; otherwise the text is logged at debug level.
     */
    public static void logIfNotProd(TaggedLogger logger, String log) {
        if (Evernote.isCustomBuild()) {
            return;
        }
        logger.debug(log, null);
    }

    /**
     * The message is appended after " - " only on non-custom builds; custom builds log the prefix
     * alone as an error.
     */
    public static void logWithPrefix(TaggedLogger logger, String prefix, String message) {
        StringBuilder builder = TextHelpers.newBuilderWith(prefix);
        if (!Evernote.isCustomBuild()) {
            TextHelpers.logAppendedError(builder, TextHelpers.concatTwo(" - ", message), logger, null);
        } else {
            TextHelpers.logAppendedError(builder, "", logger, null);
        }
    }
}
