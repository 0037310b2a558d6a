/*
 * Seeds a database from the raw script resource, one statement per line, then checks that an asset
 * catalog built on that database finds nothing until it is refreshed. After the refresh, a named
 * entry and the path chosen by ImagePaths both point to packaged app assets that Android's bitmap
 * decoder can read, while an unknown name still gives null. Native graphics mode is set so
 * BitmapFactory decodes real image data.
 */
package ir.bratevan.android.wonderfulkafshdoozak.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import ir.bratevan.android.wonderfulkafshdoozak.R;
import ir.bratevan.android.wonderfulkafshdoozak.assets.ImagePaths;
import ir.bratevan.android.wonderfulkafshdoozak.db.DatabaseFactory;
import ir.bratevan.android.wonderfulkafshdoozak.db.ScriptRunner;
import ir.bratevan.frameroid.core.asset.AssetPath;
import ir.bratevan.frameroid.core.file.FileIO.StorageType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AssetCatalogTest {

    @Test
    public void aSeededNameResolvesToAnAssetImageThatDecodes() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        SQLiteDatabase database = DatabaseFactory.open(context);
        Scanner script = new Scanner(context.getResources().openRawResource(R.raw.script));
        while (script.hasNextLine()) {
            new ScriptRunner().run(database, script.nextLine());
        }
        AssetCatalog catalog = new AssetCatalog(database);
        // The rows are already in the database here, so a null result shows the catalog reads them
        // only when refresh is called.
        assertNull(catalog.getAsset("splash"));

        catalog.refresh();

        // Both the catalog's own lookup and the ImagePaths helper built on the catalog are checked
        // the same way.
        for (AssetPath image : new AssetPath[]{catalog.getAsset("splash"), ImagePaths.persian(catalog)}) {
            assertEquals(StorageType.ASSET, image.getStorageType());
            InputStream in = context.getAssets().open(image.getPath());
            // decodeStream returns null when the bytes are not an image, and the assertion below
            // then reports the failing path as its message.
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            assertNotNull(image.getPath(), bitmap);
        }
        assertNull(catalog.getAsset("no_such_image"));
    }
}
