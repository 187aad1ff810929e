/*
 * A URLStreamHandler whose openConnection creates a new ContentURLConnection for each URL. Nothing
 * is opened here; connecting is left to the connection.
 */
package com.google.a.a;

import android.content.ContentResolver;

import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * Creates a ContentURLConnection for each URL, all sharing one resolver. A null resolver is rejected at construction.
 */
class ContentURLStreamHandler extends URLStreamHandler {

  private final ContentResolver resolver;

  public ContentURLStreamHandler(ContentResolver resolver) {
    // Checking here makes a missing resolver fail at setup rather than when the first URL is
    // opened.
    if (resolver == null) {
      throw new NullPointerException();
    }
    this.resolver = resolver;
  }

  @Override
  protected URLConnection openConnection(URL url) {
    return new ContentURLConnection(resolver, url);
  }

}
