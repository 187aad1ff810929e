// Stands in for the backend's Agent/ endpoints: an agent's income, areas and area bills, from the seeded "agents" section.
package stubserver;

import stubserver.State.Record;
import stubserver.State.User;
import stubserver.StubServer.Req;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.StubServer.fail;
import static stubserver.StubServer.m;
import static stubserver.StubServer.ok;
import static stubserver.StubServer.tokenFail;

public class AgentApi {

    /** An agent (user id) and the areas he manages. */
    public static class Agent {
        public int userId;
        public List<Area> areas = new ArrayList<>();
    }

    /** Degree 1 a province, 2 a city, 3 a county; income entries are "yyyy-MM-dd HH:mm:ss" times and money. */
    public static class Area {
        public String Province = "", City = "", County = "";
        public int Degree;
        public List<Entry> income = new ArrayList<>();

        String name() {
            return Degree == 1 ? Province : Degree == 2 ? City : County;
        }

        boolean has(User u) {
            return u.province.equals(Province) && (Degree < 2 || u.city.equals(City)) && (Degree < 3 || u.county.equals(County));
        }

        double sum(String day) {
            double d = 0;
            for (Entry e : income) {
                d += e.time.startsWith(day) ? e.money : 0;
            }
            return d;
        }
    }

    public static class Entry {
        public String time;
        public double money;
    }

    public static void register(final StubServer s) {
        final State st = s.state;
        s.on("/Agent/Income", r -> {
            Agent a = agent(st, r);
            if (a == null) {
                return refuse(st, r);
            }
            String today = State.today(), yesterday = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() - 86400000L));
            double y = 0, t = 0, all = 0;
            for (Area ar : a.areas) {
                y += ar.sum(yesterday);
                t += ar.sum(today);
                all += ar.sum("");
            }
            int users = 0, fresh = 0;
            for (User u : st.users) {
                boolean in = false;
                for (Area ar : a.areas) {
                    in |= !u.guest && ar.has(u);
                }
                List<Record> recs = st.recordsOf(u);
                users += in ? 1 : 0;
                fresh += in && !recs.isEmpty() && recs.get(recs.size() - 1).time.startsWith(today) ? 1 : 0;
            }
            return ok("成功", "AgentIncome", m("YestodayIncome", State.round2(y), "TodayIncome", State.round2(t), "AccountMoney", State.round2(all),
                    "BalanceMoney", State.round2(all - t), "TodayUserCount", fresh, "TotalUserCount", users));
        });
        s.on("/Agent/Area", r -> {
            Agent a = agent(st, r);
            if (a == null) {
                return refuse(st, r);
            }
            List<Object> out = new ArrayList<>();
            for (Area ar : a.areas) {
                out.add(m("Province", ar.Province, "City", ar.City, "County", ar.County, "Degree", ar.Degree));
            }
            return ok("成功", "AgentArea", out);
        });
        s.on("/Agent/AreaIncome", r -> {
            Area ar = area(st, r);
            return ar == null ? refuse(st, r) : ok("成功", "AreaIncome", m("AreaTodayIncome", State.round2(ar.sum(State.today())), "AreaTotalIncome", State.round2(ar.sum(""))));
        });
        s.on("/Agent/AreaDetails", r -> {
            Area ar = area(st, r);
            if (ar == null) {
                return refuse(st, r);
            }
            List<Entry> all = new ArrayList<>(ar.income);
            all.sort((x, y) -> y.time.compareTo(x.time));
            int size = Math.max(1, r.i("PageSize")), from = Math.min((Math.max(1, r.i("PageIndex")) - 1) * size, all.size());
            List<Object> rows = new ArrayList<>();
            Map<String, Double> months = new LinkedHashMap<>();
            for (Entry e : all.subList(from, Math.min(from + size, all.size()))) {
                rows.add(m("Time", State.date(e.time), "Money", e.money));
                months.put(e.time.substring(0, 7), 0.0);
            }
            List<Object> totals = new ArrayList<>();
            for (String month : months.keySet()) {
                totals.add(m("MTime", month, "Money", State.round2(ar.sum(month))));
            }
            return ok("成功", "AreaDetails", rows, "AreaTotal", totals);
        });
    }

    /** The agent the token names, or null when it names no agent. */
    private static Agent agent(State st, Req r) {
        for (Agent a : st.agents) {
            if (r.user != null && r.user.hasRole(3) && a.userId == r.user.id) {
                return a;
            }
        }
        return null;
    }

    /** The agent's area named by Area at Degree. */
    private static Area area(State st, Req r) {
        Agent a = agent(st, r);
        for (Area ar : a == null ? new ArrayList<Area>() : a.areas) {
            if (ar.Degree == r.i("Degree") && ar.name().equals(r.s("Area"))) {
                return ar;
            }
        }
        return null;
    }

    private static Object refuse(State st, Req r) {
        return r.user == null ? tokenFail() : agent(st, r) == null ? fail("您还不是代理商") : fail("没有该区域");
    }
}
