package com.google.a.a;

import android.content.ContentResolver;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * URLConnection backed by a ContentResolver. The URL is parsed back into a Uri.
 */
class d extends URLConnection {

  private final ContentResolver a;
  private final Uri b;

  private InputStream c;
  /**
   * f and g are set when the wrapped input or output stream is closed. e is set after connect().
   */
  private boolean f;
  private OutputStream d;
  private boolean g;
  private boolean e;

  public d(ContentResolver resolver, URL url) {
    super(url);
    this.a = resolver;
    this.b = Uri.parse(url.toString());
  }

  /**
   * Records the close so getInputStream() refuses the stream afterwards.
   */
  private class a extends FilterInputStream {

    public a(InputStream in) {
      super(in);
    }

    @Override
    public void close() throws IOException {
      super.close();
      f = true;
    }
  }

  private class b extends FilterOutputStream {

    public b(OutputStream out) {
      super(out);
    }

    @Override
    public void close() throws IOException {
      super.close();
      g = true;
    }
  }

  @Override
  public void connect() throws IOException {
    // URLConnection defaults are doInput true and doOutput false, so by default only the input
    // stream is opened.
    if (getDoInput()) {
      InputStream content = a.openInputStream(b);
      this.c = new a(content);
    }
    if (getDoOutput()) {
      // "rwt" opens for read and write and truncates the existing content.
      OutputStream content = a.openOutputStream(b, "rwt");
      this.d = new b(content);
    }
    this.e = true;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    // After close, this throws IllegalStateException rather than IOException.
    if (f) {
      throw new IllegalStateException("Closed");
    }
    if (!e) {
      connect(); // opens the input stream
    }
    // Null when doInput was false.
    return c;
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    if (g) {
      throw new IllegalStateException("Closed");
    }
    if (!e) {
      connect(); // opens the output stream
    }
    return d;
  }

  @Override
  public Object getContent() throws IOException {
    if (!e) {
      connect();
    }
    return super.getContent(); // will use ContentHandler;
  }

  @Override
  public String getContentType() {
    return a.getType(b);
  }

  @Override
  public int getContentLength() {
    try {
      // An unknown length (negative), one beyond int range, or an open failure all report -1.
      AssetFileDescriptor assetFileDescriptor = a.openAssetFileDescriptor(b, "r");
      long length = assetFileDescriptor.getLength();
      assetFileDescriptor.close();
      if (length < 0 || length > Integer.MAX_VALUE) {
        return -1;
      }
      return (int) length;
    } catch (IOException e) {
      return -1;
    }
  }
}
