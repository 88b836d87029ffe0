/*
 * Replacement server (stand-in): the shop's endpoints. Goods and orders live in Orders (shared with the games);
 * addresses, praises and daily draw counts live here, and each goods' page is made from its seed entry. Goods
 * pages hold 6 goods, order pages 10 orders; a page past the end is empty. Prices and credits are in hundredths.
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public final class ShopApi implements StubServer.Api {

    static final int GOODS_PAGE = 6, ORDER_PAGE = 10, MAX_ADDRESSES = 5;

    private final Map<Long, List<JSONObject>> addresses = new HashMap<>();
    private final Map<Long, Set<Long>> praisedBy = new HashMap<>();
    private final Map<String, Integer> drawsToday = new HashMap<>();
    private final Random random = new Random();
    private long nextAddrId = 1;

    @Override
    public void register(StubServer s) {
        Orders book = Orders.of(s);

        s.api("/goodsType/getGoodsTypeList.do", req -> {
            JSONArray types = s.seed.getJSONArray("goodsTypes");
            return data("goodsTypeList", types == null ? new JSONArray() : types);
        });

        s.api("/goods/getGoodsList.do", req -> {
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : book.goods()) {
                boolean match = true;
                for (String t : new String[] { "type1", "type2", "type3" }) {
                    int want = req.intParam(t, 0);
                    if (want != 0 && g.getIntValue(t) != want) match = false;
                }
                if (match) list.add(g);
            }
            String key = new String[] { "crtTime", "crtTime", "price", "totalSales" }[Math.max(0, Math.min(3, req.intParam("rankName", 1)))];
            Comparator<JSONObject> order = Comparator.comparingDouble(g -> g.getDoubleValue(key));
            list.sort(req.intParam("direction", 2) == 1 ? order : order.reversed());
            return data("goodsList", page(list, req.intParam("pageIndex", 1), GOODS_PAGE, req));
        });

        s.api("/goods/search.do", req -> {
            long type = req.longParam("goodsType", 0);
            String name = req.str("name");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : book.goods()) {
                if (type != 0 && g.getLongValue("goodsType") != type) continue;
                if (name != null && !name.trim().isEmpty() && !g.getString("name").contains(name.trim())) continue;
                list.add(g);
            }
            return data("goodsList", page(list, req.intParam("pageIndex", 1), GOODS_PAGE, req));
        });

        s.api("/goods/goodsTopList.do", req -> data("goodsTopList", flagged(book, "top", req)));
        s.api("/goods/goodsRecommend.do", req -> data("goodsRecommendList", flagged(book, "recommend", req)));

        s.api("/goods/getGood.do", req -> data("goods", view(goods(book, req), req.longParam("userId", 0))));

        s.api("/userOperate/userScanGoods.do", req -> {
            JSONObject g = goods(book, req);
            synchronized (book) {
                g.put("scanCount", g.getIntValue("scanCount") + 1);
            }
            return null;
        });

        s.api("/userOperate/userPraiseGoods.do", req -> {
            JSONObject g = goods(book, req);
            if (s.accounts.byId(req.longParam("userId", 0)) == null) throw new ApiException("请先登录");
            synchronized (praisedBy) {
                praisedBy.computeIfAbsent(g.getLongValue("goodsId"), k -> new HashSet<>()).add(req.longParam("userId", 0));
            }
            return null;
        });

        // The server draws: drawChancesPerDay draws a day per user; each wins with drawOdds. A win makes a
        // prize order (code 1); a miss picks up drawLoseCredit hundredths (code 4); no chance left is code 2.
        s.api("/goods/goodsForDraw.do", req -> {
            JSONObject user = req.user();
            JSONObject g = goods(book, req);
            int perDay = (int) s.settingDouble("drawChancesPerDay", 3);
            String day = user.getLongValue("userId") + "@" + LocalDate.now();
            JSONObject d = new JSONObject(true);
            synchronized (drawsToday) {
                int used = drawsToday.getOrDefault(day, 0);
                if (used >= perDay) {
                    d.put("code", 2);
                    d.put("remainNumber", 0);
                    return d;
                }
                drawsToday.put(day, ++used);
                d.put("remainNumber", perDay - used);
            }
            if (random.nextDouble() < s.settingDouble("drawOdds", 0.3)) {
                d.put("code", 1);
                d.put("orderId", book.createPrize(user, g).getLongValue("orderId"));
            } else {
                long credit = (long) s.settingDouble("drawLoseCredit", 10);
                s.accounts.addCredit(user, credit);
                d.put("code", 4);
                d.put("credit", credit);
            }
            return d;
        });

        s.api("/addr/get.do", req -> data("addressList", new JSONArray(new ArrayList<>(addresses(req.user())))));

        s.api("/addr/add.do", req -> {
            List<JSONObject> mine = addresses(req.user());
            JSONObject a = new JSONObject(true);
            for (String f : new String[] { "consigneeName", "consigneeTel", "consigneeAddr", "postCode" }) a.put(f, req.need(f));
            a.put("isDefault", req.intParam("isDefault", 2));
            synchronized (mine) {
                if (mine.size() >= MAX_ADDRESSES) throw new ApiException("最多只能保存" + MAX_ADDRESSES + "个收货地址");
                a.put("addrId", nextAddrId++);
                mine.add(a);
            }
            return data("addrId", a.getLongValue("addrId"));
        });

        s.api("/addr/del.do", req -> {
            List<JSONObject> mine = addresses(req.user());
            synchronized (mine) {
                if (!mine.remove(address(mine, req.longParam("addrId", -1)))) throw new ApiException("地址不存在");
            }
            return null;
        });

        s.api("/salesOrder/list.do", req -> {
            JSONObject user = req.user();
            List<JSONObject> list = book.list(user.getLongValue("userId"), req.intParam("orderType", 1));
            int from = (Math.max(1, req.intParam("pageIndex", 1)) - 1) * ORDER_PAGE;
            return data("salesOrderList", new JSONArray(new ArrayList<>(list.subList(Math.min(from, list.size()),
                    Math.min(from + ORDER_PAGE, list.size())))));
        });

        // Redeeming with credit; the outcome is inside data as success/msg/code (1 unknown user, 2 invalid goods,
        // 3 balance short, 4 ordered); goods that are delivered need an address.
        s.api("/salesOrder/saveSalesOrder.do", req -> {
            JSONObject d = new JSONObject(true);
            d.put("success", true);
            d.put("msg", "");
            JSONObject user = s.accounts.byId(req.longParam("userId", -1));
            JSONObject g = book.goods(req.longParam("goodsId", -1));
            int count = Math.max(1, req.intParam("count", 1));
            if (user == null) return code(d, 1);
            if (g == null || g.getIntValue("status") != 1) return code(d, 2);
            JSONObject addr = address(addresses(user), req.longParam("addrId", 0));
            if (g.getIntValue("isDistribution") == 1 && addr == null) {
                d.put("success", false);
                d.put("msg", "请先选择收货地址");
                return d;
            }
            synchronized (s.accounts) {
                if (user.getLongValue("credit") < (long) g.getIntValue("price") * count) return code(d, 3);
                s.accounts.addCredit(user, -(long) g.getIntValue("price") * count);
            }
            d.put("orderId", book.createBought(user, g, addr).getLongValue("orderId"));
            return code(d, 4);
        });

        // Sets the address of the user's pending prize.
        s.api("/salesOrder/coss.do", req -> {
            JSONObject user = req.user();
            JSONObject o = order(book, req, user);
            JSONObject addr = address(addresses(user), req.longParam("addrId", 0));
            if (addr == null) throw new ApiException("请选择收货地址");
            if (o.getIntValue("orderType") == Orders.BOUGHT || o.getIntValue("status") != Orders.PENDING) {
                throw new ApiException("该订单不能修改地址");
            }
            book.setAddress(o, addr);
            return null;
        });

        // The goods' page that StoreItemActivity shows: http://static.shop.example/<staticUrl>?pmkoo=pmkoo
        s.raw("/goods/", (ex, req) -> {
            JSONObject g = null;
            for (JSONObject c : book.goods()) if (ex.getRequestURI().getPath().equals("/" + c.getString("staticUrl"))) g = c;
            if (g == null) {
                StubServer.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JSONObject seller = g.getJSONObject("seller");
            StubServer.sendPage(ex, g.getString("name"), "<p>" + g.getString("description") + "</p>" + g.getString("content")
                    + "<h3>" + seller.getString("name") + "</h3>" + seller.getString("description"));
        });

        // Confirms receipt of the user's pending order.
        s.api("/salesOrder/update.do", req -> {
            JSONObject o = order(book, req, req.user());
            if (o.getIntValue("status") != Orders.PENDING) throw new ApiException("该订单不能确认收货");
            book.complete(o);
            return null;
        });
    }

    private static JSONObject data(String key, Object value) {
        JSONObject d = new JSONObject(true);
        d.put(key, value);
        return d;
    }

    private static JSONObject code(JSONObject d, int code) {
        d.put("code", code);
        d.put("msg", new String[] { "", "请重新登录", "商品无效", "余额不足", "下单成功" }[code]);
        return d;
    }

    private static JSONObject goods(Orders book, Req req) throws ApiException {
        JSONObject g = book.goods(req.longParam("goodsId", -1));
        if (g == null) throw new ApiException("商品不存在");
        return g;
    }

    private static JSONObject order(Orders book, Req req, JSONObject user) throws ApiException {
        JSONObject o = book.byId(req.longParam("orderId", -1));
        if (o == null || o.getLongValue("userId") != user.getLongValue("userId")) throw new ApiException("订单不存在");
        return o;
    }

    private List<JSONObject> addresses(JSONObject user) {
        synchronized (addresses) {
            return addresses.computeIfAbsent(user.getLongValue("userId"), k -> new ArrayList<>());
        }
    }

    private static JSONObject address(List<JSONObject> mine, long addrId) {
        synchronized (mine) {
            for (JSONObject a : mine) if (a.getLongValue("addrId") == addrId) return a;
        }
        return null;
    }

    private JSONArray flagged(Orders book, String flag, Req req) {
        JSONArray out = new JSONArray();
        for (JSONObject g : book.goods()) if (g.getBooleanValue(flag)) out.add(view(g, req.longParam("userId", 0)));
        return out;
    }

    private JSONArray page(List<JSONObject> list, int pageIndex, int size, Req req) {
        JSONArray out = new JSONArray();
        int from = (Math.max(1, pageIndex) - 1) * size;
        for (int i = from; i < Math.min(from + size, list.size()); i++) out.add(view(list.get(i), req.longParam("userId", 0)));
        return out;
    }

    /** A goods as the app reads it, with this user's praise state and the live counters. */
    private JSONObject view(JSONObject g, long userId) {
        Set<Long> who;
        synchronized (praisedBy) {
            who = new HashSet<>(praisedBy.getOrDefault(g.getLongValue("goodsId"), new HashSet<>()));
        }
        JSONObject v = (JSONObject) g.clone();
        v.put("praiseCount", g.getIntValue("praiseCount") + who.size());
        v.put("isPraise", who.contains(userId) ? 1 : 0);
        return v;
    }
}
