/*
 * Builds a chooser that offers every gallery app and, unless camera use is ruled out, every camera
 * app, starts it for a result, and turns the returned result into either a downsampled, rotated
 * Bitmap or a raw InputStream. pickImage stores the request code, gallery-only flag and chooser
 * title in static fields before starting the chooser. The result methods compare against that same
 * static request code, so they only recognise the most recent pick. The camera writes to a
 * temporary file whose name comes from the request code, which is how the result methods find the
 * photo and tell it apart from a gallery pick.
 */
package mellelix.ir.websitetoapk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresPermission;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Utility class to open a dialog to pick or take an image and get the result
 */
public final class ImagePicker {

    private static final String TAG = "ImagePicker";
    /**
     * Minimum decoded size; the sample size is lowered until the image reaches it
     */
    private static int minWidthQuality = 800;
    /**
     * Also read by decodeBitmap: a sample size is accepted only when both scaled dimensions reach
     * these minimums.
     */
    private static int minHeightQuality = 800;
    /**
     * When true, getPickImageIntent leaves the camera intents out of the chooser.
     */
    private static boolean mGalleryOnly;
    /**
     * Shared between starting the chooser and reading its result, and also used as the temporary
     * file's name suffix. The default matches the code that the two-argument pickImage passes.
     */
    private static int mPickImageRequestCode = 234;
    private static String mChooserTitle;

    public ImagePicker() {

    }

    /**
     * Expands one generic intent into a copy per resolving activity's package, so the chooser
     * lists each app separately. The list is changed in place and also returned; when nothing
     * resolves, nothing is added.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        Log.i(TAG, "Adding intents of type: " + intent.getAction());
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
            Log.i(TAG, "App package: " + packageName);
        }
        return list;
    }

    /**
     * Returns true only when the app's own manifest requests the named permission. A null or empty
     * permission array or a lookup failure all give false.
     */
    private static boolean appManifestContainsPermission(Context context, String permissionName) {
        final String[] requestedPermissions;
        final PackageManager packageManager = context.getPackageManager();
        try {
            final PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);

            requestedPermissions = packageInfo != null ? packageInfo.requestedPermissions : null;
            if (requestedPermissions == null) {
                return false;
            }
            if (requestedPermissions.length > 0) {
                final List<String> requestedPermissionsList = Arrays.asList(requestedPermissions);
                return requestedPermissionsList.contains(permissionName);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Decodes the image twice: first bounds only, to choose a power-of-two sample size, then the
     * pixels. The result is always rescaled to a width of 800 with the aspect ratio kept. Any
     * IOException gives null.
     */
    @Nullable
    private static Bitmap decodeBitmap(Context context, Uri selectedImage) {
        Bitmap bm = null;
        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(selectedImage, "r");
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            // Tries the coarsest sample first and keeps the first one whose scaled size reaches
            // both minimums. For a 4000x3000 image, 8 gives 500x375 and 4 gives 1000x750, which is
            // still too short, so 2 is chosen (2000x1500). If nothing qualifies, the loop ends
            // with scale 1.
            int sampleSizes[] = new int[]{8, 4, 2, 1};
            int i = 0;
            int scale = 1;
            while (i < sampleSizes.length) {
                scale = sampleSizes[i];
                int widthScaled = options.outWidth / scale;
                int heightScaled = options.outHeight / scale;
                if (widthScaled >= minWidthQuality && heightScaled >= minHeightQuality)
                    break;
                else
                    i++;
            }
            // Bounds-only mode must be switched off, or the second decode would again return no
            // pixels.
            options.inJustDecodeBounds = false;
            options.inSampleSize = scale;
            bm = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, options);
            // Scales to a fixed width of 800. The 2000x1500 decode above uses a ratio of 0.4 and
            // becomes 800x600, while images narrower than 800 are enlarged.
            if (bm != null) {
                double nWidth = bm.getWidth();
                double ratio = 800f / nWidth;
                nWidth = bm.getWidth() * ratio;
                double nHeight = bm.getHeight() * ratio;
                bm = Bitmap.createScaledBitmap(bm, (int) nWidth, (int) nHeight, false);
            }
            fileDescriptor.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bm;
    }

    /**
     * Returns null unless the result is OK and the request code matches the stored one. The chosen
     * image is decoded by decodeBitmap and then rotated by the angle that ImageRotator reports for
     * that URI.
     */
    @Nullable
    public static Bitmap getImageFromResult(Context context, int requestCode, int resultCode, Intent imageReturnedIntent) {
        Log.i(TAG, "getImageFromResult() called with: resultCode = [" + resultCode + "]");
        Bitmap bm = null;
        if (resultCode == Activity.RESULT_OK && requestCode == mPickImageRequestCode) {
            final File imageFile = ImageUtils.getTemporalFile(context, String.valueOf(mPickImageRequestCode));
            // A result with no intent or no data URI is treated as a camera shot. Only a data URI
            // that does not contain the temporary file's path counts as a gallery pick.
            boolean isCamera = true;
            if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                final String returnedUri = imageReturnedIntent.getData().toString();
                if (!returnedUri.contains(imageFile.toString())) {
                    isCamera = false;
                }
            }
            Uri selectedImage;
            if (isCamera) {     /** CAMERA **/
                // From Android N on, a FileProvider content URI is needed instead of a raw file
                // URI. It must match the URI form used when the camera intent was built.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    selectedImage = FileProvider.getUriForFile(context, "com.datisweb.website2app.provider", imageFile);
                } else {
                    selectedImage = Uri.fromFile(imageFile);
                }
            } else {    /** ALBUM **/
                selectedImage = imageReturnedIntent.getData();
            }
            Log.i(TAG, "selectedImage: " + selectedImage);
            bm = decodeBitmap(context, selectedImage);
            final int rotation = ImageRotator.getRotation(context, selectedImage, isCamera);
            bm = ImageRotator.rotate(bm, rotation);
        }
        return bm;
    }

    /**
     * Uses the same matching and camera-or-gallery detection as getImageFromResult, but hands back
     * an unprocessed stream that the caller must close. It returns null on a mismatch or when the
     * source cannot be opened.
     */
    @Nullable
    public static InputStream getInputStreamFromResult(Context context, int requestCode, int resultCode, Intent imageReturnedIntent) {
        Log.i(TAG, "getFileFromResult() called with: resultCode = [" + resultCode + "]");
        InputStream iStream = null;
        if (resultCode == Activity.RESULT_OK && requestCode == mPickImageRequestCode) {
            final File imageFile = ImageUtils.getTemporalFile(context, String.valueOf(mPickImageRequestCode));
            boolean isCamera = true;
            if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                final String returnedUri = imageReturnedIntent.getData().toString();
                if (!returnedUri.contains(imageFile.toString())) {
                    isCamera = false;
                }
            }
            Uri selectedImage;
            if (isCamera) {     /** CAMERA **/
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    selectedImage = FileProvider.getUriForFile(context, "com.datisweb.website2app.provider", imageFile);
                } else {
                    selectedImage = Uri.fromFile(imageFile);
                }
            } else {    /** ALBUM **/
                selectedImage = imageReturnedIntent.getData();
            }
            Log.i(TAG, "selectedImage: " + selectedImage);

            try {
                // A camera photo is read straight from the temporary file. A gallery pick goes
                // through the content resolver.
                if (isCamera) {     /** CAMERA **/
                    iStream = new FileInputStream(imageFile);
                } else {    /** ALBUM **/
                    iStream = context.getContentResolver().openInputStream(selectedImage);
                }
            } catch (FileNotFoundException e) {
                Log.e(TAG, "Could not open input stream for: " + selectedImage);
            }
        }
        return iStream;
    }

    /**
     * Returns null when no gallery or camera app resolves, because the chooser is created only
     * from a non-empty list.
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    public static Intent getPickImageIntent(Context context, String chooserTitle) {
        final List<Intent> intents = new ArrayList<>();

        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        addIntentsToList(context, intents, galleryIntent);

        // Camera apps are offered unless the chooser is gallery-only, or the manifest declares
        // CAMERA without it being granted, since a capture intent can fail when a declared
        // permission is not granted.
        if (!mGalleryOnly && (!appManifestContainsPermission(context, Manifest.permission.CAMERA) || hasCameraAccess(context))) { /** camera */
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra("return-data", true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The output file is the same temporary file that the result methods look for, so
                // the request code used here and there must agree.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(context, "com.datisweb.website2app.provider", ImageUtils.getTemporalFile(context, String.valueOf(mPickImageRequestCode))));
            } else {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(ImageUtils.getTemporalFile(context, String.valueOf(mPickImageRequestCode))));
            }
            addIntentsToList(context, intents, intent);
        }
        Intent chooserIntent = null;
        if (intents.size() > 0) {
            // The last collected intent becomes the chooser's main target and the rest are passed
            // as initial intents. With gallery apps added first, a camera app normally becomes the
            // main target when one exists.
            chooserIntent = Intent.createChooser(intents.remove(intents.size() - 1), chooserTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toArray(new Parcelable[intents.size()]));
        }

        return chooserIntent;
    }

    @SuppressWarnings({"MissingPermission", "ResultOfMethodCallIgnored"})
    private static boolean hasCameraAccess(Context context) {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    @RequiresPermission(Manifest.permission.CAMERA)
    public static void pickImage(Activity activity, String chooserTitle) {
        // Uses request code 234 and includes the camera.
        pickImage(activity, chooserTitle, 234, false);
    }

    private static void startChooser(Activity activity) {
        activity.startActivityForResult(getPickImageIntent(activity, mChooserTitle), mPickImageRequestCode);
    }

    /**
     * The static fields must be set before startChooser, since getPickImageIntent and the later
     * result handling read them.
     */
    @RequiresPermission(Manifest.permission.CAMERA)
    public static void pickImage(Activity activity, String chooserTitle, int requestCode, boolean galleryOnly) {
        mGalleryOnly = galleryOnly;
        mPickImageRequestCode = requestCode;
        mChooserTitle = chooserTitle;
        startChooser(activity);
    }

}
