/*
 * Gives the temporary camera-output file in the app's external cache directory, named from a fixed
 * prefix plus the suffix.
 */
package mellelix.ir.websitetoapk;

import android.content.Context;

import java.io.File;

public final class ImageUtils {

    /**
     * Get the file where the camera picture will be temporally stored
     */
    public static File getTemporalFile(Context context, String suffix) {
        return new File(context.getExternalCacheDir(), "i_" +
                "prefix_" + suffix);
    }

}
