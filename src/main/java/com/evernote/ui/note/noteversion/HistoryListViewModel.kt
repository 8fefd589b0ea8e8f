package com.evernote.ui.note.noteversion

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evernote.ui.note.bean.NoteVersionResponse
import com.evernote.ui.note.noteversion.api.NoteVersionApiProvider
import com.evernote.util.AppLocator

/**
 * Loads a note's versions a page at a time from the version service and posts each page (or the
 * failure) to resultLiveData; one page loads at a time.
 */
class HistoryListViewModel : ViewModel() {

    /** One page: whether it loaded, what it holds, and whether it follows the pages shown. */
    class VersionListResult {
        var loadMore = false
        var success = false
        var errorMessage: String? = null
        var response: NoteVersionResponse? = null
    }

    @Volatile
    var loading = false

    val resultLiveData = MutableLiveData<VersionListResult>()

    /** Colours given to the editors' avatars in turn. */
    var userAvatars: List<String> = AVATAR_COLORS

    /**
     * Asks for the page of versions older than the given time (0 for the newest); loadMore marks a
     * page that follows those already shown.
     */
    fun loadVersions(guid: String, before: Long, loadMore: Boolean): Boolean {
        if (loading) {
            return false
        }
        val account = AppLocator.accountManager().account
        if (!account.isLoggedIn()) {
            return false
        }
        loading = true
        NoteVersionApiProvider.getApi().getVersionList(
            account.info().getShardId(), guid, before, PAGE_SIZE,
            account.getAuthTokenOrThrow(), if (account.isBusiness()) 1 else 0
        ).enqueue(VersionListCallback(this, loadMore))
        return true
    }

    companion object {
        const val PAGE_SIZE = 20
        val AVATAR_COLORS = listOf("#F5A623", "#4A90E2", "#7ED321", "#D0021B", "#9013FE", "#50E3C2")
    }
}
