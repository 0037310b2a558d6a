/*
 * Keeps each caller's coins and owned packs on the Store account, which coin calls, redeem codes
 * and pack purchases all change in place. owns() treats a pack as the caller's when its price is 0
 * or its id is in ownedPacks, and that one test sets the purchased flag and turns a redeemable
 * pack the caller already has into its price in coins. Coin counts must parse as positive longs
 * (1405), and a purchase token credits coins only once.
 */
package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.Store.Account;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static backend.Json.obj;
import static backend.Store.FILES;
import static backend.Store.num;
import static backend.Users.str;

/**
 * Stand-in for the app's backend: the coin ledger (/api/consumable: add, consume, market coin
 * purchases), redeem codes (/api/consumable/redeem) and packs (/api/packs: list, buy).
 */
final class Shop {

    static Reply consumable(Store s, Call c) {
        Account a = BackendServer.user(s, c);
        switch (c.action()) {
            case "addCoin": {
                long count = count(c);
                a.coins += count;
                if ("DAILY_REWARD".equals(c.q("reason"))) a.lastDailyReward = System.currentTimeMillis();
                return Reply.text(a.coins);
            }
            case "consumeCoin": {
                long count = count(c);
                if (a.coins < count) throw new Fail(1410);
                a.coins -= count;
                return Reply.text(a.coins);
            }
            case "buyConsumableItem": return buyCoins(s, a, c.json());
            default: throw new Fail(404);
        }
    }

    private static long count(Call c) {
        long count;
        try {
            count = Long.parseLong(c.q("count"));
        } catch (RuntimeException e) {
            throw new Fail(1405);
        }
        if (count <= 0) throw new Fail(1405);
        return count;
    }

    /**
     * A market purchase of a coin plan. The sku must be the plan's, and the market's purchase
     * data must name the same product and token (1403). A token seen before credits nothing
     * (alreadyRegistered); one registered by another account is 1409.
     */
    private static Reply buyCoins(Store s, Account a, Map<String, Object> b) {
        Map<String, Object> plan = s.consumables.get(str(b, "item"));
        if (plan == null) throw new Fail(1404);
        String token = str(b, "token");
        String sku = str(b, "sku");
        if (token.isEmpty() || str(b, "signature").isEmpty() || !sku.equals(plan.get("sku"))) throw new Fail(1403);
        Map<String, Object> purchase;
        try {
            purchase = Json.object(str(b, "originalJson"));
        } catch (RuntimeException e) {
            throw new Fail(1403);
        }
        if (purchase.get("productId") != null && !sku.equals(purchase.get("productId"))) throw new Fail(1403);
        if (purchase.get("purchaseToken") != null && !token.equals(purchase.get("purchaseToken"))) throw new Fail(1403);
        Long owner = s.purchaseTokens.get(token);
        if (owner != null && owner != a.id) throw new Fail(1409);
        if (owner == null) {
            s.purchaseTokens.put(token, a.id);
            a.coins += num(plan.get("coins"));
        }
        return Reply.json(obj("coin", a.coins, "alreadyRegistered", owner != null));
    }

    /**
     * Without action: what a code gives, and whether it is used up. With calcForUser=true, packs
     * the caller already has are given as their price in coins instead. action=consume applies it.
     */
    static Reply redeem(Store s, Call c) {
        Account a = BackendServer.user(s, c);
        Store.Redeem r = s.redeemCodes.get(c.q("code"));
        if (r == null) throw new Fail(1404);
        boolean consumed = r.perUser ? r.consumedBy.contains(a.id) : !r.consumedBy.isEmpty();
        if (c.action().equals("consume")) {
            if (consumed) throw new Fail(1403);
            for (Map<String, Object> item : forUser(s, a, r.items)) {
                if ("COIN".equals(item.get("type"))) a.coins += num(item.get("value"));
                if ("PACK".equals(item.get("type"))) a.ownedPacks.add(String.valueOf(item.get("value")));
            }
            r.consumedBy.add(a.id);
            return Reply.json(obj("coins", a.coins));
        }
        if (!c.action().isEmpty()) throw new Fail(404);
        boolean nextStep = false;
        for (Map<String, Object> item : r.items) nextStep |= "PACK".equals(item.get("type"));
        List<Map<String, Object>> items = "true".equals(c.q("calcForUser")) ? forUser(s, a, r.items) : r.items;
        return Reply.json(obj("consumed", consumed, "nextStep", nextStep, "items", items));
    }

    private static List<Map<String, Object>> forUser(Store s, Account a, List<Map<String, Object>> items) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> item : items) {
            Map<String, Object> pack = "PACK".equals(item.get("type")) ? s.pack(String.valueOf(item.get("value"))) : null;
            if (pack != null && owns(a, pack)) {
                out.add(obj("id", item.get("id"), "type", "COIN", "value", String.valueOf(num(pack.get("price")))));
            } else {
                out.add(item);
            }
        }
        return out;
    }

    static Reply packs(Store s, Call c) {
        Account a = BackendServer.user(s, c);
        if (c.action().equals("buy")) return buyPack(s, a, c.json());
        if (!c.action().isEmpty()) throw new Fail(404);
        boolean detail = "true".equals(c.q("hasDetail"));
        boolean showHidden = "true".equals(c.q("showHidden"));
        String id = c.q("id");
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> p : s.packs) {
            if (id != null && !id.equals(String.valueOf(p.get("id")))) continue;
            if (Boolean.TRUE.equals(p.get("hidden")) && !showHidden) continue;
            out.add(packJson(p, a, detail));
        }
        return Reply.json(obj("packInfos", out));
    }

    /** The seeded pack with the caller's purchased flag; its entities only with detail. */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> packJson(Map<String, Object> p, Account a, boolean detail) {
        Map<String, Object> out = new LinkedHashMap<>(p);
        out.put("purchased", owns(a, p));
        for (String kind : new String[]{"actors", "scenes", "packUtils"}) {
            if (!detail) {
                out.remove(kind);
                continue;
            }
            List<Object> children = new ArrayList<>();
            for (Object o : Store.list(p.get(kind))) {
                Map<String, Object> child = new LinkedHashMap<>((Map<String, Object>) o);
                child.putIfAbsent("imageUrl", FILES + "packs/" + p.get("name") + "/" + child.get("name") + ".png");
                children.add(child);
            }
            out.put(kind, children);
        }
        return out;
    }

    /** Free packs (price 0) belong to everyone. */
    static boolean owns(Account a, Map<String, Object> pack) {
        return num(pack.get("price")) == 0 || a.ownedPacks.contains(String.valueOf(pack.get("id")));
    }

    /**
     * A prize pack (TYPE *_PRIZE) is free once its condition holds (1403 otherwise): a cartoon
     * uploaded for CARTOON_PRIZE, a confirmed e-mail for REGISTER_PRIZE. Any other pack costs its
     * price; too few coins answers notEnoughCoin and changes nothing.
     */
    @SuppressWarnings("unchecked")
    private static Reply buyPack(Store s, Account a, Map<String, Object> b) {
        Map<String, Object> p = s.pack(str(b, "packId"));
        if (p == null) p = s.pack(str(b, "packName"));
        if (p == null || Boolean.TRUE.equals(p.get("deleted"))) throw new Fail(1404);
        if (owns(a, p)) return Reply.json(obj("balance", a.coins, "notEnoughCoin", false, "owned", true));
        Map<String, Object> props = (Map<String, Object>) p.getOrDefault("properties", Map.of());
        String type = String.valueOf(props.get("TYPE"));
        long price = num(p.get("price"));
        if (type.endsWith("_PRIZE")) {
            boolean earned = !type.equals("REGISTER_PRIZE") || a.verified;
            if (type.equals("CARTOON_PRIZE")) earned = s.cartoons.values().stream().anyMatch(x -> x.ownerId == a.id);
            if (!earned) throw new Fail(1403);
            price = 0;
        }
        if (a.coins < price) return Reply.json(obj("balance", a.coins, "notEnoughCoin", true, "owned", false));
        a.coins -= price;
        a.ownedPacks.add(String.valueOf(p.get("id")));
        return Reply.json(obj("balance", a.coins, "notEnoughCoin", false, "owned", false)).with(201);
    }
}
