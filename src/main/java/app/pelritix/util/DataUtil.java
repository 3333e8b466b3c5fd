package app.pelritix.util;

public class DataUtil {

   public static int parseInt(Object __value) {
      int __result = -9999;
      try {
         __result = Integer.parseInt(String.valueOf(__value));
      } catch (Exception __ex) {
         Logger.logError("DataUtil", __ex.getMessage());
      }
      return __result;
   }
}
