/*
 * Loads published notes from the discovery service 20 at a time and shows them in a list with
 * pull-to-refresh, plus an error view with retry. The request path, query parameter, title and
 * tracking action all come from intent extras, which start() fills in for a keyword search.
 * pageToken carries the server's page break from one response into the next request, while
 * isLoading, loaded and hasMore decide whether a call to loadData may run. The response handlers
 * switch between the list and the error view.
 */
package com.obnevio.discoveryinxiang

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.http.HttpManager
import com.evernote.ui.EvernoteActivity
import com.evernote.util.AppLocator
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.NoteFeedsListResponse
import com.obnevio.discoveryinxiang.ui.adapter.NoteFeedsAdapter
import com.obnevio.voicenote.R
import net.melsatia.TextResponseCallback

/**
 * A paged list of published notes that share something: a search keyword or a topic. Pulling
 * down reloads from the first page; reaching the footer loads the next page.
 */
open class EverHubNoteAggregationActivity : EvernoteActivity() {

    lateinit var layoutManager: LinearLayoutManager
    lateinit var adapter: NoteFeedsAdapter
    @JvmField
    var firstVisiblePosition = RecyclerView.NO_POSITION
    @JvmField
    var lastVisiblePosition = RecyclerView.NO_POSITION
    /** Where the next page starts; empty asks for the first page. */
    @JvmField
    var pageToken = ""

    private lateinit var refreshLayout: SwipeRefreshLayout
    private lateinit var errorLayout: View
    /**
     * Set while a request is in flight, so scroll and refresh triggers that arrive meanwhile are
     * dropped; both response handlers clear it.
     */
    private var isLoading = false
    /**
     * Becomes true after the first page that parses; until then only a request in flight stops
     * loadData.
     */
    private var loaded = false
    private var hasMore = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ever_hub_note_aggregation)
        findViewById<TextView>(R.id.aggregation_title)!!.text = intent.getStringExtra(EXTRA_TITLE)
        findViewById<View>(R.id.aggregation_close)!!.setOnClickListener(AggregationCloseClickListener(this))
        findViewById<View>(R.id.aggregation_retry)!!.setOnClickListener(AggregationRetryClickListener(this))
        errorLayout = findViewById(R.id.aggregation_error)!!
        refreshLayout = findViewById(R.id.aggregation_refresh)!!
        refreshLayout.setOnRefreshListener(AggregationRefreshListener(this))
        layoutManager = LinearLayoutManager(this)
        adapter = NoteFeedsAdapter(intent.getStringExtra(EXTRA_TRACK_ACTION) ?: "aggregation")
        findViewById<RecyclerView>(R.id.aggregation_list)!!.apply {
            layoutManager = this@EverHubNoteAggregationActivity.layoutManager
            adapter = this@EverHubNoteAggregationActivity.adapter
            addOnScrollListener(AggregationScrollListener(this@EverHubNoteAggregationActivity))
        }
        loadData()
    }

    override fun isPinLockable(): Boolean = true

    /** Loads the page that pageToken names; once the last page is in, only a refresh loads again. */
    fun loadData() {
        // Example: page 3 comes back without a page break, so hasMore is false; a later footer
        // call returns here, but a pull-to-refresh passes because isRefreshing is true, and with
        // pageToken empty it reloads page one.
        if (isLoading || (loaded && !hasMore && !refreshLayout.isRefreshing)) {
            return
        }
        isLoading = true
        // Captured before the request, so the handler still knows whether to replace or append
        // after pageToken has been overwritten.
        val firstPage = pageToken.isEmpty()
        val account = AppLocator.accountManager().account
        with(HttpManager.getInstance().newGetRequest()) {
            setUrl("${account.info().serviceUrl}/third/discovery/client/restful/public/${intent.getStringExtra(EXTRA_PATH)}")
            addHeader("auth", account.authToken)
            // Name and value come from the extras; start() sends keyword with the search text.
            addParam(intent.getStringExtra(EXTRA_PARAM_NAME), intent.getStringExtra(EXTRA_PARAM_VALUE))
            addParam("pagination.pageSize", "20")
            if (!firstPage) {
                addParam("pagination.pageBreak", pageToken)
            }
            execute(object : TextResponseCallback() {
                override fun onFailure(code: Int, error: String?) {
                    isLoading = false
                    refreshLayout.isRefreshing = false
                    // A failed next page keeps the notes already shown.
                    if (adapter.isEmpty()) {
                        errorLayout.visibility = View.VISIBLE
                        refreshLayout.visibility = View.GONE
                    }
                }

                override fun onSuccess(code: Int, response: String?) {
                    isLoading = false
                    refreshLayout.isRefreshing = false
                    // A null or unparsable body gives null and is handled as a failure.
                    val page = runCatching { Gson().fromJson(response, NoteFeedsListResponse::class.java) }.getOrNull()
                    if (page == null) {
                        onFailure(code, response)
                        return
                    }
                    loaded = true
                    // A missing pagination block or page break leaves the token empty, which both
                    // ends paging and makes the next permitted load ask for page one.
                    pageToken = page.pagination?.pageBreak ?: ""
                    hasMore = pageToken.isNotEmpty()
                    if (firstPage) adapter.setNotes(page.blogNote, hasMore) else adapter.appendNotes(page.blogNote, hasMore)
                    errorLayout.visibility = View.GONE
                    refreshLayout.visibility = View.VISIBLE
                }
            })
        }
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_PATH = "path"
        const val EXTRA_PARAM_NAME = "param_name"
        const val EXTRA_PARAM_VALUE = "param_value"
        const val EXTRA_TRACK_ACTION = "track_action"

        /** The notes that the service finds for a search keyword. */
        @JvmStatic
        fun start(context: Context, keyword: String) {
            // Search results are read from blog-note/search under the account's service URL and
            // tracked as search_result.
            val intent = Intent(context, EverHubNoteAggregationActivity::class.java)
                .putExtra(EXTRA_TITLE, context.getString(R.string.note_feeds_search_title, keyword))
                .putExtra(EXTRA_PATH, "blog-note/search")
                .putExtra(EXTRA_PARAM_NAME, "keyword")
                .putExtra(EXTRA_PARAM_VALUE, keyword)
                .putExtra(EXTRA_TRACK_ACTION, "search_result")
            context.startActivity(intent)
        }
    }
}
