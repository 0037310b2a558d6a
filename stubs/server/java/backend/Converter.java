package backend;

import backend.BackendServer.Call;
import backend.BackendServer.Fail;
import backend.BackendServer.Reply;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the conversion servers convert1..10.converter.example: a plain renderer. It takes
 * the uploaded cartoon archive (/convert, /convert/player), renders it at once into a PNG sheet of
 * the PNG pictures in it (not a video; an archive without any, as the app's exports are, gives a
 * placeholder named by its entry count), answers the link, reports the job done on /convert/query
 * ("false" = no longer converting) and serves the sheet. Each host keeps its own jobs.
 */
final class Converter {
    /** host + "/" + cartoonId -> the rendered sheet */
    private static final Map<String, byte[]> JOBS = new HashMap<>();
    private static final int MAX_FRAMES = 60;

    static Reply handle(Call c) {
        switch (c.path) {
            case "/convert":
            case "/convert/player":
                return upload(c);
            case "/convert/query": {
                BackendServer.anonymous(c);
                synchronized (JOBS) {
                    if (!JOBS.containsKey(c.host + "/" + c.q("cartoonId"))) throw new Fail(1404);
                }
                return Reply.text("false");
            }
            default:
                return file(c);
        }
    }

    /** 1401 without a readable KafshKey; 902 when the upload is not a cartoon archive. */
    private static Reply upload(Call c) {
        BackendServer.anonymous(c);
        String id = c.q("cartoonId");
        if (id == null || !id.matches("[A-Za-z0-9_-]+")) throw new Fail(902);
        Multipart.Part part;
        try {
            part = Multipart.parse(c.contentType(), c.body).get("uploadedCartoon");
        } catch (IllegalArgumentException e) {
            throw new Fail(902);
        }
        if (part == null) throw new Fail(902);
        byte[] sheet = render(part.data);
        synchronized (JOBS) {
            JOBS.put(c.host + "/" + id, sheet);
        }
        String base = "http://" + c.host;
        return Reply.text(c.path.equals("/convert") ? base + "/convert/files/" + id + ".png" : base + "/convert/play/" + id);
    }

    /** The pictures of the archive in entry-name order; 902 when it is no zip or has no entries. */
    private static byte[] render(byte[] zip) {
        TreeMap<String, BufferedImage> frames = new TreeMap<>();
        int entries = 0;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                entries++;
                if (e.isDirectory() || frames.size() >= MAX_FRAMES) continue;
                BufferedImage img = Png.read(in.readAllBytes());
                if (img != null) frames.put(e.getName(), img);
            }
        } catch (IOException e) {
            throw new Fail(902);
        }
        if (entries == 0) throw new Fail(902);
        List<BufferedImage> list = new ArrayList<>(frames.values());
        if (list.isEmpty()) list.add(Png.read(Png.placeholder("render/" + entries)));
        return Png.sheet(list);
    }

    /** /convert/files/{id}.png: the sheet; /convert/play/{id}: a page showing it. */
    private static Reply file(Call c) {
        String[] seg = c.path.split("/");
        if (seg.length != 4) throw new Fail(404);
        String id = seg[2].equals("files") && seg[3].endsWith(".png") ? seg[3].substring(0, seg[3].length() - 4)
                : seg[2].equals("play") ? seg[3] : null;
        byte[] sheet;
        synchronized (JOBS) {
            sheet = JOBS.get(c.host + "/" + id);
        }
        if (sheet == null) throw new Fail(404);
        if (seg[2].equals("files")) return Reply.bytes("image/png", sheet);
        String page = "<!DOCTYPE html><html dir=\"rtl\"><head><meta charset=\"utf-8\"><title>کارتون</title></head>"
                + "<body><img src=\"/convert/files/" + id + ".png\" alt=\"کارتون\"></body></html>";
        return Reply.bytes("text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
