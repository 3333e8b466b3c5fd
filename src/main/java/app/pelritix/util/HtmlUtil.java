/*
 * Converts HTML to plain text; null or empty input gives an empty string.
 */
package app.pelritix.util;

import android.text.Html;
import android.text.TextUtils;

public class HtmlUtil {

   public static String toPlainText(String html) {
      if (TextUtils.isEmpty(html)) {
         return "";
      }
      return replaceNewlines(Html.fromHtml(html).toString());
   }

   public static String replaceNewlines(String text) {
      // Matches the literal backslash-n pair, not a newline character, and swaps each one for a
      // space and a real line break.
      return text.replace("\\n", " \n");
   }

}
