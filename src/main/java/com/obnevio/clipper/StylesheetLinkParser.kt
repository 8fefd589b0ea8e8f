/*
 * Parses the HTML with jsoup and emits the distinct href values of stylesheet-like link elements,
 * in document order.
 */
package com.obnevio.clipper

import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import org.jsoup.Jsoup

internal class StylesheetLinkParser(private val html: String) : SingleOnSubscribe<Set<String>> {

    override fun subscribe(it: SingleEmitter<Set<String>>) {
        val doc = Jsoup.parse(html.replace("\n", ""))
        it.onSuccess(LinkedHashSet<String>().apply {
            // A link matches if its href ends in css, its rel is stylesheet, or its type is
            // text/css.
            for (element in doc.select("link[href\$='css'], link[rel='stylesheet'], link[type='text/css']")) {
                val attr = element.attr("href")
                if (attr != null) {
                    this.add(attr)
                }
            }
        }.toSet())
    }
}
