// Stand-in for KJFrame request parameters (HTTP library): holds the JSON body of a request.
package org.kymjs.kjframe.c;

public class q {
    public String json;

    public void a(String json) {
        this.json = json;
    }
}
