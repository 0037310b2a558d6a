/*
 * Holds the backend's whole state in memory: accounts keyed by lower-cased e-mail, plus cartoons,
 * events, packs, artworks, consumables, redeem codes, messages, purchase tokens and mailed-link
 * tokens. load reads a JSON file once. It fills accounts first through create, so that messages
 * and cartoons can then find their recipient or owner by e-mail. Accounts, messages and cartoons
 * all take ids from one counter starting at 1000. Each seeded cartoon gets a generated zip archive
 * with ten animation frames and a sound part, not uploaded content.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend: its in-memory state (accounts and their coin ledger, cartoons,
 * events, packs, artworks, consumables, redeem codes, inbox messages), seeded from data.json.
 * Coin amounts are plain counts: the client's CoinConverter is taken to be the identity.
 */
final class Store {
    static final String FILES = "http://www.service.example/files/";

    static final class Account {
        long id;
        String email, password, serverKey, name, birthday, gender = "MALE";
        /** Signed up with a real e-mail (not only the anonymous bootstrap account). */
        boolean registered;
        /** The e-mail was confirmed through the mailed link; reported as "active" too. */
        boolean verified;
        boolean admin;
        long coins;
        Long lastDailyReward;
        final Set<String> ownedPacks = new HashSet<>();
        final Set<Long> liked = new HashSet<>();
    }

    static final class Cartoon {
        long id, ownerId, eventId, duration, views, likes, createdAt;
        String name, title, description, tag;
        Boolean verified;
        boolean candidate, selected, top;
        byte[] zip, snapshot;
    }

    static final class Message {
        long id;
        Long toId; // null: every account
        String type, text, value;
        final Set<Long> readBy = new HashSet<>();
    }

    static final class Redeem {
        String code;
        boolean perUser;
        List<Map<String, Object>> items;
        final Set<Long> consumedBy = new HashSet<>();
    }

    String appVersion, premiumVersion;
    long initialCoins;
    final Map<String, Account> accounts = new HashMap<>();
    final Map<Long, Cartoon> cartoons = new LinkedHashMap<>();
    final Map<Long, Map<String, Object>> events = new LinkedHashMap<>();
    final List<Map<String, Object>> packs = new ArrayList<>();
    final List<Map<String, Object>> artworks = new ArrayList<>();
    final Map<String, Map<String, Object>> consumables = new HashMap<>();
    final Map<String, Redeem> redeemCodes = new HashMap<>();
    final List<Message> messages = new ArrayList<>();
    /** Market purchase token -> the account that registered it. */
    final Map<String, Long> purchaseTokens = new HashMap<>();
    /** Mailed link token -> {"verify"|"reset", account id}. */
    final Map<String, Object[]> mailLinks = new HashMap<>();
    private long nextId = 1000;

    long newId() {
        return nextId++;
    }

    Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    Account account(long id) {
        for (Account a : accounts.values()) if (a.id == id) return a;
        return null;
    }

    Account create(String email) {
        Account a = new Account();
        a.id = newId();
        a.email = email;
        a.serverKey = UUID.randomUUID().toString();
        a.coins = initialCoins;
        accounts.put(email.toLowerCase(), a);
        return a;
    }

    void rename(Account a, String email) {
        accounts.remove(a.email.toLowerCase());
        a.email = email;
        accounts.put(email.toLowerCase(), a);
    }

    Map<String, Object> pack(String idOrName) {
        for (Map<String, Object> p : packs) {
            if (String.valueOf(p.get("id")).equals(idOrName) || String.valueOf(p.get("name")).equals(idOrName)) return p;
        }
        return null;
    }

    /** "Mails" a text by printing it; the links in it are served by Users. */
    String mailLink(String kind, Account a) {
        String token = UUID.randomUUID().toString();
        mailLinks.put(token, new Object[]{kind, a.id});
        return "http://www.service.example/api/users?action=" + kind + "&token=" + token;
    }

    static void mail(String to, String text) {
        System.out.println("[mail to " + to + "] " + text);
    }

    @SuppressWarnings("unchecked")
    static Store load(Path file) throws IOException {
        Map<String, Object> d = Json.object(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
        Store s = new Store();
        s.appVersion = (String) d.get("appVersion");
        s.premiumVersion = (String) d.get("premiumVersion");
        s.initialCoins = num(d.get("initialCoins"));
        for (Object o : list(d.get("accounts"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Account a = s.create((String) m.get("email"));
            a.password = (String) m.get("password");
            a.name = (String) m.get("name");
            a.birthday = (String) m.get("birthday");
            a.gender = (String) m.getOrDefault("gender", "MALE");
            a.registered = true;
            a.verified = Boolean.TRUE.equals(m.get("verified"));
            a.admin = Boolean.TRUE.equals(m.get("admin"));
            a.coins = num(m.getOrDefault("coins", s.initialCoins));
            for (Object p : list(m.get("packs"))) a.ownedPacks.add(String.valueOf(p));
        }
        for (Object o : list(d.get("events"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            s.events.put(num(m.get("id")), m);
        }
        for (Object o : list(d.get("packs"))) s.packs.add((Map<String, Object>) o);
        for (Object o : list(d.get("artworks"))) s.artworks.add((Map<String, Object>) o);
        for (Object o : list(d.get("consumables"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            s.consumables.put((String) m.get("item"), m);
        }
        for (Object o : list(d.get("redeemCodes"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Redeem r = new Redeem();
            r.code = (String) m.get("code");
            r.perUser = Boolean.TRUE.equals(m.get("perUser"));
            r.items = (List<Map<String, Object>>) (List<?>) list(m.get("items"));
            s.redeemCodes.put(r.code, r);
        }
        for (Object o : list(d.get("messages"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Message msg = new Message();
            msg.id = s.newId();
            Account to = s.account((String) m.get("to"));
            msg.toId = to == null ? null : to.id;
            msg.type = (String) m.get("type");
            msg.text = (String) m.get("text");
            msg.value = String.valueOf(m.get("value"));
            s.messages.add(msg);
        }
        for (Object o : list(d.get("cartoons"))) {
            Map<String, Object> m = (Map<String, Object>) o;
            Cartoon c = new Cartoon();
            c.id = s.newId();
            c.ownerId = s.account((String) m.get("owner")).id;
            c.name = (String) m.get("name");
            c.title = "cartoon_" + c.id;
            c.description = (String) m.get("description");
            c.tag = (String) m.get("tag");
            c.eventId = num(m.getOrDefault("eventId", 1L));
            c.duration = num(m.getOrDefault("duration", 10L));
            c.verified = (Boolean) m.get("verified");
            c.selected = Boolean.TRUE.equals(m.get("selected"));
            c.top = Boolean.TRUE.equals(m.get("top"));
            c.views = num(m.getOrDefault("views", 0L));
            c.likes = num(m.getOrDefault("likes", 0L));
            c.createdAt = System.currentTimeMillis() - num(m.getOrDefault("ageHours", 0L)) * 3_600_000L;
            c.zip = cartoonZip(c.title, c.duration);
            s.cartoons.put(c.id, c);
        }
        return s;
    }

    /**
     * A seeded cartoon's archive as the app uploads one (files at the top, named after the
     * title): "title.kaf", one stage of the basic pack where its two actors cross the park in ten
     * frames over the whole duration, and the stage's sound part "title__0.amrr".
     */
    private static byte[] cartoonZip(String title, long seconds) throws IOException {
        long total = seconds * 1000;
        StringBuilder kaf = new StringBuilder("version:2.1.0\ntotal:" + total + "\ntimes:" + total + "\n--END-HEADERS--\n"
                + "--STAGE--\nBACKGROUND:basic_park\nCHARS_NUM:2\nbasic_boy\nbasic_girl\n--ANIMATION--\n");
        for (int f = 0; f < 10; f++) {
            kaf.append(f * total / 10).append("\n0@1\n")
                    .append(100 + 70 * f).append("@300\n").append(800 - 70 * f).append("@320\n");
        }
        kaf.append("--END-OF-ANIMATION-SEGMENT--\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry(title + ".kaf"));
            zip.write(kaf.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(title + "__0.amrr"));
            zip.write("#!AMR\n".getBytes(StandardCharsets.US_ASCII));
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Object o) {
        return o == null ? new ArrayList<>() : (List<Object>) o;
    }

    /** A JSON number or numeric text as a long; 0 when absent. */
    static long num(Object o) {
        if (o == null) return 0L;
        if (o instanceof Number) return ((Number) o).longValue();
        return Long.parseLong(o.toString().trim());
    }
}
