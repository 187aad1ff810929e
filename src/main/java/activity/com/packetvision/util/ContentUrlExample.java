/*
 * Installs the content URL factory into java.net.URL once, then builds an android.resource URL
 * from the package name and a resource id and decodes the bytes from that connection into a
 * Bitmap.
 */
package activity.com.packetvision.util;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;

import com.google.a.a.BitmapContentHandler;
import com.google.a.a.ContentURLStreamHandlerFactory;

import java.io.IOException;
import java.net.URL;

/**
 * Example use of the bundled com.google.a.a library: its URL stream handler factory serves
 * android.resource: (and content:) URLs through the ContentResolver, and its content handler
 * decodes such a connection into a Bitmap.
 */
public class ContentUrlExample {
    /**
     * This guard exists because URL.setURLStreamHandlerFactory succeeds only once per process and
     * throws an Error on any later call. The method is synchronized so two threads cannot both try
     * to install the factory.
     */
    private static boolean installed;

    /** Installs the factory (once per process) and decodes one of the app's images from its android.resource: URL. */
    public static synchronized Bitmap decodeResource(Context context, int resId) throws IOException {
        if (!installed) {
            // The resolver comes from the application context, so the process-wide factory holds
            // no reference to a shorter-lived caller context.
            URL.setURLStreamHandlerFactory(new ContentURLStreamHandlerFactory(context.getApplicationContext().getContentResolver()));
            installed = true;
        }
        URL url = new URL(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
        return new BitmapContentHandler().getBitmap(url.openConnection());
    }
}
