/*
 * An RxJava function that maps each incoming item, cast to Throwable, to the fixed code -1; the
 * AppNavigation argument is ignored.
 */
package com.evernote.util;

class ErrorCodeMapper
    implements io.reactivex.functions.Function
{

    ErrorCodeMapper(AppNavigation appnavigation)
    {
    }

    @Override
    public Object apply(Object obj)
        throws Exception
    {
        obj = (Throwable)obj;
        return Integer.valueOf(-1);
    }
}
