package com.obnevio.discoveryinxiang.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** Vertical list layout of the follow lists. */
class CustomLayoutManager(context: Context) : LinearLayoutManager(context)
