package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel

/**
 * The main screen's view model; MainActivity keeps it for the activity's lifetime and calls nothing
 * on it yet.
 */
class MainPresenter : ViewModel()
