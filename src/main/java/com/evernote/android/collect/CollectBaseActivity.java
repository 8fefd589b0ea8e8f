/*
 * Base activity for the collect screens that installs GpuSizeView and looks up the CollectManager
 * and its image repository before the framework's onCreate runs, so subclasses can use both fields
 * after calling super.
 */
package com.evernote.android.collect;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.evernote.android.bitmap.ui.GpuSizeView;
import com.evernote.android.collect.image.ImageCollector;

public abstract class CollectBaseActivity extends AppCompatActivity {

    protected ImageCollector imageComponent;
    protected CollectManager collectComponent;
    /**
     * Guards injectDependencies so that repeated calls, including one from a subclass, reuse the
     * first lookup.
     */
    private boolean injected;

    protected final void injectDependencies() {
        if (!injected) {
            collectComponent = CollectManager.getOrCreate(this);
            imageComponent = collectComponent.getImageRepository();

            injected = true;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Injection runs before super.onCreate, so fragments restored during that call already
        // find the fields set.
        GpuSizeView.install(this);
        injectDependencies();
        super.onCreate(savedInstanceState);
    }
}
