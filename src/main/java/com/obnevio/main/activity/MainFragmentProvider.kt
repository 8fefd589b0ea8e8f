/*
 * Contract for a host that hands out the main screen's tab fragments and switches between them;
 * the home and mine getters are non-null, while the search, hub and shortcut getters may return
 * null, so callers must check those.
 */
package com.obnevio.main.activity

import com.evernote.ui.EvernoteFragment
import com.obnevio.discoveryinxiang.EverHubHomeFragment
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment

interface MainFragmentProvider {
    /**
     * 获取我的页面的fragment
     */
    fun getMineFragment(): MineFragment
    /**
     * 获取搜索页面的fragment
     */
    fun getSearchFragment(): SearchFragment?
    /**
     * 获取everhub页面的fragment
     */
    fun getEverHubHomeFragment(): EverHubHomeFragment?
    /**
     * 获取首页的fragment
     */
    fun getHomeFragment(): HomeFragment
    /**
     * 获取快捷键页面的fragment
     */
    fun getShortcutListFragment(): ShortcutListFragment?

    /**
     * 切换页面
     */
    fun switchFragment(targetFragment: EvernoteFragment?)
}
