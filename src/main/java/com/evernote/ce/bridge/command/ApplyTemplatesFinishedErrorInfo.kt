/*
 * Error details for applying templates; Gson writes them as errorCode and errorMsg, and the code
 * defaults to null.
 */
package com.evernote.ce.bridge.command

import com.google.gson.annotations.SerializedName

data class ApplyTemplatesFinishedErrorInfo(
        @SerializedName("errorCode")
        val errorCode: Int? = null,
        @SerializedName("errorMsg")
        val errorMessage: String?
)
