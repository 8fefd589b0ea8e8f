/*
 * Shows the gallery's collected images as a horizontal, page-snapping list and keeps the hosting
 * CollectGalleryActivity in step with the page shown. The image list is read from the manager's
 * repository when the fragment is constructed and on every reload, leaving out ids deleted for
 * good and ids waiting for deletion. Saving or deleting an image removes its page from the list
 * and the adapter at once; afterListChanged then clamps the position or shows the empty state.
 * Deletion has two stages: images wait in pendingDeleted until undoDelete restores them or
 * clearPendingDeletedImages sends them to the media processor. All Rx work goes into one
 * CompositeDisposable, which is cleared in onDestroy.
 */
package com.evernote.android.collect.gallery

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.image.CollectImage
import com.evernote.android.media.processor.MediaProcessorDecision
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * The pager of the gallery screen: one image a page. A tap saves the shown image into a note, a
 * long press ignores it (undo stays possible until the activity's undo bar goes away).
 */
class CollectGalleryFragment : Fragment() {

    /**
     * Set in onAttach. The init block's loadImages runs before that and touches only the manager,
     * not this field.
     */
    lateinit var mActivity: CollectGalleryActivity
        private set

    private val manager: CollectManager
        get() = CollectManager.getInstance()

    /**
     * The pages in adapter order. The adapter counts and binds straight from this list, so every
     * change to it must be followed by a notify call.
     */
    private val images = ArrayList<CollectImage>()
    /**
     * Images removed by a long press that undoDelete can still bring back; loadImages leaves them
     * out.
     */
    private val pendingDeleted = ArrayList<CollectImage>()
    /**
     * Ids handed to the processor for deletion, so that reloads keep hiding them even if the
     * repository still lists them.
     */
    private val deletedIds = HashSet<Int>()
    private val disposables = CompositeDisposable()
    /**
     * Index of the page shown, saved across recreation. After removals it can point past the list
     * until getPosition clamps it.
     */
    private var position = 0
    private var recyclerView: RecyclerView? = null
    private lateinit var adapter: GalleryAdapter

    // The activity reads the images before the fragment is attached.
    init {
        loadImages()
    }

    override fun onAttach(context: android.content.Context) {
        super.onAttach(context)
        mActivity = context as CollectGalleryActivity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A saved position wins over the activity's initial one. Without saved state, or without
        // the key, initialPosition is used.
        position = savedInstanceState?.getInt(EXTRA_POSITION, mActivity.initialPosition) ?: mActivity.initialPosition
        adapter = GalleryAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = RecyclerView(inflater.context)
        view.layoutManager = LinearLayoutManager(inflater.context, LinearLayoutManager.HORIZONTAL, false)
        view.adapter = adapter
        // Makes each full-width page settle in place, like a pager.
        PagerSnapHelper().attachToRecyclerView(view)
        view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Acts only once scrolling stops, when the first fully visible item is the page
                // that snapped in.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) return
                val shown = (recyclerView.layoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
                // NO_POSITION means no item is fully visible. A page that did not change sends
                // nothing to the activity.
                if (shown != RecyclerView.NO_POSITION && shown != position) {
                    position = shown
                    mActivity.updateImagePosition(shown)
                    mActivity.scrollToImage(shown, true)
                }
            }
        })
        // A position is restored only if it still points into the list; for example, 5 with 3
        // images is ignored.
        if (position in images.indices) {
            view.scrollToPosition(position)
        }
        recyclerView = view
        return view
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(EXTRA_POSITION, position)
    }

    override fun onDestroyView() {
        // Dropped with the view, so clearSelection touches no stale view. The adapter stays for
        // the next onCreateView.
        recyclerView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Disposes every bitmap load, decision change and delete that is still running.
        disposables.clear()
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result, whatever its request or result code, reloads the list.
        reloadImages()
    }

    fun getImages(): List<CollectImage> = images

    fun getImage(position: Int): CollectImage = images[position]

    /**
     * Clamps the position into the list. With 4 images, a position of 6 gives 3; with no images it
     * gives 0.
     */
    fun getPosition(): Int = position.coerceIn(0, Math.max(images.size - 1, 0))

    fun getPendingDeletedImagesCount(): Int = pendingDeleted.size

    fun isEmptyState(): Boolean = images.isEmpty()

    fun reloadImages() {
        loadImages()
        // The whole list was rebuilt, so only a full change notice fits.
        adapter.notifyDataSetChanged()
        afterListChanged()
    }

    fun clearSelection() {
        recyclerView?.let { view ->
            for (i in 0 until view.childCount) {
                view.getChildAt(i).isSelected = false
            }
        }
    }

    /** Ends the deletions: with no image left, the activity shows its empty state. */
    fun finishDeleting() {
        if (images.isEmpty()) {
            mActivity.setEmptyStateVisible(true, true, false)
        }
    }

    /** Puts the images that wait for deletion back where they were. */
    fun undoDelete() {
        if (pendingDeleted.isEmpty()) return
        // Cleared before the reload, so loadImages stops filtering these ids and they come back in
        // repository order.
        pendingDeleted.clear()
        // Remembered so that the empty state is hidden only when the undo refilled an empty list.
        val wasEmpty = images.isEmpty()
        reloadImages()
        if (wasEmpty && images.isNotEmpty()) {
            mActivity.setEmptyStateVisible(false, true, false)
        }
    }

    /** Deletes the images that wait for deletion for good. */
    fun clearPendingDeletedImages() {
        // Copied and cleared first, so an undoDelete after this finds nothing to restore.
        val deleted = ArrayList(pendingDeleted)
        pendingDeleted.clear()
        for (image in deleted) {
            // Recorded before the asynchronous delete, so reloads hide the image even while the
            // processor still lists it.
            deletedIds.add(image.id)
            // Runs on the io scheduler. A failure is only logged, and the id stays hidden.
            disposables.add(
                manager.mediaProcessor.deleteItem(image.item)
                    .subscribeOn(Schedulers.io())
                    .subscribe({}, { manager.logError(it) })
            )
        }
    }

    private fun loadImages() {
        val pendingIds = pendingDeleted.mapTo(HashSet()) { it.id }
        images.clear()
        // Keeps the visible images minus ids gone for good and ids waiting on undo.
        manager.imageRepository.visibleImages.filterTo(images) { it.id !in deletedIds && it.id !in pendingIds }
    }

    private fun afterListChanged() {
        if (images.isEmpty()) {
            finishDeleting()
        } else {
            // After a removal, for example of the last of 3 pages while position is 2, this clamps
            // position to 1 and tells the activity.
            position = getPosition()
            mActivity.updateImagePosition(position)
        }
    }

    private fun saveImage(image: CollectImage) {
        // The activity hears of the save first. Then the decision is stored as SAVED on io, and
        // ImageSaveConsumer gets the result on the main thread.
        mActivity.saveImage(image)
        disposables.add(
            manager.imageRepository.changeDecision(image, MediaProcessorDecision.SAVED)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ImageSaveConsumer(this), { manager.logError(it) })
        )
        // The page goes at once, without waiting for the stored decision.
        removeAt(images.indexOf(image))
    }

    private fun deleteImage(image: CollectImage) {
        // Only queued here: clearPendingDeletedImages deletes it for good, and undoDelete restores
        // it.
        pendingDeleted.add(image)
        removeAt(images.indexOf(image))
        // The undo bar gets the number waiting; for example, two long presses without a clear give
        // 2.
        mActivity.showUndoOptionImage(pendingDeleted.size)
    }

    private fun removeAt(index: Int) {
        // An index of -1, from indexOf on an image no longer listed, is ignored.
        if (index < 0) return
        // The list shrinks before notifyItemRemoved, so the adapter's count already matches.
        images.removeAt(index)
        adapter.notifyItemRemoved(index)
        afterListChanged()
    }

    enum class GalleryItemPayload {
        BITMAP_LOADED
    }

    class GalleryItemViewHolder(val imageView: ImageView) : RecyclerView.ViewHolder(imageView)

    inner class GalleryAdapter : RecyclerView.Adapter<GalleryItemViewHolder>() {

        override fun getItemCount(): Int = images.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GalleryItemViewHolder {
            val imageView = ImageView(parent.context)
            imageView.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
            val holder = GalleryItemViewHolder(imageView)
            imageView.setOnClickListener {
                // The position is read at click time, because a position bound earlier turns stale
                // after removals. NO_POSITION, for a holder being removed, is ignored.
                holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { saveImage(images[it]) }
            }
            imageView.setOnLongClickListener {
                holder.adapterPosition.takeIf { it != RecyclerView.NO_POSITION }?.let { deleteImage(images[it]) }
                // Returning true consumes the long press, so no click follows it.
                true
            }
            return holder
        }

        override fun onBindViewHolder(holder: GalleryItemViewHolder, position: Int) {
            val image = images[position]
            val cache = manager.bitmapCache
            val bitmap = cache.peekBitmap(image)
            // A cached bitmap shows at once. Null clears the view, so a recycled holder does not
            // keep showing its previous image while loading.
            holder.imageView.setImageBitmap(bitmap)
            if (bitmap == null) {
                // The bitmap is loaded at the activity's thumbnail size for this image, decoded on
                // io and handed to ItemRefreshConsumer on the main thread.
                val size = mActivity.getThumbnailSize(image)
                disposables.add(
                    cache.loadBitmapAsyncSized(image, size.width, size.height)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(ItemRefreshConsumer(this, holder, GalleryItemPayload.BITMAP_LOADED), { manager.logError(it) })
                )
            }
        }
    }

    companion object {
        private const val EXTRA_POSITION = "EXTRA_POSITION"
    }
}
