/*
 * Declares Retrofit POST endpoints for free-trial paywall data; each sends the token as the "auth"
 * header and emits a PaywallInfo.
 */
package paywall.info

import com.obnevio.supernote.paywall.model.PaywallInfo
import io.reactivex.Observable
import retrofit2.http.Header
import retrofit2.http.POST

interface PaywallApi {

    @POST(
        value = "third/limitation/updateUserFreeTrial"
    )
    fun updateFreeTrial(@Header("auth") auth:String?): Observable<PaywallInfo>

    @POST(
        value = "third/limitation/freeTrialInfo"
    )
    fun fetchFreeTrialInfo(@Header("auth") auth:String?): Observable<PaywallInfo>
}
