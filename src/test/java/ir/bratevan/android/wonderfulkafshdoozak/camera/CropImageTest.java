/*
 * Runs the crop activity under Robolectric with native graphics and reads the result code it
 * leaves. The helper passes an image path with fixed options: scaling, no aspect ratio, a circle
 * crop and a 600 by 600 output. One test writes a 1000 by 800 red PNG to a temporary file and
 * reads that same file back as the cropped result. The other names a file that does not exist and
 * expects cancellation.
 */
package ir.bratevan.android.wonderfulkafshdoozak.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private int crop(File image) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImage.class);
        intent.putExtra("image-path", image.getPath());
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 0);
        intent.putExtra("aspectY", 0);
        intent.putExtra("circleCrop", "true");
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        // Only create() is driven, so the result code seen is the one the activity set during
        // onCreate.
        return shadowOf(Robolectric.buildActivity(CropImage.class, intent).create().get()).getResultCode();
    }

    @Test
    public void writesCircle600x600FromLargerImage() throws Exception {
        File image = folder.newFile("temp.pngg");
        Bitmap source = Bitmap.createBitmap(1000, 800, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(image)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        assertEquals(Activity.RESULT_OK, crop(image));
        Bitmap cropped;
        try (FileInputStream in = new FileInputStream(image)) {
            cropped = BitmapFactory.decodeStream(in);
        }
        assertEquals(600, cropped.getWidth());
        assertEquals(600, cropped.getHeight());
        assertEquals(Color.RED, cropped.getPixel(300, 300));
        // A 600 by 600 circle has radius 300 about the centre at 300,300, so the corner pixel lies
        // outside it and must have zero alpha, while the centre keeps the source red.
        assertEquals(0, Color.alpha(cropped.getPixel(0, 0)));
    }

    @Test
    public void missingImageIsCancelled() {
        assertEquals(Activity.RESULT_CANCELED, crop(new File(folder.getRoot(), "none.pngg")));
    }
}
