/*
 * Replacement server (stand-in): the goods catalogue (seed "goods") and the users' orders, shared by the shop and
 * the games. An order is kept in the shape the app reads from salesOrderList: times in epoch ms, validTime as
 * "yyyy-MM-dd HH:mm:ss", credits and prices in hundredths; orderType 1 prize, 2 bought, 3 activity; status 1
 * pending, 3 processed, 4 expired (a pending prize past its validTime).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class Orders {

    public static final int PRIZE = 1, BOUGHT = 2, ACTIVITY = 3;
    public static final int PENDING = 1, DONE = 3, EXPIRED = 4;
    /** How long a prize can be claimed. */
    public static final long PRIZE_VALID_MS = 7L * 24 * 3600 * 1000;

    private static final Map<StubServer, Orders> ALL = new WeakHashMap<>();

    private final List<JSONObject> goods = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private long nextId = 1;

    private Orders(StubServer s) {
        JSONArray seeded = s.seed.getJSONArray("goods");
        if (seeded != null) for (int i = 0; i < seeded.size(); i++) goods.add((JSONObject) seeded.getJSONObject(i).clone());
    }

    /** The one catalogue and order book of a server. */
    public static synchronized Orders of(StubServer s) {
        return ALL.computeIfAbsent(s, Orders::new);
    }

    // ---- goods ----

    public synchronized List<JSONObject> goods() {
        return new ArrayList<>(goods);
    }

    /** One goods (the live object, with its counters), or null. */
    public synchronized JSONObject goods(long goodsId) {
        for (JSONObject g : goods) if (g.getLongValue("goodsId") == goodsId) return g;
        return null;
    }

    // ---- orders ----

    /** A won prize for the user: free, pending, valid for PRIZE_VALID_MS. */
    public synchronized JSONObject createPrize(JSONObject user, JSONObject g) {
        JSONObject o = create(user, g, PRIZE, 0);
        o.put("validTime", format(System.currentTimeMillis() + PRIZE_VALID_MS));
        return o;
    }

    /** A bought order paid with credit (the caller takes the credit), sent to the address if any. */
    public synchronized JSONObject createBought(JSONObject user, JSONObject g, JSONObject addr) {
        JSONObject o = create(user, g, BOUGHT, g.getIntValue("price"));
        o.put("isDraw", 0);
        o.put("validTime", "");
        if (addr != null) setAddress(o, addr);
        return o;
    }

    /** A promotion's free goods, claimed by sharing the promotion (MineApi's activity/saveOrder.do). */
    public synchronized JSONObject createActivity(JSONObject user, JSONObject g) {
        JSONObject o = create(user, g, ACTIVITY, 0);
        o.put("validTime", "");
        return o;
    }

    private JSONObject create(JSONObject user, JSONObject g, int type, int totalCredit) {
        long id = nextId++;
        long now = System.currentTimeMillis() / 1000 * 1000; // whole seconds, as the order detail shows them
        JSONObject o = new JSONObject(true);
        o.put("orderId", id);
        o.put("orderCode", new SimpleDateFormat("MMddHHmmss").format(new Date(now)) + String.format("%07d", id));
        o.put("orderType", type);
        o.put("userId", user.getLongValue("userId"));
        o.put("goodsId", g.getLongValue("goodsId"));
        o.put("goodsName", g.getString("name"));
        o.put("goodsImgList", g.getString("imgInfo"));
        o.put("totalCredit", totalCredit);
        o.put("goodsCount", 1);
        o.put("goodsPrice", g.getIntValue("price"));
        o.put("status", PENDING);
        o.put("isDraw", 1);
        o.put("crtTime", now);
        o.put("completeTime", "");
        o.put("consignee", "");
        o.put("consigneeAddr", "");
        o.put("consigneeTel", "");
        o.put("postNumber", "");
        o.put("addrId", 0);
        o.put("memo", "");
        o.put("qrcode", "");
        JSONObject gv = new JSONObject(true);
        gv.put("goodsId", g.getLongValue("goodsId"));
        gv.put("staticUrl", g.getString("staticUrl"));
        o.put("goods", gv);
        orders.add(o);
        return o;
    }

    /** Sets the order's delivery address from an address record (addr/add.do's shape). */
    public synchronized void setAddress(JSONObject o, JSONObject addr) {
        o.put("addrId", addr.getLongValue("addrId"));
        o.put("consignee", addr.getString("consigneeName"));
        o.put("consigneeAddr", addr.getString("consigneeAddr"));
        o.put("consigneeTel", addr.getString("consigneeTel"));
        o.put("postNumber", addr.getString("postCode"));
    }

    public synchronized JSONObject byId(long orderId) {
        for (JSONObject o : orders) if (o.getLongValue("orderId") == orderId) return expire(o);
        return null;
    }

    /** The user's orders of one type (0: every type), newest first. */
    public synchronized List<JSONObject> list(long userId, int orderType) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            JSONObject o = orders.get(i);
            if (o.getLongValue("userId") == userId && (orderType == 0 || o.getIntValue("orderType") == orderType)) out.add(expire(o));
        }
        return out;
    }

    /** Marks the order processed (received). */
    public synchronized void complete(JSONObject o) {
        o.put("status", DONE);
        o.put("completeTime", System.currentTimeMillis());
    }

    private static JSONObject expire(JSONObject o) {
        String valid = o.getString("validTime");
        if (o.getIntValue("status") == PENDING && valid != null && !valid.isEmpty()
                && valid.compareTo(format(System.currentTimeMillis())) < 0) {
            o.put("status", EXPIRED);
        }
        return o;
    }

    public static String format(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }
}
