/*
 * Keeps the in-memory list of images that Collect shows, built from processor items that are valid
 * and ACTIVE, with the highest id first, and reports each change to the list as an ImageEvent.
 * Every change to the list happens inside a lock on the list. The event is sent after that lock is
 * released and carries a fresh copy of the list. Edits come back through replace from
 * CollectImage.Builder. A decision is first stored through the MediaProcessor, and only then is
 * the image taken off the list.
 */
package com.evernote.android.collect.image

import android.content.Context
import com.evernote.android.collect.CollectStorage
import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorDecision
import com.evernote.android.media.processor.MediaProcessorItem
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.subjects.PublishSubject
import java.io.File

/**
 * The images that Collect shows: every processed item that the user has not decided on yet,
 * newest first. Each change is told through [events].
 */
class ImageCollector(
    @Suppress("unused") private val context: Context,
    private val mediaProcessor: MediaProcessor,
    items: List<MediaProcessorItem>,
    @Suppress("unused") private val storage: CollectStorage
) {
    /**
     * Guarded by its own monitor and ordered by descending item id, so index 0 is the newest
     * image.
     */
    private val images = ArrayList<CollectImage>()
    private val subject = PublishSubject.create<ImageEvent>()

    init {
        items.filter { it.isValid && it.decision == MediaProcessorDecision.ACTIVE }
            .sortedByDescending { it.id }
            .mapTo(images) { CollectImage(this, it, defaultMode(it)) }
    }

    /** The images still to review, newest first. */
    val visibleImages: List<CollectImage>
        get() = synchronized(images) { ArrayList(images) }

    /**
     * Hands out the subject itself, which replays nothing, so events sent before subscribing are
     * lost.
     */
    fun events(): Observable<ImageEvent> = subject

    /**
     * Adds the items that are new to this repository and returns the newest of them; with none
     * new, the newest image already shown.
     */
    fun createImage(items: List<MediaProcessorItem>): CollectImage {
        val added = synchronized(images) {
            val known = images.mapTo(HashSet()) { it.id }
            // Items already shown are matched by id and skipped, so passing the same list twice
            // adds nothing. Sorting ascending and inserting each at 0 leaves the highest id in
            // front: new ids 7 and 9 on a list of [5] give [9, 7, 5].
            items.filter { it.isValid && it.decision == MediaProcessorDecision.ACTIVE && it.id !in known }
                .sortedBy { it.id }
                .map { item -> CollectImage(this, item, defaultMode(item)).also { images.add(0, it) } }
        }
        // Events are sent only after all additions, so each ImageAdded carries the final list, not
        // the list as it stood at its own insertion.
        added.forEach { subject.onNext(ImageEvent.ImageAdded(it, 0, false, visibleImages)) }
        // The last one added has the highest new id. With nothing new, the front image is
        // returned, and an empty list throws.
        return added.lastOrNull() ?: visibleImages.firstOrNull()
            ?: throw IllegalStateException("no image for items ${items.size}")
    }

    /** Stores the decision; an image that is no longer ACTIVE leaves the shown list. */
    fun changeDecision(image: CollectImage, decision: MediaProcessorDecision): Single<CollectImage> {
        val changed = CollectImage(this, image.item.copy(decision = decision), image.getMode())
        // The list changes only once the processor update completes. If the update fails, the
        // Single errors and the list is untouched.
        return mediaProcessor.updateItem(changed.item).toSingle {
            remove(image, changed)
            changed
        }
    }

    /**
     * concatMapSingle stores the decisions one at a time in list order; the first error ends the
     * stream, and the images after it are not changed.
     */
    fun changeDecisions(images: List<CollectImage>, decision: MediaProcessorDecision): Observable<CollectImage> =
        Observable.fromIterable(images).concatMapSingle { changeDecision(it, decision) }

    /** Forgets every image. */
    fun clear(): Completable = Completable.fromAction {
        // Runs only when the Completable is subscribed, not when clear is called.
        synchronized(images) { images.clear() }
        subject.onNext(ImageEvent.ImagesChanged(emptyList()))
    }

    internal fun replace(old: CollectImage, new: CollectImage, changedFields: Set<CollectImage.Key<*>>): CollectImage {
        val position = synchronized(images) {
            // Matched by id, so an older copy of the image still finds its slot. An unknown id
            // changes nothing and sends no event, but new is still returned.
            images.indexOfFirst { it.id == old.id }.also { if (it >= 0) images[it] = new }
        }
        if (position >= 0) {
            subject.onNext(ImageEvent.ImageUpdated(new, position, changedFields, visibleImages))
        }
        return new
    }

    internal fun imageFile(item: MediaProcessorItem, mode: CollectImageMode): File? =
        try {
            // A missing file arrives here as NoSuchElementException and becomes null, which
            // CollectImage.getBitmapHelper turns into no helper.
            mediaProcessor.getImageFile(item, mode.suffix)
        } catch (e: NoSuchElementException) {
            null
        }

    private fun remove(old: CollectImage, new: CollectImage) {
        // A decision that stays ACTIVE keeps the image listed, and the list keeps the old object
        // rather than the changed one.
        if (new.item.decision == MediaProcessorDecision.ACTIVE) return
        val position = synchronized(images) {
            images.indexOfFirst { it.id == old.id }.also { if (it >= 0) images.removeAt(it) }
        }
        if (position >= 0) {
            subject.onNext(ImageEvent.ImageDeleted(new, position, visibleImages))
        }
    }

    /**
     * Screenshots start in PHOTO mode; every other item starts in DOCUMENT.
     */
    private fun defaultMode(item: MediaProcessorItem) =
        if (item.isScreenshot) CollectImageMode.PHOTO else CollectImageMode.DOCUMENT
}
