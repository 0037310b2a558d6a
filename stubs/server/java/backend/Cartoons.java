package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.BackendServer.Reply;
import backend.Store.Account;
import backend.Store.Cartoon;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import static backend.Json.obj;
import static backend.Store.FILES;
import static backend.Store.num;
import static backend.Users.str;

/**
 * Stand-in for the app's backend: cartoons (/api/cartoon: lists, showcase categories, search,
 * upload, views, likes, event and moderation changes) and events (/api/event: info, valid events,
 * statistics). A rejected cartoon (verified=false) is seen only by its owner and admins.
 */
final class Cartoons {
    private static final long DAY = 86_400_000L;
    private static final ZoneId TEHRAN = ZoneId.of("Asia/Tehran");

    static Reply handle(Store s, Call c) {
        Account a = BackendServer.user(s, c);
        switch (c.action()) {
            case "getEventCartoons": {
                Map<String, Object> b = c.json();
                long eventId = num(b.get("filter"));
                if (!s.events.containsKey(eventId)) throw new Fail(1404);
                return list(s, a, b, x -> x.eventId == eventId, newest());
            }
            case "getUserCartoons": {
                Map<String, Object> b = c.json();
                Account owner = s.account(str(b, "filter"));
                if (owner == null) throw new Fail(1404);
                return list(s, a, b, x -> x.ownerId == owner.id, newest());
            }
            case "getSelectedCartoons": return selected(s, a, c.json());
            case "find": return find(s, a, c.json());
            case "addCartoon": return add(s, a, c);
            case "increaseCartoonView": {
                Cartoon x = cartoon(s, c.q("cartoonId"));
                return Reply.text(++x.views);
            }
            case "increaseCartoonLike": {
                Cartoon x = cartoon(s, c.q("cartoonId"));
                if (!a.liked.add(x.id)) throw new Fail(1409);
                return Reply.text(++x.likes);
            }
            case "decreaseCartoonLike": {
                Cartoon x = cartoon(s, c.q("cartoonId"));
                if (!a.liked.remove(x.id)) throw new Fail(1404);
                return Reply.text(--x.likes);
            }
            case "isCartoonLikeByUser": return Reply.text(a.liked.contains(cartoon(s, c.q("cartoonId")).id));
            case "changeCartoonEvent": {
                Map<String, Object> b = c.json();
                Cartoon x = cartoon(s, b.get("cartoonId"));
                long eventId = num(b.get("eventId"));
                if (!s.events.containsKey(eventId)) throw new Fail(1404);
                if (x.ownerId != a.id && !a.admin) throw new Fail(1403);
                x.eventId = eventId;
                return Reply.status(200);
            }
            case "changeCartoonState": return changeState(s, a, c.json());
            default: throw new Fail(404);
        }
    }

    private static Reply selected(Store s, Account a, Map<String, Object> b) {
        long now = System.currentTimeMillis();
        String category = str(b, "category");
        switch (category) {
            case "SELECTED": return list(s, a, b, x -> x.selected, newest());
            case "TOP": return list(s, a, b, x -> x.top, mostLiked());
            case "NEW": return list(s, a, b, x -> true, newest());
            case "POPULAR_DAY": return list(s, a, b, x -> x.createdAt >= now - DAY, mostLiked());
            case "POPULAR_WEEK": return list(s, a, b, x -> x.createdAt >= now - 7 * DAY, mostLiked());
            case "POPULAR_MONTH": return list(s, a, b, x -> x.createdAt >= now - 30 * DAY, mostLiked());
            case "POPULAR_CURRENT_WEEK": {
                // the Iranian week starts on Saturday
                long start = LocalDate.now(TEHRAN).with(TemporalAdjusters.previousOrSame(DayOfWeek.SATURDAY))
                        .atStartOfDay(TEHRAN).toInstant().toEpochMilli();
                return list(s, a, b, x -> x.createdAt >= start, mostLiked());
            }
            default: throw new Fail(1405);
        }
    }

    /** Every given criterion must hold: name or title contains the query, owner name contains userName, owner id and e-mail equal. */
    private static Reply find(Store s, Account a, Map<String, Object> b) {
        String query = str(b, "query").toLowerCase();
        String userName = str(b, "userName").toLowerCase();
        String userId = str(b, "userId");
        String userEmail = str(b, "userEmail");
        if (query.isEmpty() && userName.isEmpty() && userId.isEmpty() && userEmail.isEmpty()) {
            return Reply.json(obj("cartoonInfoList", new ArrayList<>()));
        }
        return list(s, a, b, x -> {
            Account o = s.account(x.ownerId);
            return (query.isEmpty() || x.name.toLowerCase().contains(query) || x.title.toLowerCase().contains(query))
                    && (userName.isEmpty() || (o.name != null && o.name.toLowerCase().contains(userName)))
                    && (userId.isEmpty() || userId.equals(String.valueOf(o.id)))
                    && (userEmail.isEmpty() || userEmail.equalsIgnoreCase(o.email));
        }, newest());
    }

    /** Multipart: cartoonInfo (JSON), cartoonFile (the zip), cartoonSnapshot. */
    private static Reply add(Store s, Account a, Call c) {
        Map<String, Multipart.Part> parts;
        Map<String, Object> info;
        try {
            parts = Multipart.parse(c.contentType(), c.body);
            info = Json.object(parts.get("cartoonInfo").text());
        } catch (RuntimeException e) {
            throw new Fail(1405);
        }
        long eventId = num(info.get("eventId"));
        Map<String, Object> event = s.events.get(eventId);
        if (event == null) throw new Fail(1404);
        if (Boolean.FALSE.equals(event.get("active"))) throw new Fail(1405);
        long duration = num(info.get("duration"));
        long max = num(event.get("maxDuration"));
        if (max > 0 && duration > max) throw new Fail(1405);
        Multipart.Part file = parts.get("cartoonFile");
        String folder = file == null ? null : topFolder(file.data);
        if (folder == null) throw new Fail(1405);
        Cartoon x = new Cartoon();
        x.id = s.newId();
        x.ownerId = a.id;
        x.eventId = eventId;
        x.duration = duration;
        x.name = str(info, "name");
        x.title = folder.isEmpty() ? "cartoon_" + x.id : folder;
        x.description = str(info, "description");
        x.tag = str(info, "tag");
        x.createdAt = System.currentTimeMillis();
        x.zip = file.data;
        Multipart.Part snapshot = parts.get("cartoonSnapshot");
        x.snapshot = snapshot == null ? null : snapshot.data;
        s.cartoons.put(x.id, x);
        return Reply.json(json(s, x, Set.of(), Set.of())).with(201);
    }

    /**
     * The name of the archive's top-level .kaf (as the app zips a cartoon: name.kaf and its sound
     * parts), else the folder every entry sits in, "" when they do not share one, null when the
     * bytes are not a zip with entries.
     */
    private static String topFolder(byte[] zip) {
        Set<String> tops = new HashSet<>();
        boolean any = false;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                any = true;
                int slash = e.getName().indexOf('/');
                if (slash < 0 && e.getName().endsWith(".kaf")) return e.getName().substring(0, e.getName().length() - 4);
                tops.add(slash < 0 ? "" : e.getName().substring(0, slash));
            }
        } catch (IOException e) {
            return null;
        }
        if (!any) return null;
        return tops.size() == 1 ? tops.iterator().next() : "";
    }

    /** Admins only. */
    private static Reply changeState(Store s, Account a, Map<String, Object> b) {
        if (!a.admin) throw new Fail(1403);
        Cartoon x = cartoon(s, b.get("cartoonId"));
        switch (str(b, "state")) {
            case "VERIFIED": x.verified = true; x.candidate = false; break;
            case "UNVERIFIED": x.verified = false; break;
            case "SELECTED_CANDIDATE": x.candidate = true; x.verified = true; break;
            case "UN_SELECTED_CANDIDATE": x.candidate = false; x.selected = false; break;
            case "NOT_VIEWED": x.verified = null; break;
            default: throw new Fail(1405);
        }
        return Reply.status(200);
    }

    static Reply events(Store s, Call c) {
        Account a = BackendServer.user(s, c);
        switch (c.action()) {
            case "getEventsInfo": {
                List<Object> out = new ArrayList<>();
                for (Object id : Store.list(c.json().get("eventIds"))) {
                    Map<String, Object> e = s.events.get(num(id));
                    if (e != null) out.add(event(e, a));
                }
                return Reply.json(obj("eventInfos", out)).header("premium-version", s.premiumVersion);
            }
            case "getValidEvents": {
                List<Object> out = new ArrayList<>();
                for (Map<String, Object> e : s.events.values()) {
                    if (!Boolean.FALSE.equals(e.get("active"))) out.add(event(e, a));
                }
                return Reply.json(obj("eventInfos", out)).header("premium-version", s.premiumVersion);
            }
            case "getEventsStatistics": {
                long id;
                try {
                    id = Long.parseLong(c.q("eventId"));
                } catch (RuntimeException e) {
                    throw new Fail(1404);
                }
                if (!s.events.containsKey(id)) throw new Fail(1404);
                long total = 0, unvisited = 0;
                for (Cartoon x : s.cartoons.values()) {
                    if (x.eventId != id) continue;
                    total++;
                    if (x.verified == null) unvisited++;
                }
                return Reply.json(obj("totalCount", total, "unvisitedCount", unvisited));
            }
            default: throw new Fail(404);
        }
    }

    /** The seeded event, with image links filled in and the admin flags of the caller. */
    private static Map<String, Object> event(Map<String, Object> e, Account a) {
        Map<String, Object> out = new LinkedHashMap<>(e);
        Object id = e.get("id");
        out.putIfAbsent("image", FILES + "events/" + id + "-image.png");
        out.putIfAbsent("imageUrl", FILES + "events/" + id + "-banner.png");
        out.putIfAbsent("directorImage", FILES + "events/" + id + "-director.png");
        out.put("admin", a.admin);
        out.put("adminView", a.admin);
        return out;
    }

    private static Reply list(Store s, Account a, Map<String, Object> b, Predicate<Cartoon> filter, Comparator<Cartoon> order) {
        List<Cartoon> all = new ArrayList<>();
        for (Cartoon x : s.cartoons.values()) {
            if (filter.test(x) && (!Boolean.FALSE.equals(x.verified) || a.admin || x.ownerId == a.id)) all.add(x);
        }
        all.sort(order);
        long offset = Math.max(0, num(b.get("offset")));
        long limit = b.get("limit") == null ? Long.MAX_VALUE : num(b.get("limit"));
        Set<Long> popular = ranked(s, 7 * DAY);
        Set<Long> trending = ranked(s, DAY);
        List<Object> out = new ArrayList<>();
        for (long k = offset; k < all.size() && k - offset < limit; k++) {
            out.add(json(s, all.get((int) k), popular, trending));
        }
        return Reply.json(obj("cartoonInfoList", out));
    }

    /** The ten most liked cartoons (with at least one like) made within the window. */
    private static Set<Long> ranked(Store s, long window) {
        long since = System.currentTimeMillis() - window;
        List<Cartoon> l = new ArrayList<>();
        for (Cartoon x : s.cartoons.values()) if (x.createdAt >= since && x.likes > 0) l.add(x);
        l.sort(mostLiked());
        Set<Long> ids = new HashSet<>();
        for (int k = 0; k < l.size() && k < 10; k++) ids.add(l.get(k).id);
        return ids;
    }

    private static Comparator<Cartoon> newest() {
        return Comparator.comparingLong((Cartoon x) -> x.createdAt).reversed();
    }

    private static Comparator<Cartoon> mostLiked() {
        return Comparator.comparingLong((Cartoon x) -> x.likes).thenComparingLong(x -> x.views).reversed();
    }

    private static Cartoon cartoon(Store s, Object id) {
        Cartoon x;
        try {
            x = s.cartoons.get(num(id));
        } catch (RuntimeException e) {
            throw new Fail(1404);
        }
        if (x == null) throw new Fail(1404);
        return x;
    }

    static Map<String, Object> json(Store s, Cartoon x, Set<Long> popular, Set<Long> trending) {
        Account o = s.account(x.ownerId);
        return obj("id", x.id, "name", x.name, "title", x.title, "label", x.name, "description", x.description,
                "tag", x.tag, "userId", String.valueOf(o.id), "userEmail", o.email, "userName", o.name,
                "eventId", x.eventId, "duration", x.duration, "viewCount", x.views, "likeCount", x.likes,
                "imageUrl", FILES + "cartoons/" + x.id + "-image.png",
                "imagePath", FILES + "cartoons/" + x.id + "-snapshot.png",
                "downloadUrl", FILES + "cartoons/" + x.id + ".zip",
                "verified", x.verified, "candidateSelection", x.candidate, "selected", x.selected, "top", x.top,
                "popular", popular.contains(x.id), "trending", trending.contains(x.id), "createdAt", x.createdAt);
    }
}
