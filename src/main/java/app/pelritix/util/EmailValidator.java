/*
 * Checks text against the platform email address pattern; null is rejected.
 */
package app.pelritix.util;

import android.util.Patterns;

public class EmailValidator {

    public static boolean isValidEmail(CharSequence target) {
        return target != null && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
