package com.obnevio.notebook.viewmodel

import androidx.lifecycle.ViewModel

/**
 * The notebook picker's view model (NotebookActivity), kept for the activity's lifetime across
 * configuration changes; the picker keeps no state in it yet.
 */
class NotebookViewModel : ViewModel()
