/*
 * Holds template launch parameters and derives from them the editor type name and a URL query
 * string. The query always starts with the promo flag, and each non-empty id is appended after it
 * as another parameter.
 */
package com.evernote.android.ce.javascript.bridge

import android.text.TextUtils
import com.evernote.common.editor.javascript.template.TemplateCategory

class TemplateUrlParams  (
    val templateType: TemplateCategory,
    private val promo: Boolean,
    private val seriesid: String,
    private val subseriesId: String,
    private val templateId: String
) {

    fun getEditorType(): String =
            when (templateType) {
                TemplateCategory.SUPER_TEMPLATE -> "superTemplate"
                TemplateCategory.NOTEBOOK_TEMPLATE -> "noteEditor"
            }

    /**
     * For example, promo true, seriesid "s1", an empty subseriesId and templateId "t2" give
     * "?promo=true&seriesId=s1&templateId=t2".
     */
    fun buildQuery() : String {
        var query = StringBuilder()
            .append("?promo=")
            .append(promo)
            .toString()

        if (!TextUtils.isEmpty(seriesid)) {
            query = StringBuilder(query).append("&seriesId=").append(seriesid).toString()
        }
        if (!TextUtils.isEmpty(subseriesId)) {
            query = if (!TextUtils.isEmpty(query)) {
                StringBuilder(query).append("&subseriesId=").append(subseriesId).toString()
            } else {
                StringBuilder(query).append("subseriesId=").append(subseriesId).toString()
            }
        }
        if (!TextUtils.isEmpty(templateId)) {
            query = if (!TextUtils.isEmpty(query)) {
                StringBuilder(query).append("&templateId=").append(templateId).toString()
            } else {
                StringBuilder(query).append("templateId=").append(templateId).toString()
            }
        }

        return query
    }
}
