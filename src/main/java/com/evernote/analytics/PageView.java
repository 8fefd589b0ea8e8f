/*
 * Holds one page name, fixed at construction, and renders it as "Page: <name>".
 */
package com.evernote.analytics;

import static app.text.TextHelpers.newBuilderWith;

public class PageView {
  private String pageName;

  public PageView(String pageName) {
    this.pageName = pageName;
  }

  public String getPageName() {
    return pageName;
  }

  public String toString() {
    return newBuilderWith("Page: ").append(pageName).toString();
  }
}
