/*
 * Completion step for a link request. It reads the GenerateLinkResponseBean that a consumer left
 * in the shared Ref and reports either an ApiException built from its status or the link URL to
 * the optional ResultListener.
 */
package app.velvitra.update

import android.net.Uri
import e.s.q.error.ErrorHandler
import e.s.q.listener.ResultListener
import com.evernote.util.AppLocator as Global
import com.obnevio.retrofit.bean.velvitra.GenerateLinkResponseBean
import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

/**
 * Reports a failed status from the stored response; otherwise reports the link
 * with the current user's name appended.
 */
internal class GenerateLinkCompleteAction(private val ref: Ref.ObjectRef<GenerateLinkResponseBean>,
                                          private val callback: ResultListener?) : Action
{
    override fun run()
    {
        // The account lookup runs before the status check, so it happens on both the error path
        // and the success path.
        val phoneAccount = Global.accountManager().account
        val account = phoneAccount.info()
        // Any nonzero status counts as a failure. Status 0 falls through to the success branch.
        if (ref.element != null && ref.element!!.commonResponse.status != 0)
        {
            callback?.onError(ErrorHandler.ApiException(ref.element!!.commonResponse.status))
        }
        else
        {
            // The display username is preferred over the plain user name and is escaped by
            // Uri.encode. For example, url "…?id=1" with the name "a b" gives
            // "…?id=1&userName=a%20b". Appending with "&" assumes the url already has a query
            // string.
            callback?.onSuccess(
                ref.element!!.url +
                        "&userName=" +
                        Uri.encode(if (account.hasDisplayUsername()) account.getDisplayUsername() else account.getUserName()))
        }
    }
}
