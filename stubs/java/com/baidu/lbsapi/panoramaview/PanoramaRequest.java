// Stand-in for Baidu's PanoramaRequest (panorama service): answers indoor panorama JSON from indoor.json next to this class.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PanoramaRequest {
    private static PanoramaRequest instance;
    /** Indoor id -> its content entry (with "interinfo"). */
    private final JSONObject indoor;

    private PanoramaRequest() throws IOException, JSONException {
        InputStream in = getClass().getResourceAsStream("indoor.json");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        in.close();
        indoor = new JSONObject(bytes.toString("UTF-8"));
    }

    /**
     * The context is ignored by this stub.
     */
    public static synchronized PanoramaRequest getInstance(Context context) {
        if (instance == null) {
            try {
                instance = new PanoramaRequest();
            } catch (IOException | JSONException e) {
                throw new IllegalStateException("indoor.json unreadable", e);
            }
        }
        return instance;
    }

    /** {"result":{"error":0},"content":[entry]} for a known indoor id, error 1 and no content otherwise. */
    public String getPanoramaByIIdWithJson(String iid) {
        JSONObject entry = indoor.optJSONObject(iid);
        try {
            JSONObject answer = new JSONObject().put("result", new JSONObject().put("error", entry == null ? 1 : 0));
            if (entry != null) {
                answer.put("content", new JSONArray().put(entry));
            }
            return answer.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
