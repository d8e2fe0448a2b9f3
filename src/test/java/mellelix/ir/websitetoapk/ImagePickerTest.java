/*
 * Robolectric tests of ImagePicker: the chooser it builds, a camera shot read back scaled and
 * upright, and a gallery pick read as a stream. Static helpers fake what a device would give.
 * installApp registers an app for an intent, takeCameraShot writes a JPEG with an EXIF rotation
 * into the picker's temporary file, and forgetProviderPaths empties FileProvider's static cache.
 * BuildActivityTest uses all three as well.
 */
package mellelix.ir.websitetoapk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagePickerTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() throws Exception {
        FirebaseApp.clearInstancesForTest();
        forgetProviderPaths();
    }

    /** FileProvider keeps the first test's paths; each test has its own directories */
    static void forgetProviderPaths() throws Exception {
        // Reflection reaches the private static field by name, so a FileProvider without a field
        // of that name makes this throw NoSuchFieldException.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Lets an app of that package answer the intent */
    static void installApp(Context context, Intent intent, String packageName) {
        // Robolectric's package manager answers queries for this intent with this entry; the
        // activity name is made up from the package.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    /** A camera shot in the picker's temporary file: left half red, right half blue, EXIF orientation 90 */
    static void takeCameraShot(Context context) throws Exception {
        // The pixels are in row order, so i % 1600 is the column: columns 0 to 799 are red and 800
        // to 1599 are blue.
        int[] pixels = new int[1600 * 1000];
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = i % 1600 < 800 ? Color.RED : Color.BLUE;
        }
        Bitmap shot = Bitmap.createBitmap(pixels, 1600, 1000, Bitmap.Config.ARGB_8888);
        // The file comes from ImageUtils under key "234", the same value the tests pass as request
        // code.
        File file = ImageUtils.getTemporalFile(context, "234");
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 shifts the colours slightly, which the loose thresholds in the
            // checks allow.
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // Only the tag says the picture is turned; the pixels stay landscape, so an upright result
        // shows the tag was read.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
    }

    @Test
    public void chooserHoldsGalleryAndCameraWritingToProvider() {
        installApp(app, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), "gallery.app");
        installApp(app, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "camera.app");

        // The camera intent must be the chooser's main intent and the gallery one an initial
        // intent; the camera writes to a content URI under the app's provider authority.
        Intent chooser = ImagePicker.getPickImageIntent(app, "Pick");
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent camera = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("camera.app", camera.getPackage());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.datisweb.website2app.provider", output.getAuthority());
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals("gallery.app", ((Intent) others[0]).getPackage());
    }

    @Test
    public void cameraShotIsScaledTo800AndTurnedUpright() throws Exception {
        takeCameraShot(app);
        // data is null, as for a real camera result, so the image must come from the temporary
        // file.
        Bitmap image = ImagePicker.getImageFromResult(app, 234, Activity.RESULT_OK, null);
        // 1600×1000 is scaled so its long side is 800, giving 800×500, and the EXIF 90 turn makes
        // it 500×800.
        assertEquals(500, image.getWidth());
        assertEquals(800, image.getHeight());
        // A clockwise quarter turn puts the red left half on top and the blue half below; x 250 is
        // mid-width, and y 100 and 700 lie well inside each half.
        int top = image.getPixel(250, 100), bottom = image.getPixel(250, 700);
        assertTrue(Color.red(top) > 200 && Color.blue(top) < 50);
        assertTrue(Color.blue(bottom) > 200 && Color.red(bottom) < 50);
    }

    @Test
    public void galleryPickGivesItsBytesAndOtherResultsGiveNothing() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        Intent result = new Intent().setData(Uri.fromFile(picked));
        // A file URI as data: the stream gives the file's three bytes unchanged, not decoded as an
        // image.
        assertArrayEquals(new byte[]{1, 2, 3}, ImagePicker.getInputStreamFromResult(app, 234, Activity.RESULT_OK, result).readAllBytes());

        // Request code 1 gives null, and a cancel gives null even when data is present.
        assertNull(ImagePicker.getInputStreamFromResult(app, 1, Activity.RESULT_OK, result));
        assertNull(ImagePicker.getImageFromResult(app, 234, Activity.RESULT_CANCELED, result));
    }
}
