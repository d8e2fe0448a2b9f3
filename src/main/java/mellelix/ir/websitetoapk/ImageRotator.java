/*
 * Works out how far a picked image must turn, then turns it. getRotation sends camera shots to the
 * EXIF reader and gallery picks to a MediaStore query. Both give 0 on any failure, and rotate
 * returns the bitmap unchanged for 0, so a caller can chain the two without checks.
 */
package mellelix.ir.websitetoapk;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import java.io.InputStream;

/**
 * Turns a picked image upright
 */
public final class ImageRotator {

    /**
     * Degrees that turn the image upright: from the photo's EXIF orientation for a camera shot,
     * from MediaStore's orientation for a gallery pick; 0 where none is known
     */
    public static int getRotation(Context context, Uri imageUri, boolean isCamera) {
        return isCamera ? getRotationFromCamera(context, imageUri) : getRotationFromGallery(context, imageUri);
    }

    private static int getRotationFromCamera(Context context, Uri imageUri) {
        // try-with-resources closes the stream; any exception, from a missing stream or an
        // unreadable file, lands in the catch and gives 0.
        try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
            // Only the three plain rotations map to degrees; flipped or transposed orientations
            // fall to the default and give 0. Example: ORIENTATION_ROTATE_90, which the test's
            // camera shot carries, gives 90.
            switch (new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private static int getRotationFromGallery(Context context, Uri imageUri) {
        final String[] columns = {MediaStore.Images.Media.ORIENTATION};
        // Reads the orientation column of the first row, in degrees as stored; a null cursor or an
        // empty result gives 0.
        try (Cursor cursor = context.getContentResolver().query(imageUri, columns, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            // a provider without that column knows no orientation
        }
        return 0;
    }

    @Nullable
    public static Bitmap rotate(@Nullable Bitmap bm, int rotation) {
        if (bm == null || rotation == 0) {
            return bm;
        }
        final Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        // Positive degrees turn clockwise, and 90 or 270 swap the sides: the test's 800×500 image
        // comes out 500×800. The final true asks for filtered drawing.
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }
}
