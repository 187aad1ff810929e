/*
 * Turns short bulk reads and skips into full ones by looping over the wrapped stream;
 * BitmapContentHandler reads every connection through it. The single-byte read and the remaining
 * methods pass straight through to the wrapped stream.
 */
package com.google.a.a;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bulk reads and skip() keep going until the full count is met or the stream ends. -1 is returned
 * only when nothing was read.
 */
class BlockingFilterInputStream extends FilterInputStream {

  public BlockingFilterInputStream(InputStream in) {
    super(in);
  }

  @Override
  public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
    // For example, asking for 10 bytes from a stream that delivers 4 and then 6 returns 10 in one
    // call. If only 3 bytes remain, the call returns 3 and the next call returns -1. A byteCount
    // of 0 returns 0.
    int result = 0;
    while (result < byteCount) {
      int read = super.read(buffer, byteOffset + result, byteCount - result);
      if (read == -1) {
        if (result == 0) {
          result = -1;
        }
        break;
      }
      result += read;
    }
    return result;
  }

  @Override
  public int read(byte[] buffer) throws IOException {
    // The same loop as above, over the whole array; a zero-length array returns 0.
    int result = 0;
    while (result < buffer.length) {
      int read = super.read(buffer, result, buffer.length - result);
      if (read == -1) {
        if (result == 0) {
          result = -1;
        }
        break;
      }
      result += read;
    }
    return result;
  }

  @Override
  public long skip(long byteCount) throws IOException {
    long result = 0;
    while (result < byteCount) {
      // Each pass asks only for the bytes still outstanding.
      long skipped = super.skip(byteCount - result);
      // When skip() makes no progress, one byte is read to tell a stall from the end of the
      // stream, and that byte counts as skipped.
      if (skipped == 0) {
        if (super.read() == -1) {
          break;
        }
        skipped++;
      }
      result += skipped;
    }
    // The result is below byteCount only when the stream ended, and a byteCount of 0 or less
    // returns 0.
    return result;
  }
}
