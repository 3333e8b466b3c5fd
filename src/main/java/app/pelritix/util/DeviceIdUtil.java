/*
 * Derives a device identifier string as a UUID, and offers a helper that returns the MD5 hex
 * digest of a string.
 */
package app.pelritix.util;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import org.apache.commons.codec.digest.DigestUtils;

public class DeviceIdUtil {
   private static final String EMULATOR_ANDROID_ID = "9774d56d682e549c";

   public static String encryptString(String originString ) {
      return DigestUtils.md5Hex(originString);
   }

   public static String getDeviceUuid(Context context) {
      // Stays empty if UTF-8 encoding fails in either of the first two branches.
      String result = "";
      String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      // Name-based UUIDs built from the same bytes are equal each time, so the result stays stable
      // while ANDROID_ID is unchanged; when it matches the value held in EMULATOR_ANDROID_ID, the
      // telephony device ID is tried instead.
      if (!EMULATOR_ANDROID_ID.equals(androidId)) {
         try {
            result = UUID.nameUUIDFromBytes(androidId.getBytes("utf8")).toString();
         } catch (UnsupportedEncodingException e) {
            Logger.logError("EncryptUtl", "Fail to get device id!");
         }
      } else if (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId() != null) {
         try {
            result = UUID.nameUUIDFromBytes(((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
                  .getDeviceId().getBytes("utf8")).toString();
         } catch (UnsupportedEncodingException e) {
            Logger.logError("EncryptUtl", "Fail to get device id!");
         }
      } else {
         // A random UUID differs on every call, so this fallback is only stable if the caller
         // stores it.
         result = UUID.randomUUID().toString();
      }
      return result;
   }
}
