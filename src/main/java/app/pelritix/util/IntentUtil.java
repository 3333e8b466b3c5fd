/*
 * Builds an explicit intent that targets the given class from the current activity and carries the
 * given action.
 */
package app.pelritix.util;

import android.app.Activity;
import android.content.Intent;

public class IntentUtil {

   public static Intent createIntent(Activity curr, final Class<?> cls, final String action) {
      Intent intent = new Intent();
      intent.setAction(action);
      intent.setClass(curr, cls);
      return intent;
   }
}
