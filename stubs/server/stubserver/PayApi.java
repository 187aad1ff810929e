// Stands in for the backend's pay PIN and withdrawal endpoints: User/SetPin, VerifyOldPin, ModifyPin, Alipay/Alipays, WeiXin/Transfers.
package stubserver;

import stubserver.State.User;
import stubserver.StubServer.Req;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.tokenFail;

public class PayApi {

    /** A withdrawal paid out of a user's balance ("支付宝" or "微信"). */
    public static class Withdrawal {
        public int userId;
        public double money;
        public String way, account, name, time;
    }

    public static void register(final StubServer s) {
        final State st = s.state;
        s.on("/User/SetPin", r -> {
            if (r.user == null) {
                return tokenFail();
            }
            if (!r.user.pin.isEmpty()) {
                return fail("您已设置过支付密码", "HasPin", true);
            }
            if (!r.s("Pin").matches("\\d{6}")) {
                return fail("支付密码须为6位数字", "HasPin", false);
            }
            r.user.pin = r.s("Pin");
            return ok("支付密码设置成功", "HasPin", true);
        });
        s.on("/User/VerifyOldPin", r -> {
            if (r.user == null) {
                return tokenFail();
            }
            if (r.user.pin.isEmpty() || !r.user.pin.equals(r.s("Pin"))) {
                return fail("支付密码错误");
            }
            st.pinVerified.add(r.user.token);
            return ok("验证成功");
        });
        s.on("/User/ModifyPin", r -> {
            if (r.user == null) {
                return tokenFail();
            }
            if (!st.pinVerified.remove(r.user.token)) {
                return fail("请先验证原支付密码");
            }
            if (!r.s("Pin").matches("\\d{6}")) {
                return fail("支付密码须为6位数字");
            }
            if (r.user.pin.equals(r.s("Pin"))) {
                return fail("新旧密码不能相同");
            }
            r.user.pin = r.s("Pin");
            return ok("支付密码修改成功");
        });
        s.on("/Alipay/Alipays", r -> withdraw(st, r, "支付宝", r.s("AlipayAccount"), r.s("Name")));
        s.on("/WeiXin/Transfers", r -> withdraw(st, r, "微信", "", ""));
    }

    private static Object withdraw(State st, Req r, String way, String account, String name) {
        User u = r.user;
        if (u == null) {
            return tokenFail();
        }
        if (u.pin.isEmpty()) {
            return fail("请先设置支付密码");
        }
        if (!u.pin.equals(r.s("Pin"))) {
            return fail("支付密码错误");
        }
        double money = r.d("Money");
        if (money <= 0) {
            return fail("提现金额有误");
        }
        if (money > u.balance) {
            return fail("余额不足");
        }
        // Unlike a real withdrawal, nothing is paid into an Alipay or WeChat account here. Only
        // the in-memory balance goes down, and the withdrawal is kept in State.withdrawals.
        u.balance = State.round2(u.balance - money);
        Withdrawal w = new Withdrawal();
        w.userId = u.id;
        w.money = money;
        w.way = way;
        w.account = account;
        w.name = name;
        w.time = State.now();
        st.withdrawals.add(w);
        return ok("提现成功，已提现" + String.format("%.2f", money) + "元至" + way);
    }
}
