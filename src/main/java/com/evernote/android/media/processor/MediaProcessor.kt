package com.evernote.android.media.processor

import android.content.Context
import android.net.Uri
import android.util.Log
import com.evernote.android.bitmap.BitmapHelper
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import logging.core.Logger
import java.io.File
import java.io.IOException
import java.security.MessageDigest

/**
 * A simple image processor that does some image manipulation on input Uris.
 *
 * You can add images to the processor using [addItems]. All images that are pending are going to be processed by calling [processPending]
 * or [processUris] which will process all the input images into output images. Both return the progress as well as a list of all
 * output items in a [ProgressUpdate]. [getItems] returns the current output items.
 *
 * * You can ask the processor to remove incomplete items with [cleanUp]. In this case items whose files are missing on disk get removed
 * * The method [deleteItem] should be called if an image gets removed.
 *
 *
 * @param context required to read and write the files.
 * @param imageDir folder to use to store all original and processed images
 * @param pathResolver a class which resolves a uri to a file path; the name of that file is used as the source key.
 * @param worker an object which tells which thread should run the processing
 * @param processorFilter a method which decides if an processing of an item was successful or not
 * @param screenshotDetector a method which checks if the item is a Screenshot
 */
class MediaProcessor(
    internal val context: Context,
    private val imageDir: File = File(context.filesDir, "collect_media_processor"),
    private val pathResolver: UriKeyProvider = MediaProcessorHelper(context),
    internal val worker: StorageWorker = MediaProcessorOptions,
    internal val processorFilter: (Uri, MediaProcessorItem) -> Boolean = { _, _ -> true },
    internal val screenshotDetector: (Uri) -> Boolean = { false }
) {

    /**
     * Every store access is subscribed on this scheduler; results are then delivered on the IO
     * scheduler so callers never observe on it.
     */
    internal val scheduler get() = worker.scheduler
    private val ioScheduler get() = Schedulers.io()
    internal val itemStore: MediaProcessorStorage by lazy(StorageProvider(this))

    init {
        // Fails construction early, so later writes into imageDir can assume the folder exists.
        if (!imageDir.exists() && !imageDir.mkdirs()) {
            throw IOException("couldn't create storage dir")
        }
    }

    fun addItems(uris: List<Uri>) = Completable.fromAction { itemStore.addUris(uris) }.subscribeOn(scheduler).observeOn(ioScheduler)

    /** cleans all outdated items */
    fun purgeItems() = Completable.fromAction { itemStore.clearUris() }.subscribeOn(scheduler).observeOn(ioScheduler)

    /** Removes all items from the storage */
    fun clearItems() = Completable.fromAction { itemStore.clear() }.subscribeOn(scheduler).observeOn(ioScheduler)

    /**
     * Throws NoSuchElementException when no file matches, and may also throw if listFiles returns
     * null; callers must only ask for items whose files were written.
     */
    fun getImageFile(item: MediaProcessorItem, type: UriSuffix): File = imageDir
        .listFiles(ItemTypeFileFilter(item, type)).first()

    fun getItems() = Single.fromCallable { itemStore.getItems() }.subscribeOn(scheduler).observeOn(ioScheduler)

    /** Starts asynchronous processing of all pending items. The return value is the followed progress. A progress of 1
     * indicates that all items are processed. */
    fun processPending() = Single.fromCallable {
        // Reads the pending list on the worker scheduler before any processing starts.
        itemStore.getUris()
    }.subscribeOn(scheduler).flatMapObservable { processUris(it) }

    fun processUris(uris: List<Uri>): Observable<ProgressUpdate> {
        if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "Start processing uris ${uris.size}")
        if (Logger.isLoggable(Log.DEBUG, null)) Logger.log(Log.DEBUG, null, null, "Using PageCam version v.5.9.05, revision 501202e2")
        // With no uris a single update at full progress is still emitted, so subscribers always
        // get at least one value.
        if (uris.isEmpty()) return Observable.fromCallable {
            ProgressUpdate(1F, itemStore.getItems(), false)
        }.subscribeOn(scheduler).observeOn(ioScheduler)
        val count = uris.size
        var done = 0
        // Concurrency 1 processes uris one after another, which keeps done and the progress
        // fraction in order; with 4 uris the updates are 0.25, 0.5, 0.75 and 1.0.
        return Observable.fromIterable(uris).subscribeOn(scheduler).flatMap({
            processUri(it).toObservable()
        }, 1).map {
            // A uri counts as a change only if at least one valid item came out of it; invalid or
            // filtered items leave didChange false.
            val didChange = it.any { item -> item.isValid }
            done++
            ProgressUpdate(done.toFloat() / count, itemStore.getItems(), didChange)
        }.observeOn(ioScheduler)
    }

    /**
     * Errors are swallowed so a failing cleanup never reaches the caller.
     */
    fun cleanUp() = Completable.fromAction {
        removeIncomplete(itemStore)
    }.subscribeOn(scheduler).onErrorComplete().observeOn(ioScheduler)

    fun deleteItem(item: MediaProcessorItem) = Completable.fromAction {
        itemStore.removeItem(item)
    }.subscribeOn(scheduler).observeOn(ioScheduler)

    fun updateItem(item: MediaProcessorItem) = Completable.fromAction {
        itemStore.updateItem(item)
    }.subscribeOn(scheduler).observeOn(ioScheduler)

    /** remove all items where not all files exists on disk */
    internal fun removeIncomplete(storage: MediaProcessorStorage) {
        // check existing files
        storage.getItems().forEach { item ->
            val result = imageDir.listFiles(ItemNameHashFileFilter(item))
            // An item is kept only when one file exists per UriSuffix value; a null listing also
            // counts as incomplete.
            if (result?.size != UriSuffix.values().size) storage.removeItem(item)
        }
    }

    internal fun createItem(
        uri: Uri,
        originalData: ByteArray,
        newData: ByteArray,
        path: String,
        isScreenshot: Boolean
    ): MediaProcessorItem {
        // The MD5 hex of the original bytes is part of every file name, so identical input maps to
        // the same files.
        val digest = MessageDigest.getInstance("MD5").digest(originalData)
        val hash = digest.toHex()

        // the name of the resolved source file (the picture itself) is used as key, otherwise the hash of the original data
        val sourceFile = (pathResolver.toKey(uri) ?: "").let(::File)

        // A missing path resolves to an empty File name, which normally does not exist, so the
        // hash is used as key.
        val sourceKey = if (sourceFile.exists()) sourceFile.nameWithoutExtension else hash

        // create disk files. If a file already exists it's overwritten
        val suffixNew = BitmapHelper.fromBytes(originalData).encodedImage
            .format.extension
        // Each file's extension comes from its own data's image type, so the two files may differ
        // in extension.
        val suffixOld = BitmapHelper.fromBytes(newData).encodedImage
            .format.extension
        // Names follow key, hash, suffix, extension; the file filters rely on this layout.
        val originalFile = fileInImageDir("$sourceKey$hash${UriSuffix.ORIGINAL.suffix}$suffixNew")
        originalFile.writeBytes(originalData)
        val newFile = fileInImageDir("$sourceKey$hash${UriSuffix.NEW.suffix}$suffixOld")
        newFile.writeBytes(newData)
        if (Logger.isLoggable(Log.DEBUG, null)) {
            Logger.log(Log.DEBUG, null, null, "Process uri $uri created files new ${newFile.absolutePath} old ${originalFile.absolutePath}")
        }
        // The returned item is not stored here; only a new id is taken from the store.
        return MediaProcessorItem(itemStore.nextImageId(), sourceKey, hash, path, isScreenshot)
    }

    private fun fileInImageDir(name: String): File {
        val file = File(imageDir, name)
        // Rejects names whose canonical parent is not imageDir, such as ones containing path
        // separators or "..".
        if (file.canonicalFile.parentFile != imageDir.canonicalFile) {
            throw IOException("invalid file name for storage dir")
        }
        return file
    }

    /**
     * Processes a single uri asynchronously. After the processing of the uri the [processorFilter] check is
     * performed on the item and if it fails the files of the item are deleted and the item is dropped.
     */
    private fun processUri(uri: Uri) = Single.fromCallable(UriBytesReader(this, uri)).map(ImageDownscaler(this))
        // get instructor and analyze image
        .flatMap(PageCamStep(uri)).observeOn(scheduler)
        // if the result is a PDF convert it to PNG
        .map(PdfConverter(uri))
        // create item and store more meta information
        .map(ItemBuilder(this, uri))
        // check with filter
        .flatMapObservable(InvalidItemCleaner(this, uri))
        .observeOn(scheduler)
        .map(UriItemProcessor(this, uri))
        .onErrorReturn(ProcessErrorHandler(uri))
        .toList()
        .doOnEvent(UriRemovalConsumer(this, uri))

    data class ProgressUpdate(
        val progress: Float,
        val items: List<MediaProcessorItem>,
        val didItemsChange: Boolean
    )
}

/** Lower-case hex digits of the bytes, two a byte. */
private fun ByteArray.toHex(): String = joinToString("") { "%02x".format(it.toInt() and 0xFF) }
