// Stand-in for KJFrame request callback (HTTP library): override the reply hooks; both default to doing nothing.
package org.kymjs.kjframe.c;

public abstract class m {
    /** A 2xx reply's body. */
    public void a(String t) {
    }

    /** Any other reply: the HTTP status (or -1 when the request failed) and the body or error message. */
    public void a(int errorNo, String strMsg) {
    }
}
