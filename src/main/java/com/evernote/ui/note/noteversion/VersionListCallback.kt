package com.evernote.ui.note.noteversion

import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.note.bean.NoteVersionResponse
import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit callback for one page of note versions; every outcome, including a thrown exception, posts a
 * VersionListResult carrying the loadMore flag.
 */
class VersionListCallback internal constructor(private val viewModel: HistoryListViewModel, private val loadMore: Boolean) : Callback<ResponseBody> {

    /**
     * Network failure: clears the loading flag and posts an unsuccessful result with the
     * throwable's message.
     */
    override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
        viewModel.loading = false
        val result = HistoryListViewModel.VersionListResult()
        result.loadMore = loadMore
        result.success = false
        result.errorMessage = t.message.toString()
        viewModel.resultLiveData.postValue(result)
        if (logging.core.Logger.isLoggable(3, null)) {
            logging.core.Logger.log(3, null, null, "NoteVersionViewModel onFailure = " + t.message)
        }
    }

    override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
        if (logging.core.Logger.isLoggable(3, null)) {
            logging.core.Logger.log(3, null, null, "NoteVersionViewModel onResponse")
        }
        try {
            viewModel.loading = false
            val result = HistoryListViewModel.VersionListResult()
            result.loadMore = loadMore
            // Only HTTP 200 counts as success; other codes still go through body parsing below.
            result.success = response.code() == 200

            val body = response.body()
            // With no body, the result is posted without a response, so observers must handle a
            // null response.
            if (body == null) {
                viewModel.resultLiveData.postValue(result)
                return
            }

            // The body can be read only once, so it is converted to a string before parsing.
            val json = body.string()

            val gson = Gson()
            val versionResponse = gson.fromJson(json, NoteVersionResponse::class.java)

            versionResponse?.let {
                val verList = versionResponse.data
                verList?.forEach { node ->
                    var index = 0
                    // Avatars are handed out in order of the uid keys and wrap around; with three
                    // avatars the fourth user gets the first one. An empty avatar list makes the
                    // modulo throw, which the catch below reports as an unsuccessful result.
                    node.uids.keys.forEach {
                        val userInfo = UserInfo(it, "", viewModel.userAvatars[index % viewModel.userAvatars.size], null)
                        node.userInfos.add(userInfo)
                        index++
                    }
                }
            }


            result.response = versionResponse
            viewModel.resultLiveData.postValue(result)
        } catch (e: Exception) {
            if (logging.core.Logger.isLoggable(6, null)) {
                logging.core.Logger.log(6, null, null, "getNoteVersionList e: $e")
            }
            val failed = HistoryListViewModel.VersionListResult()
            failed.loadMore = loadMore
            failed.success = false
            failed.errorMessage = e.message.toString()
            viewModel.resultLiveData.postValue(failed)
        }
    }


}
