/*
 * Turns a JSON summary description into HTML by filling placeholders in a raw-resource template
 * and emits that HTML as the single item. The template is cached in SummaryTemplate.template and
 * read from the resource only while the cache is null or empty.
 */
package com.obnevio.clipper

import android.text.TextUtils
import android.util.Log
import com.evernote.Evernote
import com.evernote.note.composer.richtext.NoteHtmlWriter
import com.evernote.util.FileUtils2
import com.google.gson.Gson
import com.obnevio.clipper.bean.AbstractInfoBean
import com.obnevio.voicenote.R
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

internal class SummarySource<T>(val infoJson: String) : ObservableOnSubscribe<String> {
    override fun subscribe(emitter: ObservableEmitter<String>) {
        // If the JSON parses to null, the stream terminates with an error.
        val mHtmlInfoJsonBean = Gson().fromJson(infoJson, AbstractInfoBean::class.java)
        mHtmlInfoJsonBean?.also { abstractInfoBean ->
            if(TextUtils.isEmpty(SummaryTemplate.template)){
                SummaryTemplate.template = FileUtils2.readRawResourceText(Evernote.getAppContext(), R.raw.note_abstract_enml).toString()
            }
            // Each placeholder is replaced case-insensitively wherever it appears. The three text
            // fields are HTML-escaped, while imageNum and readTime are written as plain numbers.
            val summaryHtml: String = StringBuilder().append(SummaryTemplate.template)
                    .toString()
                    .replace("{note_abstract_enml_summary}", NoteHtmlWriter.escapeHtmlString(abstractInfoBean.summary), true)
                    .replace("{note_abstract_enml_characterNumber}", NoteHtmlWriter.escapeHtmlString(abstractInfoBean.characterNumber), true)
                    .replace("{note_abstract_enml_imageNum}", abstractInfoBean.imageNum.toString(), true)
                    .replace("{note_abstract_enml_readTime}", if (abstractInfoBean.readTime > 0) abstractInfoBean.readTime.toString() else "1", true)
                    .replace("{note_abstract_enml_evaluationLink}", NoteHtmlWriter.escapeHtmlString(abstractInfoBean.evaluationLink), true)
            if (Log.isLoggable(SummaryTemplate.loggerTag, Log.INFO)) {
                Log.i(SummaryTemplate.loggerTag, "summaryHtml\n$summaryHtml")
            }
            // The error path calls onComplete after onError, which the emitter ignores once the
            // stream has ended.
            if (TextUtils.isEmpty(summaryHtml)) {
                emitter.onError(Throwable("summaryHtml is null"))
                emitter.onComplete()
            }else {
                // The success path emits the HTML without calling onComplete.
                emitter.onNext(summaryHtml)
            }
        } ?: emitter.onError(Throwable("infoJson is null"))
    }

}
