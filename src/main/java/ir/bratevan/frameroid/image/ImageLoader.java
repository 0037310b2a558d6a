package ir.bratevan.frameroid.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.graphics.AssetManager2;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images through the game's files, from the assets or from external storage as the
 * path says.
 */
public class ImageLoader {

    /**
     * Decodes the image at its own size.
     *
     * @throws IOException if the file can't be read or is not an image
     */
    public static Bitmap load(AssetPath path, AssetManager2 game) throws IOException {
        InputStream in = game.getStorage().openInput(path);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            if (bitmap == null)
                throw new IOException("Not an image: " + path.getPath());
            return bitmap;
        } finally {
            in.close();
        }
    }

    /**
     * Decodes the image and scales it to exactly width x height pixels.
     */
    public static Bitmap load(AssetPath path, AssetManager2 game, int width, int height) throws IOException {
        Bitmap bitmap = load(path, game);
        if (bitmap.getWidth() == width && bitmap.getHeight() == height)
            return bitmap;
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        bitmap.recycle();
        return scaled;
    }
}
