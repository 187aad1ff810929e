// Stands in for the backend's database: the in-memory state of the stand-in server, seeded from data.json.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Everything the server knows. Times are text "yyyy-MM-dd HH:mm:ss"; replies send them as /Date(ms)/. */
public class State {

    public String appVersion = "";
    public boolean forcedUpdate;
    /** The red-packet pool left (RestMoney). */
    public double pool;
    /** The ten home logos (image paths). */
    public List<String> logos = new ArrayList<>();
    public List<User> users = new ArrayList<>();
    public List<Ad> ads = new ArrayList<>();
    public List<Record> records = new ArrayList<>();
    public List<Note> suggestions = new ArrayList<>();
    public List<Note> shares = new ArrayList<>();
    /** SMS codes sent (phone to code) and phones whose code was verified. */
    public Map<String, String> smsCodes = new HashMap<>();
    public List<String> smsVerified = new ArrayList<>();
    /** The whole data file, for areas that keep their own sections. */
    public transient JsonObject data;
    public transient Random random = new Random();

    public static class User {
        public int id, inviterId, chances = 5;
        public String phone = "", password = "", nick = "", avatar = "", pin = "", province = "", city = "", county = "";
        public double balance;
        /** An invitee's own invite packet, 0 once claimed. */
        public double invitedMoney;
        public boolean guest;
        public List<Role> roles = new ArrayList<>();
        /** An inviter's unopened invite packets. */
        public List<Double> invitePackets = new ArrayList<>();
        /** Registration packets waiting to be claimed. */
        public List<Proper> proper = new ArrayList<>();
        public List<Msg> messages = new ArrayList<>();
        public transient String token;
        /** The packet drawn by the last getAdvertisement.do, until it is recorded. */
        public transient Draw draw;

        public boolean hasRole(int id) {
            for (Role r : roles) {
                if (r.Id == id) {
                    return true;
                }
            }
            return false;
        }
    }

    public static class Role {
        public int Id;
        public String Role;
    }

    public static class Proper {
        public int Id;
        public double Money;
    }

    public static class Msg {
        public String title, content, time;
    }

    public static class Ad {
        public int id, ownerId, size, packets;
        /** "0" offline, "1" online, "2" under review; only online ads are served. */
        public String state = "1";
        public String title = "", logo = "", pic = "", media = "", thumbnail = "", brandName = "", brandLogo = "", attachPic = "", attachLink = "",
                properTitle = "", properLink = "", shareTitle = "", shareContent = "", startTime = "";
        public double minMoney, maxMoney, properMoney;
        /** How often each user (id) was shown the ad. */
        public Map<Integer, Integer> played = new HashMap<>();
    }

    public static class Draw {
        public int adId;
        public double money, properMoney;
        public boolean opened, exclusive;
    }

    /** A packet paid: type 1 ad packet, 2 exclusive packet, 3 invite packet, 4 registration packet. */
    public static class Record {
        public int id, userId, advertiseId, type;
        public double money;
        public String time;
    }

    public static class Note {
        public int userId, advertiseId;
        public String content, time;
    }

    static State load() {
        JsonObject raw = JsonParser.parseReader(StubServer.resource("data.json")).getAsJsonObject();
        State s = StubServer.GSON.fromJson(raw, State.class);
        s.data = raw;
        return s;
    }

    public User byToken(String token) {
        for (User u : users) {
            if (token.equals(u.token)) {
                return u;
            }
        }
        return null;
    }

    public User byId(int id) {
        for (User u : users) {
            if (u.id == id) {
                return u;
            }
        }
        return null;
    }

    public User byPhone(String phone) {
        for (User u : users) {
            if (!u.guest && u.phone.equals(phone)) {
                return u;
            }
        }
        return null;
    }

    public Ad ad(int id) {
        for (Ad a : ads) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    /** A new session: a new token, the old one stops working. */
    public String login(User u) {
        u.token = UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    public User guest() {
        User u = new User();
        for (User o : users) {
            u.id = Math.max(u.id, o.id + 1);
        }
        u.guest = true;
        u.nick = "游客" + u.id;
        users.add(u);
        return u;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    public static String today() {
        return now().substring(0, 10);
    }

    /** "yyyy-MM-dd HH:mm:ss" as the server's /Date(ms)/ form. */
    public static String date(String time) {
        try {
            return "/Date(" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime() + ")/";
        } catch (Exception e) {
            throw new IllegalArgumentException(time, e);
        }
    }

    public static double round2(double d) {
        return Math.round(d * 100) / 100.0;
    }

    /** The user's records, newest first. */
    public List<Record> recordsOf(User u) {
        List<Record> out = new ArrayList<>();
        for (Record r : records) {
            if (r.userId == u.id) {
                out.add(0, r);
            }
        }
        return out;
    }

    public int chancesLeft(User u) {
        int used = 0;
        for (Record r : recordsOf(u)) {
            if (r.type == 1 && r.time.startsWith(today())) {
                used++;
            }
        }
        return Math.max(0, u.chances - used);
    }

    public double todayIncome(User u) {
        double sum = 0;
        for (Record r : recordsOf(u)) {
            if (r.time.startsWith(today())) {
                sum += r.money;
            }
        }
        return round2(sum);
    }

    /** Pays a packet into the user's balance and keeps its record. */
    public Record pay(User u, int advertiseId, double money, int type) {
        Record r = new Record();
        r.id = records.isEmpty() ? 1 : records.get(records.size() - 1).id + 1;
        r.userId = u.id;
        r.advertiseId = advertiseId;
        r.money = round2(money);
        r.type = type;
        r.time = now();
        records.add(r);
        u.balance = round2(u.balance + r.money);
        return r;
    }

    /** The latest ad and exclusive packets: WmList{Nick, Money}. */
    public List<Object> winners() {
        List<Object> out = new ArrayList<>();
        for (int i = records.size() - 1; i >= 0 && out.size() < 10; i--) {
            Record r = records.get(i);
            User u = byId(r.userId);
            if ((r.type == 1 || r.type == 2) && u != null) {
                out.add(StubServer.m("Nick", u.nick, "Money", r.money));
            }
        }
        return out;
    }

    /** The ad packets an ad has left to give. */
    public int rest(Ad a) {
        int n = a.packets;
        for (Record r : records) {
            n -= r.advertiseId == a.id && r.type == 1 ? 1 : 0;
        }
        return Math.max(0, n);
    }

    public int invitees(User u) {
        int n = 0;
        for (User o : users) {
            if (o.inviterId == u.id) {
                n++;
            }
        }
        return n;
    }

    /** Withdrawals paid out (PayApi) and the tokens whose old pay PIN was verified for one ModifyPin. */
    public List<PayApi.Withdrawal> withdrawals = new ArrayList<>();
    public List<String> pinVerified = new ArrayList<>();
    /** Profile: each user's details (by id) and the uploaded avatars (by path). */
    public Map<Integer, ProfileApi.Details> details = new HashMap<>();
    public Map<String, byte[]> images = new HashMap<>();
    /** Agents (AgentApi): their areas and the areas' dated income entries. */
    public List<AgentApi.Agent> agents = new ArrayList<>();
}
