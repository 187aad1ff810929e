/*
 * Stores bitmaps in an access-ordered LinkedHashMap and, after every put or putAll, evicts least
 * recently used entries until the summed estimated size fits maxSize. get, put and remove are
 * routed through getBitmap, putBitmap and removeBitmap, which reject null keys because eviction
 * borrows the null key as a temporary placeholder. To evict, removeEldest sets the evicting flag
 * and inserts that placeholder, which makes LinkedHashMap's own removeEldestEntry hook drop the
 * eldest entry.
 */
package com.google.a.a;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Access-ordered map of bitmaps, trimmed after each put so the total estimated size stays at or
 * below maxSize. Null keys are rejected.
 */
class BitmapCache<K> extends LinkedHashMap<K, Bitmap> {
  private static final long BYTES_PER_PIXEL = 4;
  private static final int INITIAL_CAPACITY = 32;
  private static final float LOAD_FACTOR = 0.75f;

  @Override
  public Bitmap get(Object key) {
    // Routing the Map methods through these wrappers applies the null-key check to every access.
    return getBitmap(key);
  }

  @Override
  public Bitmap put(K key, Bitmap value) {
    return putBitmap(key, value);
  }

  @Override
  public Bitmap remove(Object key) {
    return removeBitmap(key);
  }

  /**
   * Measured in the same estimated bytes that sizeOf returns.
   */
  private final long maxSize;
  /**
   * While this flag is set, the next new insertion drops the eldest entry.
   */
  private boolean evicting;

  public BitmapCache(long maxSize) {
    // true selects access order: get() moves an entry to the end, so the eldest is the least
    // recently used.
    super(INITIAL_CAPACITY, LOAD_FACTOR, true); // LinkedHashMap access order
    this.maxSize = maxSize;
  }

  /**
   * Assumes 4 bytes per pixel. For example, 100x50 gives 20,000.
   */
  static long sizeOf(Bitmap value) {
    return value.getWidth() * value.getHeight() * BYTES_PER_PIXEL;
  }

  private static long sizeOf(Iterable<Bitmap> values) {
    // Sums in a long, so many large bitmaps do not overflow the total.
    long result = 0;
    for (Bitmap value : values) {
      result += sizeOf(value);
    }
    return result;
  }

  @Override
  protected boolean removeEldestEntry(Map.Entry<K, Bitmap> eldest) {
    // Only true inside removeEldest(), so an ordinary put never evicts anything by itself.
    return evicting; // as we trim after every put, i.e. only one
  }

  /**
   * Evicts the eldest entry. Inserting a fresh null key while evicting is set makes LinkedHashMap
   * drop the eldest, and the placeholder is removed afterwards.
   */
  private void removeEldest() {
    // Removing it first makes the put below a new insertion, which is the only case where
    // removeEldestEntry is consulted.
    super.remove(null);
    evicting = true;
    try {
      super.put(null, null);
    } finally {
      evicting = false;
    }
    // The placeholder must be gone before trimToSize sums values() again, because sizeOf would
    // throw on its null value.
    super.remove(null);
  }

  private void trimToSize() {
    // The sum is recomputed on every pass. A bitmap larger than maxSize is evicted as well, once
    // everything older has gone.
    while (sizeOf(values()) > maxSize) {
      removeEldest();
    }
  }

  /**
   * This only builds the exception; each caller throws it.
   */
  private NullPointerException nullKey() {
    return new NullPointerException("Key is null");
  }

  public Bitmap putBitmap(K key, Bitmap value) {
    if (key == null) {
      throw nullKey();
    }
    // The previous value for the key is captured before trimming, and trimming runs in finally.
    // For example, with maxSize 20,000, putting a 100x50 bitmap (20,000) and then a 10x10 bitmap
    // (400) gives 20,400, so the 100x50 entry is evicted and 400 remains.
    try {
      return super.put(key, value);
    } finally {
      trimToSize();
    }
  }

  @Override
  public void putAll(Map<? extends K, ? extends Bitmap> m) {
    // Rejects a map holding a null key before inserting anything.
    if (m.containsKey(null)) {
      throw nullKey();
    }
    try {
      super.putAll(m);
    } finally {
      trimToSize();
    }
  }

  public Bitmap getBitmap(Object key) {
    if (key == null) {
      throw nullKey();
    }
    // In access order, a hit moves the entry to the newest end, which protects it from the next
    // eviction.
    return super.get(key);
  }

  @Override
  public boolean containsKey(Object key) {
    if (key == null) {
      throw nullKey();
    }
    // Unlike get, this lookup does not change the access order.
    return super.containsKey(key);
  }

  public Bitmap removeBitmap(Object key) {
    if (key == null) {
      throw nullKey();
    }
    // Goes straight to LinkedHashMap; no trimming is needed after a removal.
    return super.remove(key);
  }
}
