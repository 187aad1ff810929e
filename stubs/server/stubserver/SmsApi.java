// Stands in for the SMS service's api/*.php endpoints (signed requests; resultState is 1 or 0 as an int).
package stubserver;

import static stubserver.StubServer.res;

public class SmsApi {

    public static void register(final StubServer s) {
        final State st = s.state;
        s.on("/api/sendSMS.php", r -> {
            String phone = r.s("telphone");
            if (phone.length() < 11) {
                return res(0, "手机号码格式不正确");
            }
            String code = String.format("%06d", st.random.nextInt(1000000));
            st.smsCodes.put(phone, code);
            st.smsVerified.remove(phone);
            // Here the code is only printed to the console, unlike the SMS service, which sends a
            // text message.
            System.out.println("SMS code for " + phone + ": " + code);
            return res(1, "验证码已发送");
        });
        s.on("/api/verifySMS.php", r -> {
            String phone = r.s("telphone");
            if (r.s("code").isEmpty() || !r.s("code").equals(st.smsCodes.get(phone))) {
                return res(0, "验证码错误");
            }
            st.smsCodes.remove(phone);
            st.smsVerified.add(phone);
            return res(1, "验证成功");
        });
    }
}
