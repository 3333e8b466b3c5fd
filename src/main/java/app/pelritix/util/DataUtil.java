/*
 * Parses a value's string form as an int; on any failure, including null input, it returns -9999.
 */
package app.pelritix.util;

public class DataUtil {

   public static int parseInt(Object value) {
      int result = -9999;
      try {
         result = Integer.parseInt(String.valueOf(value));
      } catch (Exception e) {
         Logger.logError("DataUtil", e.getMessage());
      }
      return result;
   }
}
