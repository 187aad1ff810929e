// Stands in for the backend's Advertisement/ endpoints: an advertiser's ads (AdvThrowInfor) and who received each (AdvThrowDetails).
package stubserver;

import stubserver.State.Ad;
import stubserver.State.Record;
import stubserver.State.User;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.m;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.tokenFail;

public class AdvertisementApi {

    public static void register(final StubServer s) {
        final State st = s.state;
        s.on("/Advertisement/AdvThrowInfo", r -> {
            if (r.user == null) {
                return tokenFail();
            }
            if (!r.user.hasRole(2)) {
                return fail("您还不是广告商");
            }
            List<Object> out = new ArrayList<>();
            for (Ad a : st.ads) {
                if (a.ownerId == r.user.id) {
                    out.add(m("Id", a.id, "AdvertiseTitle", a.title, "AdvertiseContentPic", r.url(a.pic), "AdvertiseContentMedia", r.url(a.media),
                            "MediaThumbnail", r.url(a.thumbnail), "AdvertiseLogo", r.url(a.logo), "StartTime", State.date(a.startTime), "State", a.state));
                }
            }
            return ok("成功", "Total", out.size(), "AdvThrowInforList", out);
        });
        s.on("/Advertisement/AdvThrowDetails", r -> {
            if (r.user == null) {
                return tokenFail();
            }
            Ad a = st.ad(r.i("Id"));
            if (a == null || a.ownerId != r.user.id) {
                return fail("广告不存在");
            }
            // one row per user who received a packet of this ad, newest first
            Map<Integer, Map<String, Object>> rows = new LinkedHashMap<>();
            int played = 0;
            for (int n : a.played.values()) {
                played += n;
            }
            for (int i = st.records.size() - 1; i >= 0; i--) {
                Record rec = st.records.get(i);
                User u = st.byId(rec.userId);
                if (rec.advertiseId != a.id || (rec.type != 1 && rec.type != 2) || u == null) {
                    continue;
                }
                Map<String, Object> row = rows.get(u.id);
                if (row == null) {
                    rows.put(u.id, m("Nick", u.nick, "Avatar", r.url(u.avatar), "Province", u.province, "City", u.city, "County", u.county,
                            "AdvPlayedTimes", a.played.getOrDefault(u.id, 0), "RedPacketsCount", 1, "RedPacketsRest", st.rest(a),
                            "CreateTime", State.date(rec.time)));
                } else {
                    row.put("RedPacketsCount", (Integer) row.get("RedPacketsCount") + 1);
                }
            }
            return ok("成功", "Total", rows.size(), "AdvPlayedTimes", played, "AdvThrowDetailsList", new ArrayList<>(rows.values()),
                    "RedPacketsCount", a.packets, "RedPacketsRest", st.rest(a));
        });
    }
}
