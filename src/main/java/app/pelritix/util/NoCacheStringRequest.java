/*
 * Volley string request whose responses are neither written to nor read from the cache; this is
 * set in the constructor, before the request can be queued.
 */
package app.pelritix.util;

import com.mopub.volley.Response;
import com.mopub.volley.toolbox.StringRequest;

public class NoCacheStringRequest extends StringRequest {

   public NoCacheStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
      super(method, url, listener, errorListener);
      disableCache();
   }

   private void disableCache() {
      setShouldCache(false);
   }

}
