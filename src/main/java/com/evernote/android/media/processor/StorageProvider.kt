package com.evernote.android.media.processor

import i.a.b0

internal class StorageProvider(private val owner: TemplateApplier) : () -> SharedPrefsStorage {

    override fun invoke(): SharedPrefsStorage {
        // When the worker is not available, construction is run on the worker scheduler and the
        // caller blocks until it completes.
        return if (owner.worker.isAvailable()) {
            SharedPrefsStorage(owner.context, owner.worker)
                    .apply { owner.removeIncomplete(this) }
        } else {
            b0.q {
                SharedPrefsStorage(owner.context, owner.worker)
                        .apply { owner.removeIncomplete(this) }
            }.E(owner.workerScheduler)
                    .e()
                    .d()
        }
    }

}
