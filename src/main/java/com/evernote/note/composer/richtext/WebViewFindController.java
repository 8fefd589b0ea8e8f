/*
 * Adapts a WebView's built-in find-in-page to the FindListener interface, forwarding searches,
 * next-match steps, clearing, and match-count results.
 */
package com.evernote.note.composer.richtext;

import android.webkit.WebView;

public class WebViewFindController
  implements FindListener
{
  protected WebView webView;
  protected FindListener.FindResultListener findListener;

  public WebViewFindController(WebView webView)
  {
    this.webView = webView;
  }

  @Override
  public void setSearchVisible(boolean visible)
  {
    // The flag is passed to WebView.findNext as the search direction: true steps forward, false
    // steps backward.
    this.webView.findNext(visible);
  }

  @Override
  public void setFindResultListener(FindListener.FindResultListener findResultListener)
  {
    this.findListener = findResultListener;
    if (this.findListener == null) {
      this.webView.setFindListener(null);
      return;
    }
    // The wrapper reads the field on each callback, so a result that arrives after the field
    // changes goes to the current listener, or is dropped if the field is null.
    this.webView.setFindListener(new WebView.FindListener()
    {
      @Override
      public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting)
      {
        FindListener.FindResultListener findListener = WebViewFindController.this.findListener;
        if (findListener != null)
          findListener.onFindResultReceived(activeMatchOrdinal, numberOfMatches, isDoneCounting);
      }
    });
  }

  @Override
  public void clearSearch()
  {
    this.webView.clearMatches();
  }

  @Override
  public void search(String text)
  {
      // Matches are found asynchronously; counts and the active match arrive through the listener
      // set above.
      this.webView.findAllAsync(text);
  }
}
