// Stands in for the backend's User/ endpoints: login, home, location, password reset, personal centre, feedback, messages, history, invite and registration packets.
package stubserver;

import stubserver.State.Ad;
import stubserver.State.Msg;
import stubserver.State.Proper;
import stubserver.State.Record;
import stubserver.State.User;
import stubserver.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.m;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.tokenFail;

public class UserApi {

    public static void register(final StubServer s) {
        final State st = s.state;
        s.on("/User/Login", r -> login(st, r));
        s.on("/User/Index", r -> {
            User u = st.byId(r.i("Id"));
            if (u == null) {
                return fail("用户不存在", "TodayPedPacketsCount", 0);
            }
            place(u, r);
            Map<String, Object> out = home(st, u, r, ok("成功"));
            Proper p = u.proper.isEmpty() ? null : u.proper.get(0);
            out.put("ProperCounts", u.proper.size());
            out.put("ProperMoney", p == null ? 0.0 : p.Money);
            out.put("ProperId", p == null ? 0 : p.Id);
            return out;
        });
        s.on("/User/UpdateUserLocation", r -> {
            User u = st.byId(r.i("Id"));
            if (u == null) {
                return fail("用户不存在", "TodayPedPacketsCount", 0);
            }
            place(u, r);
            return ok("位置已更新", "TodayPedPacketsCount", st.chancesLeft(u));
        });
        s.on("/User/ForgetPwd", r -> st.byPhone(r.s("Telphone")) == null ? fail("该手机号未注册") : ok("成功"));
        s.on("/User/ModifyPwd", r -> {
            User u = st.byPhone(r.s("Telphone"));
            if (u == null) {
                return fail("该手机号未注册");
            }
            if (!st.smsVerified.remove(u.phone)) {
                return fail("请先验证手机号");
            }
            u.password = r.s("NewPwd");
            return ok("密码修改成功");
        });
        StubServer.Handler center = r -> {
            User u = r.user;
            if (u == null) {
                return tokenFail();
            }
            double total = 0, today = 0;
            for (Record rec : st.records) {
                Ad a = st.ad(rec.advertiseId);
                if (a != null && a.ownerId == u.id && (rec.type == 1 || rec.type == 2)) {
                    total += rec.money;
                    today += rec.time.startsWith(State.today()) ? rec.money : 0;
                }
            }
            return ok("成功", "Nick", u.nick, "Avatar", r.url(u.avatar), "TotalIncome", u.balance, "TodayIncome", st.todayIncome(u),
                    "TotalAdvMoney", State.round2(total), "TodayAdvMoney", State.round2(today), "TotalIntroducerCount", st.invitees(u));
        };
        s.on("/User/PersonalCenter", center);
        s.on("/User/PersonalCenter_2", center);
        s.on("/User/Suggestion", r -> {
            if (st.byId(r.i("UserId")) == null) {
                return fail("用户不存在");
            }
            State.Note n = new State.Note();
            n.userId = r.i("UserId");
            n.content = r.s("SuggestContent");
            n.time = State.now();
            st.suggestions.add(n);
            return ok("提交成功，感谢您的反馈");
        });
        s.on("/User/MessagePush", r -> {
            if (r.user == null) {
                return tokenFail();
            }
            List<Msg> msgs = new ArrayList<>(r.user.messages);
            msgs.sort((a, b) -> b.time.compareTo(a.time));
            List<Object> out = new ArrayList<>();
            for (Msg msg : msgs) {
                out.add(m("PushTitle", msg.title, "PushContent", msg.content, "CreateTime", State.date(msg.time)));
            }
            return ok(out.isEmpty() ? "暂无消息" : "成功", "PushMessage", out);
        });
        s.on("/User/LookHistory", r -> {
            List<Object> out = new ArrayList<>();
            if (r.user == null) {
                return tokenFail("HistoryList", out);
            }
            List<Record> watched = new ArrayList<>();
            for (Record rec : st.recordsOf(r.user)) {
                if (rec.type == 1 && st.ad(rec.advertiseId) != null) {
                    watched.add(rec);
                }
            }
            int size = Math.max(1, r.i("PageSize")), from = (Math.max(1, r.i("PageIndex")) - 1) * size;
            for (Record rec : watched.subList(Math.min(from, watched.size()), Math.min(from + size, watched.size()))) {
                Ad a = st.ad(rec.advertiseId);
                out.add(m("AdvertiseTitle", a.title, "AdvertiseLogo", r.url(a.logo), "AdvertiseContentPic", r.url(a.pic),
                        "AdvertiseContentMedia", r.url(a.media), "MediaThumbnail", r.url(a.thumbnail), "AttachPic", r.url(a.attachPic),
                        "AttachLink", r.url(a.attachLink), "CreateTime", State.date(rec.time)));
            }
            return ok("成功", "Total", watched.size(), "HistoryList", out);
        });
        s.on("/User/GetIntroduceRedPackets", r -> {
            User u = st.byId(r.i("Id"));
            if (u == null || u.invitedMoney <= 0) {
                return fail("邀请红包已领取");
            }
            st.pay(u, 0, u.invitedMoney, 3);
            u.invitedMoney = 0;
            return ok("领取成功");
        });
        s.on("/User/GetProperRedPackets", r -> {
            User u = st.byId(r.i("UserId"));
            for (Proper p : u == null ? new ArrayList<Proper>() : u.proper) {
                if (p.Id == r.i("Id")) {
                    u.proper.remove(p);
                    st.pay(u, r.i("AdvId"), p.Money, 4);
                    return ok("领取成功");
                }
            }
            return fail("注册红包已领取");
        });
    }

    private static Object login(State st, Req r) {
        String phone = r.s("Telphone"), pwd = r.s("Pwd");
        User u;
        if (phone.isEmpty() && pwd.isEmpty()) {
            u = st.guest();
        } else {
            u = st.byPhone(phone);
            if (u == null) {
                return fail("该手机号未注册");
            }
            if (!u.password.equals(pwd)) {
                return fail("密码错误");
            }
        }
        place(u, r);
        st.login(u);
        List<Object> roles = new ArrayList<Object>(u.roles);
        Map<String, Object> out = ok("登录成功", "Token", u.token, "UserId", String.valueOf(u.id), "HasPin", !u.pin.isEmpty(),
                "RolesList", roles, "Android_StaticCurrentVersion", st.appVersion, "IsForcedUpdate", st.forcedUpdate);
        return home(st, u, r, out);
    }

    /** What login and User/Index share: pool, chances, logos, winners, invite identity. */
    private static Map<String, Object> home(State st, User u, Req r, Map<String, Object> out) {
        List<Object> logos = new ArrayList<>();
        for (String l : st.logos) {
            logos.add(m("AdvertiseLogo", r.url(l)));
        }
        out.put("RestMoney", st.pool);
        out.put("TodayPedPacketsCount", st.chancesLeft(u));
        out.put("IndexLogo", logos);
        out.put("WmList", st.winners());
        out.put("Identity", u.invitedMoney > 0 ? "被邀请人" : st.invitees(u) > 0 ? "邀请人" : "");
        out.put("RedPacketsMoney", u.invitedMoney);
        out.put("IntroduceRedPacketsCount", u.invitePackets.size() + (u.invitedMoney > 0 ? 1 : 0));
        return out;
    }

    private static void place(User u, Req r) {
        if (!r.s("City").isEmpty()) {
            u.province = r.s("Province");
            u.city = r.s("City");
            u.county = r.s("County");
        }
    }
}
