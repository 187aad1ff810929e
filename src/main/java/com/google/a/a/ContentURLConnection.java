/*
 * A URLConnection that maps java.net calls onto a ContentResolver. connect opens an input stream,
 * an output stream or both for the Uri according to doInput and doOutput, and the stream getters
 * connect lazily on their first use. Each stream is wrapped so that closing it sets a flag, after
 * which the matching getter throws. Content type and length are asked of the resolver on every
 * call and do not need connect.
 */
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
class ContentURLConnection extends URLConnection {

  private final ContentResolver resolver;
  private final Uri uri;

  private InputStream inputStream;
  /**
   * inputClosed and outputClosed are set when the wrapped input or output stream is closed.
   * connected is set after connect().
   */
  private boolean inputClosed;
  private OutputStream outputStream;
  private boolean outputClosed;
  private boolean connected;

  public ContentURLConnection(ContentResolver resolver, URL url) {
    super(url);
    this.resolver = resolver;
    // The URL is turned back into text and parsed as an Android Uri, so the resolver sees the same
    // scheme, authority and path.
    this.uri = Uri.parse(url.toString());
  }

  /**
   * Records the close so getInputStream() refuses the stream afterwards.
   */
  private class ClosingInputStream extends FilterInputStream {

    public ClosingInputStream(InputStream in) {
      super(in);
    }

    @Override
    public void close() throws IOException {
      super.close();
      inputClosed = true;
    }
  }

  private class ClosingOutputStream extends FilterOutputStream {

    public ClosingOutputStream(OutputStream out) {
      super(out);
    }

    @Override
    public void close() throws IOException {
      super.close();
      // Once set, getOutputStream refuses to hand the stream out again.
      outputClosed = true;
    }
  }

  @Override
  public void connect() throws IOException {
    // URLConnection defaults are doInput true and doOutput false, so by default only the input
    // stream is opened.
    if (getDoInput()) {
      InputStream content = resolver.openInputStream(uri);
      this.inputStream = new ClosingInputStream(content);
    }
    if (getDoOutput()) {
      // "rwt" opens for read and write and truncates the existing content.
      OutputStream content = resolver.openOutputStream(uri, "rwt");
      this.outputStream = new ClosingOutputStream(content);
    }
    // This is set only after both opens succeed. If one throws, connected stays false and the next
    // getter tries connect again.
    this.connected = true;
  }

  @Override
  public InputStream getInputStream() throws IOException {
    // After close, this throws IllegalStateException rather than IOException.
    if (inputClosed) {
      throw new IllegalStateException("Closed");
    }
    if (!connected) {
      connect(); // opens the input stream
    }
    // Null when doInput was false.
    return inputStream;
  }

  @Override
  public OutputStream getOutputStream() throws IOException {
    if (outputClosed) {
      throw new IllegalStateException("Closed");
    }
    if (!connected) {
      connect(); // opens the output stream
    }
    // Returns null when doOutput was left at false.
    return outputStream;
  }

  @Override
  public Object getContent() throws IOException {
    // Connecting first means the input stream is open before the base class reads the content.
    if (!connected) {
      connect();
    }
    return super.getContent(); // will use ContentHandler;
  }

  @Override
  public String getContentType() {
    // May return null when the resolver cannot tell the type.
    return resolver.getType(uri);
  }

  @Override
  public int getContentLength() {
    try {
      // An unknown length (negative), one beyond int range, or an open failure all report -1.
      AssetFileDescriptor assetFileDescriptor = resolver.openAssetFileDescriptor(uri, "r");
      // For example, a length of 3,000,000,000 exceeds Integer.MAX_VALUE (2,147,483,647), so the
      // method returns -1.
      long length = assetFileDescriptor.getLength();
      // The descriptor is closed right away because only its length is needed.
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
