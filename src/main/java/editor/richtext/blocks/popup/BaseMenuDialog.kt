package editor.richtext.blocks.popup

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import com.obnevio.voicenote.R

/**
 * A menu of block types at the bottom of the screen: the subclass binds the items' clicks and
 * marks the current type once the menu is laid out.
 */
abstract class BaseMenuDialog(context: Context) :
    android.app.Dialog(context, R.style.SuperNoteFontStyleBottomDialog), View.OnClickListener {

    protected abstract fun highlightSelected()

    protected abstract fun bindClickListeners()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_block_type_menu)
        window?.run {
            setGravity(Gravity.BOTTOM)
            setWindowAnimations(R.style.BottomDialog_Animation)
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        bindClickListeners()
        highlightSelected()
    }
}
