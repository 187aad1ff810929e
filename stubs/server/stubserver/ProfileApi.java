// Stands in for the backend's User/ profile endpoints: personal info, avatar upload (and serving), nickname, login password, sign out, details.
package stubserver;

import stubserver.State.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.m;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.tokenFail;

public class ProfileApi {

    /** A user's detailed profile (State.details, seeded from data.json's "details"). */
    public static class Details {
        public String Sex = "", Place = "", Education = "", Profession = "", AffectiveState = "", MonthIncome = "";
        public int Age;
        public List<String> Interest = new ArrayList<>();
    }

    public static void register(final StubServer s) {
        final State st = s.state;
        s.on("/User/PersonalInfo", r -> r.user == null ? tokenFail()
                : ok("成功", "Nick", r.user.nick, "Telphone", r.user.phone, "Avatar", r.url(r.user.avatar)));
        s.on("/User/UploadAvatar", r -> {
            User u = r.user;
            if (u == null) {
                return tokenFail();
            }
            byte[] image = Base64.getMimeDecoder().decode(r.s("Avatar"));
            if (image.length < 2 || image[0] != (byte) 0xFF || image[1] != (byte) 0xD8) {
                return fail("头像格式错误");
            }
            final String path = "/avatar/" + u.id + "-" + (st.images.size() + 1) + ".jpg";
            st.images.put(path, image);
            s.on(path, q -> st.images.get(path));
            u.avatar = path;
            return ok("头像上传成功", "imageurl", r.url(path));
        });
        s.on("/User/SetNick", r -> {
            if (r.user == null) {
                return tokenFail();
            }
            r.user.nick = r.s("Nick");
            return ok("昵称修改成功");
        });
        s.on("/User/ResetPwd", r -> {
            if (r.user == null) {
                return tokenFail();
            }
            if (!r.user.password.equals(r.s("OldPwd"))) {
                return fail("原密码错误");
            }
            r.user.password = r.s("NewPwd");
            return ok("密码修改成功，请重新登录");
        });
        s.on("/User/LogOut", r -> {
            if (r.user == null) {
                return tokenFail();
            }
            r.user.token = null;
            return ok("退出成功");
        });
        s.on("/User/ShowDetails", r -> {
            if (r.user == null) {
                return tokenFail();
            }
            Details d = st.details.containsKey(r.user.id) ? st.details.get(r.user.id) : new Details();
            return ok("成功", "Details", m("Sex", d.Sex, "Age", d.Age, "Place", d.Place, "Education", d.Education, "Profession", d.Profession,
                    "AffectiveState", d.AffectiveState, "MonthIncome", d.MonthIncome, "Interest", d.Interest));
        });
        s.on("/User/Details", r -> {
            if (r.user == null) {
                return tokenFail();
            }
            Details d = new Details();
            d.Sex = r.s("Sex");
            d.Age = r.i("Age");
            d.Place = r.s("Place");
            d.Education = r.s("Education");
            d.Profession = r.s("Profession");
            d.AffectiveState = r.s("AffectiveState");
            d.MonthIncome = r.s("MonthIncome");
            d.Interest = r.s("Interest").isEmpty() ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(r.s("Interest").split("\\|")));
            st.details.put(r.user.id, d);
            return ok("保存成功");
        });
    }
}
