package paywall.info

import com.obnevio.supernote.paywall.model.PaywallInfo
import i.a.u
import o.j0.h_2
import o.j0.l_2

/**
 * Both calls send the auth token as the "auth" header and return the paywall info.
 */
interface PaywallApi {

    @l_2(
        value = "third/limitation/updateUserFreeTrial"
    )
    fun updateFreeTrial(@h_2("auth") auth:String?): u<PaywallInfo>

    @l_2(
        value = "third/limitation/freeTrialInfo"
    )
    fun fetchFreeTrialInfo(@h_2("auth") auth:String?): u<PaywallInfo>
}
