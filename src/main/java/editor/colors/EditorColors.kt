/*
 * Holds editor color values: resolveColor returns the stored default color when asked, and
 * otherwise reads the edit bar icon color from the given context's resources.
 */
package editor.colors

import android.content.Context
import android.graphics.Color
import com.evernote.Evernote
import com.obnevio.voicenote.R

object EditorColors {

    private val defaultColor = Color.parseColor("")
    private val blackColor = Evernote.getAppContext().resources.getColor(R.color.supernote_edit_bar_icon)
    @JvmStatic
    var customColor = 0

    @JvmStatic
    fun resolveColor(context: Context, default: Boolean) = if (default) defaultColor else context.resources.getColor(R.color.supernote_edit_bar_icon)
}
