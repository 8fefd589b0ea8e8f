package com.evernote.util;

import java.util.List;

/**
 * A type token that carries the generic type List of AppNavigation.Entry at runtime. The
 * constructor argument is ignored.
 */
class ListTypeAdapterToken extends e.f.d.d0.a<List<AppNavigation.Entry>>
{

    ListTypeAdapterToken(AppNavigation appnavigation)
    {
    }
}
