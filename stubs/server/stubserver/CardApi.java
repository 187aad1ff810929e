// Stands in for Alipay's card-check service (validateAndCacheCardInfo.json) and its bank logos (combo.png).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class CardApi {

    public static void register(final StubServer s) {
        final State st = s.state;
        // bank from the card-prefix table ("" when none matches); validated when the check digit is right
        // and, with cardBinCheck=true, the prefix is known
        s.on("/validateAndCacheCardInfo.json", r -> {
            String no = r.s("cardNo");
            JsonObject bin = row(st, "prefix", no);
            boolean binOk = bin != null || !"true".equals(r.s("cardBinCheck"));
            // Alipay's reply also names the card type and key, but this one has only bank,
            // validated and stat.
            return StubServer.m("bank", bin == null ? "" : bin.get("bank").getAsString(), "validated", binOk && luhn(no), "stat", "ok");
        });
        // t = bank: that bank's placeholder logo in its colour; unknown banks are not found
        s.on("/combo.png", r -> {
            JsonObject bin = row(st, "bank", r.s("t"));
            return bin == null ? null : StubServer.png(Integer.parseInt(bin.get("rgb").getAsString(), 16));
        });
    }

    /** The cardBins row whose prefix starts the value (key "prefix") or whose bank is the value (key "bank"). */
    private static JsonObject row(State st, String key, String value) {
        for (JsonElement e : st.data.getAsJsonArray("cardBins")) {
            JsonObject o = e.getAsJsonObject();
            String v = o.get(key).getAsString();
            if (key.equals("prefix") ? value.startsWith(v) : value.equals(v)) {
                return o;
            }
        }
        return null;
    }

    /** The card number's check digit (Luhn) over 12 to 19 digits. */
    static boolean luhn(String no) {
        if (!no.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < no.length(); i++) {
            int d = no.charAt(no.length() - 1 - i) - '0';
            sum += i % 2 == 0 ? d : d * 2 > 9 ? d * 2 - 9 : d * 2;
        }
        return sum % 10 == 0;
    }
}
