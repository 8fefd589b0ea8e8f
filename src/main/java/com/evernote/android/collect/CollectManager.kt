/*
 * Holds one process-wide CollectManager, whose storage, notifier, media processor, image
 * repository and bitmap cache are created lazily on first use. Constructing it registers the job
 * creator and keeps either the Android 7.0+ scheduled job or the older broadcast receiver for
 * detecting new images. It also runs CleanUpJobScheduler on an IO thread and, if no job has ever
 * run, queues an immediate full collect. Callers reach it through getOrCreate, which needs an
 * Application implementing AppAdapter.AppAdapterProvider. They use it to schedule collects, create
 * notes, report errors and send analytics.
 */
package com.evernote.android.collect

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.evernote.android.collect.availability.AppAdapter
import com.evernote.android.collect.analytics.CollectAnalyticsEvent
import com.evernote.android.collect.image.CollectImage
import com.evernote.android.collect.image.ImageCollector
import com.evernote.android.collect.notification.CollectNotifier
import com.evernote.android.collect.util.MediaProcessorCache
import com.evernote.android.collect.util.ProcessorCallback
import com.evernote.android.media.processor.MediaProcessor
import com.evernote.android.media.processor.MediaProcessorHelper
import com.evernote.android.media.processor.MediaProcessorOptions
import com.evernote.util.AppLocator as GlobalServices
import com.evernote.util.ErrorReporter
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import logging.core.Logger

class CollectManager(private val context: Context, val appAdapter: AppAdapter) {

    val storage by lazy {
        CollectStorage(context)
    }

    val notificationManager by lazy {
        CollectNotifier(context, appAdapter, storage)
    }

    /**
     * The processor and its callback share one MediaProcessorCache; the processor writes into the
     * storage directory, so first access also creates storage.
     */
    val mediaProcessor by lazy {
        MediaProcessorCache(MediaProcessorHelper(context)).let { cache ->
            MediaProcessor(context, storage.getStorageDir(), cache, MediaProcessorOptions, screenshotDetector = ProcessorCallback(cache))
        }
    }

    /**
     * First access blocks the calling thread until the media processor returns its current items.
     */
    val imageRepository by lazy {
        ImageCollector(context, mediaProcessor, mediaProcessor.getItems().blockingGet(), storage)
    }

    val bitmapCache by lazy {
        createBitmapCache()
    }

    init {
        instance = this
        JobManager.create(context).addJobCreator(JobListener())

        // Directly schedule a job for Android 7.0+
        val enableComponent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
        if (enableComponent) {
            CollectImageUriJob.schedule(context)
        }

        // Fall back to the broadcast receiver below Android 7.0
        val receiver = ComponentName(context, CollectImageUriReceiver::class.java)
        // Only one detection path stays active: the receiver is disabled when the job was
        // scheduled and enabled otherwise.
        context.packageManager.setComponentEnabledSetting(receiver, if (enableComponent) {
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED
        } else {
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        }, PackageManager.DONT_KILL_APP)

        Completable.fromAction(CleanUpJobScheduler).subscribeOn(Schedulers.io()).subscribe()

        // Schedule full scan on first run
        if (storage.jobRunCount == 0) {
            scheduleCollect(CollectImagesJobType.IMMEDIATELY, emptyList())
        }

        Logger.d("Create manager")
    }

    /**
     * Each lazy property used here is created if not yet used. Processor items and storage are
     * cleared before returning, but the repository clear is only subscribed and not awaited.
     */
    fun clear() {
        Logger.d("Clear collect manager")
        mediaProcessor.clearItems().blockingAwait()
        storage.clearStorage()
        bitmapCache.clearAll()
        imageRepository.clear().subscribe()
    }

    /**
     * Packs the title, content-provider URI and account into extras and schedules an exact
     * ENOperationJob 1 ms out. The account is the one read from the intent, else the default.
     */
    fun createNoteFromImage(context: Context, image: CollectImage, account: Intent?) {
        val uri = CollectContentProvider.createUri(image)
        val title = image.getLabel()
        val extras = PersistableBundleCompat().apply {
            putString("EXTRA_ACTION", "com.obnevio.voicenote.action.CREATE_NEW_NOTE.bg.V2")
            putBoolean("FROM_THIRD_PARTY_APP", false)
            putString(Intent.EXTRA_TITLE, title)
            putString(Intent.EXTRA_STREAM, uri.toString())

            val accountManager = GlobalServices.accountManager()
            accountManager.putAccountToJobExtras(this, accountManager.getAccountFromIntent(account) ?: accountManager.getAccountOrDefault())
        }

        JobRequest.Builder("ENOperationJob").apply {
            setExtras(extras)
            setExact(1L)
            build().schedule()
        }
    }

    fun logError(throwable: Throwable) {
        ErrorReporter.reportException(throwable)
    }

    fun scheduleCollect(type: CollectImagesJobType, uris: List<Uri>) {
        CollectImagesJob.schedule(type, uris)
    }

    fun trackEvent(event: CollectAnalyticsEvent) {
        if (event.dataWareHouseEvent) {
            GlobalServices.tracker().trackDataWarehouseEvent(event.category, event.action, event.label)
        } else {
            GlobalServices.tracker().trackEvent(event.category, event.action, event.label)
        }
    }

    /**
     * "not_required" is tracked at most once per stored flag, while "approved" and "denied" are
     * sent every time; any other label throws.
     */
    fun updateStorageAccess(label: String) {
        when (label) {
            "not_required" -> {
                if (!storage.isStoragePermissionTracked) {
                    trackEvent(CollectAnalyticsEvent(action = "storage_access", label = label))
                    storage.isStoragePermissionTracked = true
                }
            }
            "approved", "denied" -> {
                trackEvent(CollectAnalyticsEvent(action = "storage_access", label = label))
                storage.isStoragePermissionTracked = true
            }
            else -> throw IllegalStateException("Not implemented")
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        @Volatile
        private var instance: CollectManager? = null

        @JvmStatic
        fun peekInstance() = instance

        @JvmStatic
        fun getInstance() = peekInstance() ?: synchronized(CollectManager::class.java) {
            peekInstance() ?: throw IllegalStateException("Call create() first")
        }

        /** Creates the manager at the start of the application. */
        @JvmStatic
        fun init(context: Context) {
            getOrCreate(context)
        }

        /**
         * Synchronized so two threads cannot both construct a manager; the application context,
         * not the passed one, is stored.
         */
        @JvmStatic
        @Synchronized
        fun getOrCreate(context: Context): CollectManager = peekInstance() ?: context.applicationContext.let { applicationContext ->
            (applicationContext as? AppAdapter.AppAdapterProvider)?.let { appProvider ->
                CollectManager(applicationContext, appProvider.getAppAdapter())
            } ?: throw IllegalStateException("Application class must implement the CollectAppAdapter interface")
        }
    }
}
