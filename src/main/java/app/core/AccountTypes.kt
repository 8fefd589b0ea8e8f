/*
 * Classifies the current login into one of four account types by checking, in order, whether the
 * active account is local-only, whether any known account is local-only, and finally the active
 * session's region flag; isPersonal is true only for the last PERSIONAL result.
 */
package app.core

import com.evernote.util.AppLocator as Global

object AccountTypes {
    enum class AccountType {
        /**
         * 商务-商务账号
         */
        BUSINESS_BUSINESS,
        /**
         * 商长-个人账号
         */
        BUSINESS_PERSIONAL,
        /**
         * 个人账号
         */
        PERSIONAL,
        /**
         * 国际版账号
         */
        EN
    }

    @JvmStatic
    fun getAccountType(): AccountType {
        val active = Global.accountManager().account
        if(active.isLocalOnly()){
            return AccountType.BUSINESS_BUSINESS
        }
        var isHasLocalAccount = false//不过滤被删除账号下面的其他商长账号
        // Any local-only account in the full account list, not just the active one, yields
        // BUSINESS_PERSIONAL; the loop keeps scanning after a match.
        for (item in Global.accountManager().getAccounts()){
            if(item.isLocalOnly()){
                isHasLocalAccount =  true
            }
        }
        if(isHasLocalAccount){
            return AccountType.BUSINESS_PERSIONAL
        }
        val isPersonal = Global.accountManager().account.sessionInfo.isChinaAccount()
        return if(!isPersonal){
            AccountType.EN
        }else{
            AccountType.PERSIONAL
        }
    }

    @JvmStatic
    fun isPersonal(): Boolean = getAccountType() == AccountType.PERSIONAL
}
