// Stands in for the backend's redPackage/*.do endpoints: drawing an ad packet, recording packets and shares, share content, invite packets, packet records.
package stubserver;

import stubserver.State.Ad;
import stubserver.State.Draw;
import stubserver.State.Record;
import stubserver.State.User;

import java.util.ArrayList;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.m;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.tokenFail;

public class RedPackageApi {

    public static void register(final StubServer s) {
        final State st = s.state;
        s.on("/redPackage/getAdvertisement.do", r -> {
            User u = r.user;
            if (u == null) {
                return tokenFail();
            }
            if (st.chancesLeft(u) == 0) {
                return fail("今日领取红包次数已用完");
            }
            List<Ad> open = new ArrayList<>();
            for (Ad a : st.ads) {
                if ("1".equals(a.state) && st.rest(a) > 0 && st.pool >= a.minMoney) {
                    open.add(a);
                }
            }
            if (open.isEmpty()) {
                return fail("红包已被领完");
            }
            Ad a = open.get(st.random.nextInt(open.size()));
            Draw d = new Draw();
            d.adId = a.id;
            d.money = State.round2(Math.min(st.pool, a.minMoney + st.random.nextDouble() * (a.maxMoney - a.minMoney)));
            d.properMoney = a.properTitle.isEmpty() ? 0 : a.properMoney;
            u.draw = d;
            a.played.put(u.id, a.played.getOrDefault(u.id, 0) + 1);
            return ok("成功", "resultBody", m("advertiseId", a.id, "advertiseTitle", a.title, "advertiseLogo", r.url(a.logo),
                    "advertiseContentPic", r.url(a.pic), "advertiseContentMedia", r.url(a.media), "brandName", a.brandName,
                    "brandLogo", r.url(a.brandLogo), "attachPic", r.url(a.attachPic), "attachLink", r.url(a.attachLink),
                    "properTitle", r.url(a.properTitle), "properLink", r.url(a.properLink), "size", a.size, "type", 1,
                    "redPackageMoney", d.money, "properMoney", d.properMoney));
        });
        s.on("/redPackage/setRecords.do", r -> {
            User u = r.user;
            if (u == null) {
                return tokenFail();
            }
            Draw d = u.draw;
            if (d == null || d.adId != r.i("advertiseId")) {
                return fail("没有待领取的红包");
            }
            boolean exclusive = r.i("type") == 2;
            double money = exclusive ? d.properMoney : d.money;
            if (exclusive ? d.exclusive || d.properMoney <= 0 : d.opened) {
                return fail("红包已领取");
            }
            if (!exclusive && st.chancesLeft(u) == 0) {
                return fail("今日领取红包次数已用完");
            }
            if (Math.abs(money - r.d("money")) > 0.005 || money > st.pool) {
                return fail("红包金额不符");
            }
            st.pay(u, d.adId, money, exclusive ? 2 : 1);
            st.pool = State.round2(st.pool - money);
            if (exclusive) {
                d.exclusive = true;
            } else {
                d.opened = true;
            }
            return ok(exclusive ? "专属红包领取成功" : "领取成功", "money", money);
        });
        s.on("/redPackage/insertShare.do", r -> {
            if (r.user == null) {
                return tokenFail();
            }
            if (st.ad(r.i("advertiseId")) == null) {
                return fail("广告不存在");
            }
            State.Note n = new State.Note();
            n.userId = r.user.id;
            n.advertiseId = r.i("advertiseId");
            n.time = State.now();
            st.shares.add(n);
            return ok("分享成功");
        });
        s.on("/redPackage/getShareContent.do", r -> {
            Ad a = st.ad(r.i("advertiseId"));
            if (a == null) {
                return fail("广告不存在", "resultBody", m());
            }
            return ok("成功", "resultBody", m("id", String.valueOf(a.id), "shareTitle", a.shareTitle, "shareContent", a.shareContent,
                    "shareContentPic", r.url(a.pic), "shareURL", r.url("/page/share" + a.id)));
        });
        s.on("/redPackage/getRecommendRed.do", r -> {
            if (r.user == null) {
                return tokenFail("redSum", 0);
            }
            List<Double> money = r.user.invitePackets;
            return money.isEmpty() ? ok("暂无红包", "redSum", 0) : ok("成功", "money", money, "redSum", money.size());
        });
        // the app names an amount among the packets' amounts: the packet of that amount (or the first) is opened and its own amount paid
        s.on("/redPackage/openRecommendRed.do", r -> {
            User u = r.user;
            if (u == null) {
                return tokenFail();
            }
            if (u.invitePackets.isEmpty()) {
                return fail("没有可领取的邀请红包");
            }
            int i = u.invitePackets.indexOf(State.round2(r.d("money")));
            double money = u.invitePackets.remove(Math.max(i, 0));
            st.pay(u, 0, money, 3);
            return ok("领取成功", "money", money);
        });
        s.on("/redPackage/getRecords.do", r -> {
            List<Object> out = new ArrayList<>();
            if (r.user == null) {
                return tokenFail("resultBody", out);
            }
            for (Record rec : st.recordsOf(r.user)) {
                Ad a = st.ad(rec.advertiseId);
                out.add(m("AdvertiseTitle", a != null ? a.title : rec.type == 3 ? "邀请红包" : "注册红包", "AdvertiseLogo", a != null ? r.url(a.logo) : "",
                        "Money", rec.money, "CreateTime", State.date(rec.time), "type", rec.type));
            }
            return ok("成功", "resultBody", out);
        });
    }
}
