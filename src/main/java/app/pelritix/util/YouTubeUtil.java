/*
 * Recognises video links by URL prefix and derives a video ID and a thumbnail URL from them.
 */
package app.pelritix.util;

import android.net.Uri;

public class YouTubeUtil {

   public static boolean isYouTubeUrl(String url) {
      return url != null && (url.startsWith("https://www.youtube.com/") || url.startsWith("http://www.youtube.com/")
              || url.startsWith("https://youtu.be/") || url.startsWith("http://youtu.be/"));
   }

   public static String getThumbnailUrl(String url) {
      // A null ID appears as the text "null" inside the thumbnail URL.
      return "https://img.youtube.com/vi/" + getVideoId(url) + "/mqdefault.jpg";
   }

   public static String getVideoId(String url) {
      String videoId = "";
      // A short link ending in /abc gives "abc" from its last path segment; any other link reads
      // the v query parameter, so ?v=abc gives "abc", or null if the parameter is absent. url must
      // be non-null.
      if (url.startsWith("https://youtu.be/") || url.startsWith("http://youtu.be/")) {
         int index = url.lastIndexOf("/");
         if (index != -1) {
            videoId = Uri.parse(url).getLastPathSegment();
         }
      } else {
         videoId = Uri.parse(url).getQueryParameter("v");
      }
      return videoId;
   }

}
