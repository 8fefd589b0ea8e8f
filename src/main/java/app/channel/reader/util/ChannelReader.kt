package app.channel.reader.util

import android.content.Context
import com.evernote.buildprops.ReleaseProperties

/**
 * The release channel that this build was handed out through: the build's referral code.
 */
object ChannelReader {

    /** The channel, or [defaultChannel] when the build names none. */
    @JvmStatic
    fun getChannel(context: Context, defaultChannel: String): String {
        val code = ReleaseProperties.getInstance(context).referralCode
        return if (code.isNullOrEmpty()) defaultChannel else code
    }
}
