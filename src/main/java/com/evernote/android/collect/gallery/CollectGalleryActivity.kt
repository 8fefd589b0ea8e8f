/*
 * Shows the Collect image carousel through three fragments (gallery, title strip and bottom bar),
 * with an optional FLE overlay or empty-state overlay in a shared container. onCreate sends the
 * user to a storage-permission explanation when access is missing. Otherwise it builds the
 * fragments, or finds them again by tag after recreation, and picks which overlay to show. The
 * gallery fragment owns the image list, position and pending deletions, and the activity reads
 * these through its properties. On each position change the activity pushes the title, screenshot
 * state and mode to the other fragments. Showing an overlay hides the three main fragments, and
 * hiding it shows them again.
 */
package com.evernote.android.collect.gallery

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentTransaction
import com.evernote.android.bitmap.BitmapSize
import com.evernote.android.camera.util.DisplayRotation
import com.evernote.android.collect.CollectBaseActivity
import com.evernote.android.collect.analytics.CollectAnalyticsEvent
import com.evernote.android.collect.availability.AppAdapter
import com.evernote.android.collect.image.CollectCacheKey
import com.evernote.android.collect.image.CollectImage
import com.evernote.android.collect.permission.ExplainStoragePermissionActivity
import com.evernote.android.multishotcamera.magic.fragment.BackPressFragment
import com.evernote.android.multishotcamera.util.AnimatorCompat
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionHelper
import com.evernote.android.plurals.PluralFormatter
import com.evernote.android.plurals.PluralsProvider
import com.evernote.android.component.ComponentResolver
import com.evernote.logging.tagged.TaggedLogger
import com.google.android.material.snackbar.Snackbar
import com.obnevio.voicenote.R
import ext.shared.util.image.ImageListUtils
import app.util.resolveResourceId

class CollectGalleryActivity : CollectBaseActivity() {

    private lateinit var galleryFragment: CollectGalleryFragment
    private lateinit var titleFragment: CollectTitleFragment
    private lateinit var bottomBarFragment: CollectBottomBarFragment
    private var galleryFleFragment: CollectGalleryFleFragment? = null
    private var emptyStateFragment: CollectEmptyStateFragment? = null

    /**
     * Comes from the launching intent and defaults to drawer_icon; it feeds the carousel analytics
     * label.
     */
    lateinit var entrySource: String
        private set
    /**
     * This count, showsEmptyState and carouselTracked are saved in onSaveInstanceState and
     * restored in onCreate, so they survive recreation.
     */
    private var savedPhotosCount = 0
    private var showsEmptyState = false

    private lateinit var stringFormatter: PluralFormatter

    private var undoSnackbar: Snackbar? = null
    private var carouselTracked = false

    private val images: List<CollectImage>
        get() = galleryFragment.getImages()

    val imageCount: Int
        get() = images.size

    val currentPosition: Int
        get() = galleryFragment.getPosition()

    /**
     * Integer.MIN_VALUE marks that initialPosition has not yet been worked out.
     */
    private var cachedInitialPosition = Integer.MIN_VALUE

    val bottomBarContainer: ViewGroup?
        get() = bottomBarFragment.container

    val pendingDeletedCount: Int
        get() = galleryFragment.getPendingDeletedImagesCount()

    val isEmptyState: Boolean
        get() = galleryFragment.isEmptyState()

    /**
     * Worked out once and then cached. For example, an EXTRA_IMAGE_ID of 7 found at index 3 gives
     * 3. A missing or negative id, or an id not in the list, gives 0, and that 0 is cached too, so
     * the lookup is never repeated.
     */
    val initialPosition: Int
        get() {
            if (cachedInitialPosition == Integer.MIN_VALUE) {
                val imageId = intent.getIntExtra(EXTRA_IMAGE_ID, -1)
                if (imageId >= 0) {
                    val image = ImageListUtils.findImage(images, imageId)
                    if (image != null) {
                        cachedInitialPosition = images.indexOf(image)
                    }
                }

                cachedInitialPosition = Math.max(cachedInitialPosition, 0)
            }
            return cachedInitialPosition
        }

    val imageSource: AppAdapter
        get() = collectComponent.appAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        stringFormatter = ComponentResolver.find(this, PluralsProvider::class.java).formatter

        entrySource = intent.getStringExtra(EXTRA_ENTRY_SOURCE) ?: "drawer_icon"

        // super.onCreate must still run before finish(), because Android requires it on every
        // onCreate path.
        if (!PermissionHelper.getInstance().hasPermission(Permission.STORAGE)) {
            super.onCreate(savedInstanceState)

            val intent = ExplainStoragePermissionActivity.createIntent(this, entrySource)
            startActivity(intent)

            finish()
            return
        }

        injectDependencies()

        collectComponent.notificationManager.cancelNotification()
        val storage = collectComponent.storage

        // These fields are restored before super.onCreate, which recreates the fragments, so they
        // hold their saved values before any fragment is back.
        if (savedInstanceState != null) {
            showsEmptyState = savedInstanceState.getBoolean(EXTRA_SHOWS_EMPTY_STATE, false)
            savedPhotosCount = savedInstanceState.getInt(EXTRA_SAVED_PHOTOS, 0)
            carouselTracked = savedInstanceState.getBoolean(EXTRA_SHOW_CAROUSEL_TRACKED, false)
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.collect_activity_gallery)

        val fm = supportFragmentManager
        // On first launch the bottom bar starts with the mode and screenshot state of the image
        // the carousel opens on. After recreation the fragment manager has already restored all
        // fragments, and the overlays may be absent, hence the nullable casts.
        if (savedInstanceState == null) {
            galleryFragment = CollectGalleryFragment()
            titleFragment = CollectTitleFragment()
            bottomBarFragment = if (isEmptyState) {
                CollectBottomBarFragment.newInstance(null, false)
            } else {
                val firstImage = getImage(initialPosition)
                CollectBottomBarFragment.newInstance(firstImage.getMode(), firstImage.isScreenshot())
            }

            fm.beginTransaction()
                .add(R.id.collect_gallery_images_container, galleryFragment, "CollectGalleryFragment")
                .add(R.id.collect_toolbar_controls, titleFragment, "CollectTitleFragment")
                .add(R.id.collect_bottom_bar_container, bottomBarFragment, "CollectBottomBarFragment")
                .commit()
        } else {
            galleryFragment = fm.findFragmentByTag("CollectGalleryFragment") as CollectGalleryFragment
            titleFragment = fm.findFragmentByTag("CollectTitleFragment") as CollectTitleFragment
            bottomBarFragment = fm.findFragmentByTag("CollectBottomBarFragment") as CollectBottomBarFragment

            galleryFleFragment = fm.findFragmentByTag("CollectGalleryFleFragment") as CollectGalleryFleFragment?
            emptyStateFragment = fm.findFragmentByTag("CollectEmptyStateFragment") as CollectEmptyStateFragment?
        }

        // show fle in this order here:
        // 1) show FLE preference, unless the collection is empty
        // 2) savedInstanceState != null && showsEmptyState
        // 3) empty collection
        // otherwise track the shown carousel
        val isEmptyState = isEmptyState
        // The FLE takes priority over an empty-state overlay that was showing before recreation;
        // the carousel is tracked only when neither overlay is shown.
        if (storage.isShowFle && !isEmptyState) {
            setGalleryFleVisible(true, false)
        } else if (isEmptyState || showsEmptyState) {
            setEmptyStateVisible(true, false, true)
        } else {
            trackCarouselShown()
        }

        if (!isEmptyState) {
            // A fresh launch opens on the image named in the intent; a recreated activity keeps
            // the gallery's current position.
            val position = if (savedInstanceState == null) initialPosition else currentPosition
            updateImagePosition(position)
        }
    }

    /**
     * Showing the main fragments also records the carousel view, which trackCarouselShown limits
     * to once per activity state.
     */
    private fun showFragments(show: Boolean, animate: Boolean) {
        if (show) {
            trackCarouselShown()

            supportFragmentManager.beginTransaction()
                .show(titleFragment)
                .show(galleryFragment)
                .show(bottomBarFragment)
                .setTransition(if (animate) FragmentTransaction.TRANSIT_FRAGMENT_OPEN else FragmentTransaction.TRANSIT_NONE)
                .commit()
        } else {
            supportFragmentManager.beginTransaction()
                .hide(titleFragment)
                .hide(galleryFragment)
                .hide(bottomBarFragment)
                .setTransition(if (animate) FragmentTransaction.TRANSIT_FRAGMENT_CLOSE else FragmentTransaction.TRANSIT_NONE)
                .commit()
        }
    }

    fun dispatchTitleTouch(event: MotionEvent): View {
        return titleFragment.findTouchedView(event)
    }

    /**
     * Sends one collect/carousel event per activity, carrying the entry source label and the
     * number of images at that moment.
     */
    private fun trackCarouselShown() {
        if (!carouselTracked) {
            carouselTracked = true

            val imageCount = images.size
            collectComponent.trackEvent(
                CollectAnalyticsEvent("collect", "carousel", CollectAnalyticsEvent.entrySourceLabel(entrySource), imageCount.toLong())
            )
        }
    }

    fun reloadImages() {
        galleryFragment.reloadImages()
    }

    fun clearSelection() {
        galleryFragment.clearSelection()
    }

    /**
     * The mode picker, when present and a BackPressFragment, may consume the back press; otherwise
     * default handling runs.
     */
    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentByTag("ImageModePickerFragment")
        if (fragment !is BackPressFragment || !fragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun setTitle(position: Int) {
        val image = galleryFragment.getImage(position)
        titleFragment.setText(image.getTitle())
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            // Results for request code 539 go to the gallery fragment; every other code goes to
            // the base activity.
            539 -> galleryFragment.onActivityResult(requestCode, resultCode, data)
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putBoolean(EXTRA_SHOWS_EMPTY_STATE, showsEmptyState)
        outState.putInt(EXTRA_SAVED_PHOTOS, savedPhotosCount)
        outState.putBoolean(EXTRA_SHOW_CAROUSEL_TRACKED, carouselTracked)
    }

    override fun onPause() {
        super.onPause()

        // Leaving the screen resets the stored count of new images to review to 0.
        collectComponent.storage.setNewImagesToReviewCount(0)
    }

    fun getImage(position: Int): CollectImage {
        return galleryFragment.getImage(position)
    }

    fun getThumbnailSize(image: CollectImage): BitmapSize {
        val imageMode = image.getMode()

        val displaySize = DisplayRotation.getDisplaySize(this, false)

        val cache = collectComponent.bitmapCache
        // If the cache has no size, the display size is used instead. That makes the scale factor
        // 1, so the result is simply the display size.
        var imageSize: BitmapSize? = cache.getBitmapSize(CollectCacheKey(image.id, imageMode), true, image)
        if (imageSize == null) {
            TaggedLogger.warn("image size was null, image probably was deleted")

            imageSize = BitmapSize(displaySize.width, displaySize.height)
        }

        // Scales the image to fit the display; for a 1080x1920 display and a 2160x1920 image, s is
        // 0.5, giving 1080x960.
        val s = Math.min(displaySize.width.toFloat() / imageSize.width, displaySize.height.toFloat() / imageSize.height)
        var expectedWidth = (imageSize.width * s / 1f).toInt()
        var expectedHeight = (imageSize.height * s / 1f).toInt()

        // at least 250
        expectedWidth = Math.max(250, expectedWidth)
        // The 250 floor ignores aspect ratio. A 100x4000 image on a 1080x1920 display scales by
        // 0.48 to 48x1920, and the floor then widens it to 250x1920.
        expectedHeight = Math.max(250, expectedHeight)

        return BitmapSize(expectedWidth, expectedHeight)
    }

    fun scrollToImage(position: Int, smoothScroll: Boolean) {
        titleFragment.scrollToPosition(position, 250, smoothScroll)
    }

    fun finishDeleting() {
        galleryFragment.finishDeleting()
    }

    fun showUndoOptionImage(count: Int) {
        // The plural string fills its N placeholder with count.
        val message = stringFormatter.format(
            R.string.collect_image_ignored, "N", count.toString()
        )

        val isEmptyState = isEmptyState
        val emptyStateFragment = emptyStateFragment
        // In the empty state the snackbar stays until dismissed; otherwise it lasts 4000 ms.
        val snackBarDuration = if (isEmptyState) Snackbar.LENGTH_INDEFINITE else 4000

        // In the empty state the old snackbar is dropped so a new one is anchored to the overlay.
        // dismiss() reports DISMISS_EVENT_MANUAL, so pending deletions are not cleared here.
        if (isEmptyState) {
            undoSnackbar?.dismiss()
            undoSnackbar = null
        }

        // An existing snackbar is reused: it is re-shown with the new duration, and its text fades
        // out over 150 ms before UndoTextEndAction receives the new message.
        if (undoSnackbar != null) {
            val snackbar = undoSnackbar
            snackbar!!.setDuration(snackBarDuration)
            snackbar.show()

            val snackbarTextView = snackbar.view.findViewById<TextView>(R.id.snackbar_text)
            if (snackbarTextView != null) {
                snackbarTextView.animate().cancel()
                AnimatorCompat.from(snackbarTextView)
                    .withEndAction(UndoTextEndAction(this, snackbarTextView, message))
                    .alpha(0f)
                    .setDuration(150)
            }
        } else {
            // anchor the snackbar to the empty state or the bottom bar
            val container = if (isEmptyState && emptyStateFragment != null) {
                (emptyStateFragment as CollectFleFragment).coordinatorLayout
            } else {
                bottomBarContainer
            }
            // Falls back to the content view when neither anchor has a container.
            undoSnackbar = Snackbar.make(container ?: findViewById<View>(android.R.id.content)!!, message, snackBarDuration)
                .setAction(R.string.amsc_undo) { galleryFragment.undoDelete() }
                .setActionTextColor(ContextCompat.getColor(this, resolveResourceId(R.attr.accentGreen)))
                .addCallback(object : Snackbar.Callback() {
                    override fun onDismissed(transientBottomBar: Snackbar?, event: Int) {
                        undoSnackbar = null

                        // Pending deletions are cleared on timeout, swipe or the undo action,
                        // which runs undoDelete first. A manual dismiss or a replacement by
                        // another snackbar keeps them.
                        if (event == DISMISS_EVENT_TIMEOUT || event == DISMISS_EVENT_ACTION || event == DISMISS_EVENT_SWIPE) {
                            galleryFragment.clearPendingDeletedImages()
                        }
                    }
                })
            undoSnackbar!!.show()
        }
    }

    /**
     * Also called from onCreate on the starting position, so the title and bottom bar match the
     * image in view.
     */
    fun updateImagePosition(position: Int) {
        val image = galleryFragment.getImage(position)
        titleFragment.setText(image.getTitle())
        bottomBarFragment.applyScreenshotState(image.isScreenshot())
        bottomBarFragment.setMode(image.getMode())
    }

    fun saveImage(image: CollectImage) {
        savedPhotosCount++
        collectComponent.createNoteFromImage(this, image, intent)
    }

    fun setEmptyStateVisible(visible: Boolean, animate: Boolean, noPhotos: Boolean) {
        // Records the state for onSaveInstanceState. Calling this again with visible true while
        // the overlay exists adds nothing, but it still hides the main fragments.
        showsEmptyState = visible

        if (visible) {
            removeGalleryFle(animate)
        }

        val emptyStateFragment = emptyStateFragment
        if (visible && emptyStateFragment == null) {
            // 1: no photos, 2: photos saved, 3: all photos reviewed
            val type = if (noPhotos) 1 else (if (savedPhotosCount > 0) 2 else 3)

            val fragment = CollectEmptyStateFragment.newInstance(type, savedPhotosCount)
            this.emptyStateFragment = fragment

            supportFragmentManager.beginTransaction()
                .add(R.id.collect_gallery_container, fragment, "CollectEmptyStateFragment")
                .setTransition(if (animate) FragmentTransaction.TRANSIT_FRAGMENT_OPEN else FragmentTransaction.TRANSIT_NONE)
                .commit()
        } else if (!visible && emptyStateFragment != null) {
            supportFragmentManager.beginTransaction()
                .remove(emptyStateFragment)
                .setTransition(if (animate) FragmentTransaction.TRANSIT_FRAGMENT_CLOSE else FragmentTransaction.TRANSIT_NONE)
                .commit()
            this.emptyStateFragment = null
        }

        if (visible) {
            // Runs the queued transactions now instead of on a later main-loop pass.
            supportFragmentManager.executePendingTransactions()
        }

        showFragments(!visible, animate)
    }

    fun setGalleryFleVisible(visible: Boolean, animate: Boolean) {
        // A second call with true while the FLE exists adds no new fragment, but it still hides
        // the main fragments.
        if (visible && galleryFleFragment == null) {
            val fragment = CollectGalleryFleFragment()
            galleryFleFragment = fragment

            supportFragmentManager.beginTransaction()
                .add(R.id.collect_gallery_container, fragment, "CollectGalleryFleFragment")
                .setTransition(if (animate) FragmentTransaction.TRANSIT_FRAGMENT_OPEN else FragmentTransaction.TRANSIT_NONE)
                .commit()
        } else if (!visible) {
            removeGalleryFle(animate)
        }

        showFragments(!visible, animate)
    }

    private fun removeGalleryFle(animate: Boolean) {
        val fragment = galleryFleFragment
        if (fragment != null) {
            supportFragmentManager.beginTransaction()
                .remove(fragment)
                .setTransition(if (animate) FragmentTransaction.TRANSIT_FRAGMENT_CLOSE else FragmentTransaction.TRANSIT_NONE)
                .commit()
            galleryFleFragment = null
        }
    }

    /**
     * build() returns the same Intent each time, and withImageId changes that instance in place.
     */
    class IntentBuilder(context: Context, entrySource: String) {
        private val mIntent: Intent = Intent(context, CollectGalleryActivity::class.java)

        init {
            mIntent.putExtra(EXTRA_ENTRY_SOURCE, entrySource)
        }

        fun build(): Intent {
            return mIntent
        }

        fun withImageId(imageId: Int): IntentBuilder {
            mIntent.putExtra(EXTRA_IMAGE_ID, imageId)
            return this
        }
    }

    companion object {
        private const val EXTRA_SHOWS_EMPTY_STATE = "EXTRA_SHOWS_EMPTY_STATE"
        private const val EXTRA_SAVED_PHOTOS = "EXTRA_SAVED_PHOTOS"
        private const val EXTRA_SHOW_CAROUSEL_TRACKED = "EXTRA_SHOW_CAROUSEL_TRACKED"

        const val EXTRA_IMAGE_ID = "EXTRA_IMAGE_ID"
        const val EXTRA_ENTRY_SOURCE = "EXTRA_ENTRY_SOURCE"
    }
}
