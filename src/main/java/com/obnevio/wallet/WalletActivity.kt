package com.obnevio.wallet

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.obnevio.voicenote.R

/**
 * The wallet opened from the "mine" screen: the account's coin balance, kept current while the
 * screen is open, and the way to recharge it.
 */
class WalletActivity : AppCompatActivity(), WalletManager.BalanceListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        showBalance(WalletManager.getInstance().totalBalanceText)
        findViewById<Button>(R.id.wallet_recharge)!!.setOnClickListener {
            startActivity(WalletRechargeActivity.createIntent(this, null, false))
        }
        WalletManager.getInstance().addBalanceListener(this)
    }

    override fun onResume() {
        super.onResume()
        WalletManager.getInstance().fetchBalance()
    }

    override fun onBalanceChanged(nonItunesBalance: String?, unit: String?) {
        if (nonItunesBalance != null) {
            showBalance(nonItunesBalance)
        }
    }

    private fun showBalance(balance: String?) {
        findViewById<TextView>(R.id.wallet_balance)!!.text =
            getString(R.string.wallet_balance_value, balance ?: "0", getString(R.string.ever_coin))
    }

    override fun onDestroy() {
        WalletManager.getInstance().removeBalanceListener(this)
        super.onDestroy()
    }

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            context ?: return
            context.startActivity(Intent(context, WalletActivity::class.java))
        }
    }
}
