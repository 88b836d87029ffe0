/*
 * Replacement server (stand-in): the games' draws. jigsawDraw.do (a solved jigsaw of one goods) and shakeDraw.do (a
 * shake, any goods) decide the outcome here: a user without a bound phone gets code 3; past the day's chances
 * (setting drawChancesPerDay, counted per game) code 2; otherwise a win with odds drawOdds gives code 1 with the
 * goods and a new prize order (Orders), and a loss code 4 with a little credit picked up (up to drawLoseCredit
 * hundredths, added to the balance). remainNumber is the chances left today.
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public final class GameApi implements StubServer.Api {

    /** Draws made, by "userId game day". */
    private final Map<String, Integer> used = new HashMap<>();
    private final Random random = new Random();

    @Override
    public void register(StubServer s) {
        s.api("/luckdraw/jigsawDraw.do", req -> {
            JSONObject user = req.user();
            JSONObject g = Orders.of(s).goods(req.longParam("goodsId", -1));
            if (g == null) throw new ApiException("商品不存在");
            return draw(s, user, "jigsaw", g);
        });
        s.api("/luckdraw/shakeDraw.do", req -> {
            JSONObject user = req.user();
            List<JSONObject> all = Orders.of(s).goods();
            return draw(s, user, "shake", all.isEmpty() ? null : all.get(random.nextInt(all.size())));
        });
    }

    private synchronized JSONObject draw(StubServer s, JSONObject user, String game, JSONObject g)
            throws ApiException {
        JSONObject data = new JSONObject(true);
        if (user.getString("mobile") == null || user.getString("mobile").isEmpty()) {
            data.put("code", 3);
            return data;
        }
        String key = user.getLongValue("userId") + " " + game + " "
                + new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        int chances = (int) s.settingDouble("drawChancesPerDay", 3);
        int done = used.getOrDefault(key, 0);
        if (done >= chances) {
            data.put("code", 2);
            data.put("credit", 0);
            data.put("remainNumber", 0);
            return data;
        }
        used.put(key, ++done);
        if (g != null && random.nextDouble() < s.settingDouble("drawOdds", 0.3)) {
            data.put("code", 1);
            data.put("credit", 0);
            data.put("goods", g);
            data.put("order", Orders.of(s).createPrize(user, g));
        } else {
            int credit = random.nextInt((int) s.settingDouble("drawLoseCredit", 100) + 1);
            s.accounts.addCredit(user, credit);
            data.put("code", 4);
            data.put("credit", credit);
        }
        data.put("remainNumber", chances - done);
        return data;
    }
}
