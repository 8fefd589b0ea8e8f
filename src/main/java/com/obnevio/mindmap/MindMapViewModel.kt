/*
 * Holds the mind map's current mode for the toolbar and sends mode switches to the editor.
 * toggleModel only sends a command; the LiveData changes later, when the editor reports back
 * through setMode.
 */
package com.obnevio.mindmap

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.note.composer.richtext.script.CeJavascriptCommand
import com.evernote.note.composer.richtext.script.NoteEditorBridge
import com.evernote.note.composer.richtext.script.exec
import kotlinx.coroutines.launch

class MindMapViewModel : ViewModel() {

    val modes = arrayOf(MindMapMode.OUTLINE, MindMapMode.MINDMAP)

    val modeLiveData by lazy { MutableLiveData<MindMapMode>() }

    val linkEventsLiveData by lazy { MutableLiveData<Pair<String?, Map<String, Boolean>?>>() }


    /**
     * 切换模式
     */
    fun toggleModel(jsBridge: NoteEditorBridge) {
        val mode = modeLiveData.value
        // Picks the first mode that differs from the current one; when no mode is set yet, this is
        // OUTLINE.
        val nextMode = modes.filter { it != mode }.first()
        viewModelScope.launch {
            jsBridge.exec(
                CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_MODE,
                cmdStringValue = "'${nextMode.value}'"
            )
        }
    }

    /**
     * 设置模式，会根据webview前端的模式设置View的模式数据
     */
    fun setMode(mode: String) {
        // The match is case-sensitive, and an unknown string throws NoSuchElementException.
        val find = modes.first { it.value == mode }
        //设置LiveData
        modeLiveData.value = find
    }

}
