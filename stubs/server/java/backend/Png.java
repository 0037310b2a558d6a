package backend;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import javax.imageio.ImageIO;

/**
 * Stand-in for the app's backend: draws the placeholder images it serves (a solid background and
 * a solid shape, both coloured from the name) and the renderer's frame sheets, as PNG bytes.
 */
final class Png {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

    /** The same name always gives the same bytes, so digests stay stable. */
    static byte[] placeholder(String name) {
        return placeholder(name, 128, 128);
    }

    /** A placeholder of the given size, e.g. an event card. */
    static byte[] placeholder(String name, int w, int h) {
        return CACHE.computeIfAbsent(name + "@" + w + "x" + h, k -> {
            int hash = name.hashCode();
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(Color.getHSBColor((hash & 0xff) / 255f, 0.35f, 0.95f));
            g.fillRect(0, 0, w, h);
            g.setColor(Color.getHSBColor(((hash >> 8) & 0xff) / 255f, 0.8f, 0.7f));
            switch (Math.floorMod(hash >> 16, 3)) {
                case 0: g.fillOval(w * 24 / 128, h * 24 / 128, w * 80 / 128, h * 80 / 128); break;
                case 1: g.fillRect(w * 28 / 128, h * 28 / 128, w * 72 / 128, h * 72 / 128); break;
                default: g.fillPolygon(new int[]{w / 2, w * 108 / 128, w * 20 / 128}, new int[]{h * 20 / 128, h * 104 / 128, h * 104 / 128}, 3);
            }
            g.dispose();
            return encode(img);
        });
    }

    /** Decodes an image, or returns null when the bytes are not one ImageIO can read. */
    static BufferedImage read(byte[] data) {
        try {
            return data == null ? null : ImageIO.read(new ByteArrayInputStream(data));
        } catch (IOException e) {
            return null;
        }
    }

    /** Lays the frames out left to right, top to bottom, each scaled to a 160x100 cell. */
    static byte[] sheet(List<BufferedImage> frames) {
        int cols = Math.min(frames.size(), 6);
        int rows = (frames.size() + cols - 1) / cols;
        BufferedImage img = new BufferedImage(cols * 160, rows * 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        for (int k = 0; k < frames.size(); k++) {
            g.drawImage(frames.get(k), (k % cols) * 160, (k / cols) * 100, 160, 100, null);
        }
        g.dispose();
        return encode(img);
    }

    private static byte[] encode(BufferedImage img) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
