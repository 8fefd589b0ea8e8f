package com.evernote.ui;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.buildprops.ReleaseProperties;
import com.evernote.client.analytics.EventTracker2;
import com.evernote.ui.pinlock.LockableActivity;
import com.evernote.util.ErrorReporter;
import com.evernote.util.FileUtils2;
import com.obnevio.voicenote.R;

import app.text.TextHelpers;

import io.reactivex.functions.Consumer;

import java.util.concurrent.Callable;

public class InformationActivity extends com.evernote.ui.pinlock.LockableActivity
{
    static String getCopyrightYear(InformationActivity activity) {
        String filename = "2021";
        if (activity == null) {
            throw null;
        }
        String copyRightYear = ReleaseProperties.getInstance(Evernote.getAppContext()).getFileInfoValue(ReleaseProperties.PropertyFile.BUILD, ReleaseProperties.InfoKey.COPYRIGHT_YEAR);
        TextHelpers.logAppendedWarning(TextHelpers.newBuilderWith("getCopyRightYear from ReleaseProperties :"), (copyRightYear == null ? "null" : copyRightYear), LOGGER, null);
        if (copyRightYear == null || copyRightYear.equals("null")) {
            LOGGER.info("getCopyRightYear from stable value :" + filename, null);
        } else {
            filename = copyRightYear;
        }
        return filename;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.information_layout);
        final TextView mesg = (TextView)findViewById(R.id.mesg);
        io.reactivex.Single.fromCallable(new Callable<CharSequence>() {
            @Override
            public CharSequence call() throws Exception {
                String raw = FileUtils2.readRawResourceText(getApplicationContext(), R.raw.notice).toString().replace("\n", "<br/>").replaceFirst("Copyright 2007-2019 Example Corp", TextHelpers.newBuilderWith("Copyright 2007-").append(InformationActivity.getCopyrightYear(InformationActivity.this)).append(" Example Corp").toString());
                // From Nougat on, the flag overload is used; flag 0 is the legacy parsing mode.
                return ErrorReporter.isNougatOrLater() ? Html.fromHtml(raw, 0) : Html.fromHtml(raw);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).onErrorReturnItem("").observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<CharSequence>() {
            @Override
            public void accept(CharSequence sequence) throws Exception {
                mesg.setText(sequence);
            }
        }, io.reactivex.internal.functions.Functions.ON_ERROR_MISSING);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Sent on every start, so returning to the screen counts as another view.
        EventTracker2.trackPageView("/attributions");
    }
}
