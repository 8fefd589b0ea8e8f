package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

/**
 * One page of published notes (a search, a topic, a tag); pagination.pageBreak is where the next
 * page starts, empty on the last one.
 */
@Keep
data class NoteFeedsListResponse(val blogNote: ArrayList<NoteFeedsItem>?, val pagination: NotePagination?)
