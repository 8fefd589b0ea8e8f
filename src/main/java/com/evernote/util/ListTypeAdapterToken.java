/*
 * Gson type token for List<AppNavigation.Entry>; the constructor argument is ignored.
 */
package com.evernote.util;

import java.util.List;

class ListTypeAdapterToken extends com.google.gson.reflect.TypeToken<List<AppNavigation.Entry>>
{

    ListTypeAdapterToken(AppNavigation appnavigation)
    {
    }
}
