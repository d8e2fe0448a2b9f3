/*
 * Wraps TextUtils.isEmpty, so both null and zero-length strings count as empty.
 */
package mellelix.ir.websitetoapk;

import android.text.TextUtils;

public class ValidationHelper {

    public boolean isNullOrEmpty(String value) {
        return TextUtils.isEmpty(value);
    }
}
