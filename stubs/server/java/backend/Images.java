package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.BackendServer.Reply;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Json.obj;
import static backend.Store.num;

/**
 * Stand-in for the app's backend: images. Pack images (/api/image/packs), artworks
 * (/api/image?action=getArtworks, /api/image/{type}_V2/{name}), pack entity pictures
 * (/api/image/actors|scenes|packUtils/...) and the plain file links it hands out (/files/...).
 * Every picture is a placeholder PNG drawn from its name, except the cartoon files, which are
 * the uploaded ones.
 */
final class Images {

    /**
     * Strict shape the client streams: only utils, actors and scenes, each element
     * {"name", "imageResponse": {"imageData", "messageDigest"}} in that key order. Without detail,
     * or for a pack the caller does not own, only the utils are sent.
     */
    @SuppressWarnings("unchecked")
    static Reply packImages(Store s, Call c) {
        Store.Account a = BackendServer.user(s, c);
        Map<String, Object> p = s.pack(c.q("packName"));
        if (p == null) throw new Fail(1404);
        boolean detail = "true".equals(c.q("hasDetail")) && Shop.owns(a, p);
        Map<String, Object> out = new LinkedHashMap<>();
        String[][] kinds = {{"utils", "packUtils"}, {"actors", "actors"}, {"scenes", "scenes"}};
        for (String[] kind : kinds) {
            if (!detail && !kind[0].equals("utils")) {
                out.put(kind[0], null);
                continue;
            }
            List<Object> list = new ArrayList<>();
            for (Object o : Store.list(p.get(kind[1]))) {
                String name = String.valueOf(((Map<String, Object>) o).get("name"));
                list.add(obj("name", name, "imageResponse", image(packImage(p, kind[1], name))));
            }
            out.put(kind[0], list);
        }
        return Reply.json(out);
    }

    /** A pack entity's placeholder; a scene is drawn as the whole screen by the player. */
    private static byte[] packImage(Map<String, Object> pack, String kind, String name) {
        String key = pack.get("name") + "/" + name;
        return kind.equals("scenes") ? Png.placeholder(key, 1000, 600) : Png.placeholder(key);
    }

    static Reply artworks(Store s, Call c) {
        BackendServer.user(s, c);
        if (!c.action().equals("getArtworks")) throw new Fail(404);
        return Reply.json(obj("artworks", s.artworks));
    }

    /**
     * /api/image/{type}_V2/{name}: the artwork's image at its current version, as JSON.
     * /api/image/actors/{name}, /api/image/scenes/{name}, /api/image/packUtils/{pack}/{name}: a
     * pack entity's image as plain PNG, fetched without KafshKey.
     */
    @SuppressWarnings("unchecked")
    static Reply artwork(Store s, Call c) {
        String[] seg = c.path.split("/");
        if (seg.length >= 5 && (seg[3].equals("actors") || seg[3].equals("scenes") || seg[3].equals("packUtils"))) {
            String name = seg[seg.length - 1];
            for (Map<String, Object> p : s.packs) {
                if (seg[3].equals("packUtils") ? seg.length != 6 || !seg[4].equals(p.get("name")) : seg.length != 5) continue;
                for (Object o : Store.list(p.get(seg[3]))) {
                    if (name.equals(((Map<String, Object>) o).get("name"))) {
                        return Reply.bytes("image/png", packImage(p, seg[3], name));
                    }
                }
            }
            throw new Fail(404);
        }
        BackendServer.user(s, c);
        if (seg.length != 5 || !seg[3].endsWith("_V2")) throw new Fail(404);
        for (Map<String, Object> a : s.artworks) {
            if (seg[4].equals(a.get("name"))) {
                return Reply.json(image(Png.placeholder("artwork/" + a.get("name") + "/" + num(a.get("version")))));
            }
        }
        throw new Fail(1404);
    }

    /** Base64 of the bytes and their MD5 as lower-case hex, as the client checks them. */
    private static Map<String, Object> image(byte[] png) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(png)) hex.append(String.format("%02x", b));
            return obj("imageData", Base64.getEncoder().encodeToString(png), "messageDigest", hex.toString());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * /files/cartoons/{id}-image.png, {id}-snapshot.png (the uploaded snapshot when it is a
     * picture), {id}.zip (the uploaded archive); /files/events/{id}-{kind}.png;
     * /files/packs/{pack}/{entity}.png; /files/images/{name}.png for any other picture link.
     */
    static Reply file(Store s, Call c) {
        String[] seg = c.path.split("/");
        Matcher m;
        if (seg.length == 4 && seg[2].equals("cartoons")
                && (m = CARTOON_FILE.matcher(seg[3])).matches()) {
            Store.Cartoon x = s.cartoons.get(Long.parseLong(m.group(1)));
            if (x != null) {
                if (m.group(2).equals(".zip")) return Reply.bytes("application/zip", x.zip);
                if (m.group(2).equals("-snapshot.png") && Png.read(x.snapshot) != null) {
                    return Reply.bytes("image/png", x.snapshot);
                }
                return Reply.bytes("image/png", Png.placeholder("cartoon/" + x.id + "/" + x.name));
            }
        } else if (seg.length == 4 && seg[2].equals("events") && (m = EVENT_FILE.matcher(seg[3])).matches()) {
            if (s.events.containsKey(Long.parseLong(m.group(1)))) {
                // an event's image is the whole card of the event list
                return Reply.bytes("image/png", m.group(2).equals("image")
                        ? Png.placeholder("event/" + seg[3], 878, 356) : Png.placeholder("event/" + seg[3]));
            }
        } else if (seg.length == 5 && seg[2].equals("packs") && seg[4].endsWith(".png") && s.pack(seg[3]) != null) {
            return Reply.bytes("image/png", Png.placeholder(seg[3] + "/" + seg[4].substring(0, seg[4].length() - 4)));
        } else if (seg.length == 4 && seg[2].equals("images") && seg[3].endsWith(".png")) {
            return Reply.bytes("image/png", Png.placeholder("image/" + seg[3]));
        }
        throw new Fail(404);
    }

    private static final Pattern CARTOON_FILE = Pattern.compile("(\\d{1,18})(\\.zip|-image\\.png|-snapshot\\.png)");
    private static final Pattern EVENT_FILE = Pattern.compile("(\\d{1,18})-(image|banner|director)\\.png");
}
