package com.obnevio.clipper

import com.evernote.links.HrefValidator
import com.evernote.note.composer.draft.DraftResource
import com.evernote.render.EvernoteStoreUtils
import com.evernote.enml.validator.EnmlValidator
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info
import org.jsoup.Jsoup
import org.jsoup.nodes.Comment
import org.jsoup.nodes.Document
import org.jsoup.nodes.Element
import org.jsoup.nodes.Node
import org.jsoup.nodes.TextNode

/**
 * HTML to ENML converter.
 *
 * @param mImageSources A list of source URL string mapped to [DraftResource].
 *   When a node is `<img src=*">` and the src is in the list, it will be
 *   converted to an EN-MEDIA element.
 */
class EnmlConverter(private val mImageSources: Map<String, DraftResource>) : AnkoLogger {

    /**
     * Nodes are queued here and detached only after the whole tree has been walked, because
     * removing a node while its parent's childNodes() is being iterated would disturb that
     * iteration.
     */
    private val nodesToRemove: MutableList<Node> by lazy { mutableListOf<Node>() }

    /**
     * Children are cleaned before their parent, so a child queued for removal is still visited
     * even if the parent is later queued too.
     */
    private fun cleanNode(node: Node) {
        node.childNodes().forEach {
            cleanNode(it)
        }

        if (node is Element) {
            // do filter first
            val skipTag = skipTags.any { it.compareTo(node.tagName(), true) == 0 }
            // A skipped element is queued whole with its subtree and returns early, so none of the
            // tag or attribute rules below run for it.
            if (skipTag) {
                info { "skip node: ${node.tagName()}" }
                nodesToRemove.add(node)
                return
            }

            // convert some html elements to div
            if (!EnmlValidator.isAllowedTag(node.tagName())) {
                // Form tags become inline spans so they keep flowing with the text, while every
                // other disallowed tag becomes a block div.
                if (formTags.any { it.compareTo(node.tagName(), true) == 0 }) { // if tag has layout feature
                    // use <span> to replace <input> and <button> be replaced with <span> tags
                    node.tagName("span")
                } else {
                    node.tagName("div")
                }
            }

            // trim img tags with external src
            if (node.tagName().compareTo("img", true) == 0) {
                // jsoup returns an empty string for a missing attribute
                val src = node.attr("src").takeUnless { it.isEmpty() } ?: node.attr("data-lazy-src")
                // didn't consider the case for both src and data-lazy-src attribute
                // exists.
                if (src != null) {
                    // An image is kept only when its src is a data URI or a valid URL. It is
                    // turned into en-media only when that src is a key in mImageSources; a
                    // matching image that is not a key stays an img.
                    val ezSrc = src
                    if (ezSrc.startsWith("data:", true) ||
                            HrefValidator.isValid(ezSrc)) {
                        // we only keep image with data URI or image whose URL is
                        // declared as a resource
                        val resource = mImageSources.get(ezSrc)
                        if (resource != null) {
                            // replace img by en-media
                            node.tagName("en-media")
                            // A resource with no mime type gets the generic binary type, so the
                            // type attribute is never empty.
                            node.attr("type", resource.mime ?: "application/octet-stream")
                            node.attr("hash", resource.getHashHex())
                            node.removeAttr("src")
                        }
                    } else {
                        // other url not supported
                        nodesToRemove.add(node)
                    }
                } else {
                    // no source, remove
                    nodesToRemove.add(node)
                }
            } else if (node.tagName().compareTo("en-note", true) == 0) {
                // A nested en-note becomes a div so the output holds no second en-note element.
                node.tagName("div")
            } else if (node.tagName().compareTo("a", true) == 0) {
                // trim href=""
                val href = EvernoteStoreUtils.stripWhitespace(node.attr("href"))
                // Links pointing at an in-page anchor ("#...") or at a valid URL are kept; any
                // other href queues the whole link for removal.
                if (href != null) {
                    if (!href.startsWith("#") && !HrefValidator.isValid(href)) {
                        nodesToRemove.add(node)
                    }
                }
            }

            // remove or filter attributes
            val attributesToRemove = node.attributes()
                    .filter { attr -> classAttributes.any { it.compareTo(attr.key, true) == 0 } || !EnmlValidator.isAllowedAttribute(node.nodeName(), attr.key) }
                    .map { it.key }
                    .union(node.attributes()
                            .filter {
                                // ignore invalid char
                                EnmlValidator.containsInvalidXmlChar(it.value)
                            }
                            .map {
                                // The union drops duplicates, so a key caught by both filters is
                                // removed only once.
                                it.key
                            }
                    )
            attributesToRemove.forEach {
                node.removeAttr(it)
            }
        } else if (node is TextNode) {
            // ignore invalid char
            if (EnmlValidator.containsInvalidXmlChar(node.text())) {
                // The whole text node is dropped rather than having the bad characters stripped
                // out.
                nodesToRemove.add(node)
            }
        } else if (node is Comment) {
            nodesToRemove.add(node)
        }
    }

    /**
     * Each call ends by clearing the queue, so one instance can be reused; two calls running at
     * the same time would share the queue.
     */
    fun clean(html: String): String {
        val doc = Jsoup.parse(html)
        // XML syntax makes void elements self-close, which ENML needs.
        doc.outputSettings().syntax(Document.OutputSettings.Syntax.xml)

        // body tag will be added to the doc automatically...
        val body = doc.body()

        cleanNode(body)
        nodesToRemove.forEach {
            it.remove()
        }
        nodesToRemove.clear()
        // Only the body element's markup is returned; html and head are left out.
        return body.outerHtml()
    }

    companion object {

        // overridden formElements
        private val formTags = arrayOf("object", "button", "input", "label", "select", "textarea")

        private val skipTags = arrayOf("script", "noscript", "style", "meta", "title", "link")

        private val classAttributes = arrayOf("class")
    }
}
