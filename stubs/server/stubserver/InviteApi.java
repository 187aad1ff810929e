// Stands in for the backend's redPackage/openRecommendRed.do: an inviter opens one of the invite packets.
package stubserver;

import stubserver.State.User;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.tokenFail;

public class InviteApi {

    public static void register(final StubServer s) {
        final State st = s.state;
        // the app picks the amount among the packets' amounts and shows it: the packet of that amount (or the first) is opened, the amount paid
        s.on("/redPackage/openRecommendRed.do", r -> {
            User u = r.user;
            if (u == null) {
                return tokenFail();
            }
            if (u.invitePackets.isEmpty()) {
                return fail("没有可领取的邀请红包");
            }
            double money = State.round2(r.d("money"));
            int i = u.invitePackets.indexOf(money);
            u.invitePackets.remove(Math.max(i, 0));
            st.pay(u, 0, money, 3);
            return ok("领取成功", "money", money);
        });
    }
}
