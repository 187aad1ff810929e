/*
 * URL asks this factory for a handler by scheme. The three resolver schemes each get a new
 * ContentURLStreamHandler that shares this resolver.
 */
package com.google.a.a;

import android.content.ContentResolver;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * Serves content, file and android.resource URLs through ContentURLStreamHandler. Any other scheme returns null, so the
 * default handler is used.
 */
public class ContentURLStreamHandlerFactory implements URLStreamHandlerFactory {

  private final ContentResolver resolver;

  public ContentURLStreamHandlerFactory(ContentResolver resolver) {
    // Rejected here so a missing resolver fails when the factory is built, not on the first URL.
    if (resolver == null) {
      throw new NullPointerException();
    }
    this.resolver = resolver;
  }

  @Override
  public URLStreamHandler createURLStreamHandler(String scheme) {
    // For example, "content" gets a resolver handler, while "http" falls through to null.
    if (ContentResolver.SCHEME_CONTENT.equals(scheme)
        || ContentResolver.SCHEME_FILE.equals(scheme)
        || ContentResolver.SCHEME_ANDROID_RESOURCE.equals(scheme)) {
      return new ContentURLStreamHandler(resolver);
    }
    return null; // not handled by the content resolver
  }
}
