/*
 * Holds two flags describing how an email activity ended, and passes them between components as a
 * Parcelable. writeToParcel and Creator.createFromParcel must keep the same field order. equals
 * and hashCode compare by value, so two instances with the same flags are interchangeable.
 */
package com.evernote.ui

import android.os.Parcel
import android.os.Parcelable

class EmailActivityResult(
    val isSendFailed: Boolean,
    val isSuccess: Boolean
) : Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            other is EmailActivityResult && (this.isSendFailed == other.isSendFailed && this.isSuccess == other.isSuccess)
        }
    }

    override fun hashCode(): Int {
        // Each flag becomes 0 or 1, so the four combinations hash to 0, 1, 31 and 32. For example,
        // send failed and not successful gives 1 * 31 + 0 = 31.
        var result = if (this.isSendFailed) 1 else 0
        result = result * 31 + if (this.isSuccess) 1 else 0
        return result
    }

    override fun toString(): String {
        var builder = StringBuilder().append("EmailActivityResult(isSendFailed=").append(this.isSendFailed).append(", isSuccess=")
        return builder.append(this.isSuccess).append(")").toString()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // isSendFailed is written first and isSuccess second, and createFromParcel reads them back
        // in that order. Swapping either side would swap the flags.
        dest.writeInt(if(this.isSendFailed) 1 else 0)
        dest.writeInt(if(this.isSuccess) 1 else 0)
    }

    class Creator : Parcelable.Creator<EmailActivityResult> {

        override fun createFromParcel(source: Parcel): EmailActivityResult {
            // Any nonzero int reads as true. The first read fills isSendFailed and the second
            // fills isSuccess.
            return EmailActivityResult(source.readInt() != 0, source.readInt() != 0)
        }

        override fun newArray(size: Int): Array<EmailActivityResult?> {
            return arrayOfNulls(size)
        }

    }

    companion object {

        /**
         * A shared instance with both flags false.
         */
        val empty = EmailActivityResult(isSendFailed = false, isSuccess = false)

        @JvmField
        val CREATOR = Creator()

    }

}
