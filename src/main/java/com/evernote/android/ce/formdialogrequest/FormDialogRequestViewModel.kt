package com.evernote.android.ce.formdialogrequest

import androidx.lifecycle.ViewModel
import com.evernote.android.ce.event.FormDialogRequest

/** Keeps the editor's form request while its dialog screen is shown. */
class FormDialogRequestViewModel(val request: FormDialogRequest) : ViewModel()
