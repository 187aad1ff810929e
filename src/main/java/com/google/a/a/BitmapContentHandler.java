/*
 * A ContentHandler that turns a URLConnection's content into a Bitmap. getContent delegates to
 * getBitmap, which reads through a BlockingFilterInputStream so the decoder gets full reads and
 * skips.
 */
package com.google.a.a;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.ContentHandler;
import java.net.URLConnection;

/**
 * ContentHandler that decodes a connection's content into a Bitmap.
 */
public class BitmapContentHandler extends ContentHandler {

  @Override
  public Object getContent(URLConnection urlConnection) throws IOException {
    return getBitmap(urlConnection);
  }

  /**
   * Throws IOException instead of returning null when decoding fails. The stream is closed in
   * every case.
   */
  public Bitmap getBitmap(URLConnection urlConnection) throws IOException {
    // If opening the stream throws, there is nothing to close and the IOException propagates.
    InputStream is = urlConnection.getInputStream();
    try {
      is = new BlockingFilterInputStream(is);
      Bitmap result = BitmapFactory.decodeStream(is);
      if (result == null) {
        throw new IOException("Image could not be decoded");
      }
      return result;
    } finally {
      // Closing the wrapper also closes the connection's stream, through FilterInputStream.
      is.close();
    }
  }
}
