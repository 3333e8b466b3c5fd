package app.pelritix.util;

import android.text.TextUtils;
import android.util.Log;

public class Logger
{
   public static final String tag = Logger.class.getSimpleName();

   public static boolean debugEnabled = false;

   /**
    * Prints the StackTrace of the given exception if the debugEnabled flag is true.
    *
    * @param exception The exception to print.
    */
   public static void printIfDebug(Exception exception)
   {
      if (debugEnabled && exception != null)
      {
         exception.printStackTrace();
      }
   }

   /**
    * Logs an error if the debugEnabled flag is true.
    *
    * @param tagId The tag of the message.
    * @param log The message.
    */
   public static void logError(String tagId, String log)
   {
      if (debugEnabled && !TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(log))
      {
         Log.e(tagId, log);
      }
   }

   /**
    * Logs debug data if the debugEnabled flag is true.
    *
    * @param tagId The tag of the message.
    * @param log The message.
    */
   public static void logDebug(String tagId, String log)
   {
      if (debugEnabled && !TextUtils.isEmpty(tagId) && !TextUtils.isEmpty(log))
      {
         Log.d(tagId, log);
      }
   }
}
