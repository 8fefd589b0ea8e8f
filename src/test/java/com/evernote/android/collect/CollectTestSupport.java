package com.evernote.android.collect;

import android.Manifest;
import android.app.Application;
import android.net.Uri;
import android.util.Base64;

import com.evernote.android.collect.image.CollectImage;
import com.evernote.android.job.JobManager;
import com.evernote.android.media.processor.MediaProcessor;
import com.evernote.android.pagecam.AutoCaptureResult;
import com.evernote.android.pagecam.OutputFormat;
import com.evernote.android.pagecam.PageCamInstructor;
import com.evernote.android.pagecam.PageCamMode;
import com.evernote.android.pagecam.PageCamRunner;
import com.evernote.android.pagecam.PageCamXmlParser;
import com.evernote.android.pagecam.PageCamXmlResult;
import com.evernote.android.pagecam.PageRotation;
import com.evernote.util.AppLocator;
import com.evernote.util.DefaultServiceLocator;

import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The collect start as the app makes it, and pictures as the collect jobs read them. */
public final class CollectTestSupport {

    /** A 1x1 PNG picture. */
    public static final byte[] PICTURE = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", Base64.DEFAULT);

    private CollectTestSupport() {
    }

    /**
     * The collect start of Evernote.initializeApp for this test's application (the manager of an
     * earlier test holds that test's application, and so does the job manager), with storage granted and the page engine in place.
     */
    public static CollectManager start(Application app) {
        AppLocator.resetComponent();
        // the app's locator keeps the collect policy that it made with an earlier test's accounts and
        // collect storage: a Kotlin object keeps its lazies in static fields, so the policy's lazy is
        // made new, as a new process makes it on first use
        Object policy = ReflectionHelpers.getStaticField(DefaultServiceLocator.class, "collectPolicy$delegate");
        ClassLoader loader = DefaultServiceLocator.class.getClassLoader();
        ReflectionHelpers.setField(policy, "_value",
                ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(loader, "kotlin.UNINITIALIZED_VALUE"), "INSTANCE"));
        ReflectionHelpers.setField(policy, "initializer", ReflectionHelpers.getStaticField(
                ReflectionHelpers.loadClass(loader, DefaultServiceLocator.class.getName() + "$collectPolicy$2"), "INSTANCE"));
        ReflectionHelpers.setStaticField(CollectManager.class, "instance", null);
        ReflectionHelpers.setStaticField(JobManager.class, "instance", null);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PageCamRunner.INSTANCE.replaceInstructor(new DocumentEngine());
        CollectManager.init(app);
        return CollectManager.getInstance();
    }

    /** A new picture file in the app's pictures folder. */
    public static Uri picture(Application app, String name) throws IOException {
        File file = new File(app.getExternalFilesDir("Pictures"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PICTURE);
        }
        return Uri.fromFile(file);
    }

    /** A picture collected as CollectImagesForegroundService collects it. */
    public static CollectImage collect(Application app, CollectManager manager) throws IOException {
        MediaProcessor processor = manager.getMediaProcessor();
        List<MediaProcessor.ProgressUpdate> updates = processor.processUris(
                Collections.singletonList(picture(app, "page.png"))).toList().blockingGet();
        return manager.getImageRepository().createImage(updates.get(updates.size() - 1).getItems());
    }

    /**
     * The page engine of the device camera library, which no build here has (its stand-in finds
     * no engine): every picture is a document page titled "Invoice", given back unchanged.
     */
    static final class DocumentEngine implements PageCamInstructor {
        private byte[] image;

        @Override public void initialize(PageCamMode mode, boolean enableFaceDetection) { }

        @Override public void setRawImage(byte[] input, int width, int height, PageRotation pageRotation) {
            image = input;
        }

        @Override public void setCompressedImage(byte[] input, PageRotation pageRotation) {
            image = input;
        }

        @Override public AutoCaptureResult autoCapture(byte[] argb, int width, int height, PageRotation pageRotation, boolean isVideo) {
            throw new UnsupportedOperationException();
        }

        @Override public void setAutoCaptureEnabled(boolean enabled) { }

        @Override public byte[] getImage(OutputFormat format, int[] outputSize) {
            return image;
        }

        @Override public byte[] getImageDefault(OutputFormat format) {
            return image;
        }

        @Override public PageCamXmlResult getXml() {
            return new PageCamXmlParser("<PageCamera><ProcType>Plain</ProcType><ProcUnit>CPU</ProcUnit><DocType>Letter</DocType>"
                    + "<DocArea Conf=\"80\" x0=\"0\" y0=\"0\" x1=\"1\" y1=\"0\" x2=\"1\" y2=\"1\" x3=\"0\" y3=\"1\"/>"
                    + "<DocFeatures><TextType>Printed</TextType><Title Conf=\"70\">Invoice</Title></DocFeatures></PageCamera>").getResult();
        }

        @Override public void reset() { }

        @Override public void release() { }

        @Override public void stop() { }
    }
}
