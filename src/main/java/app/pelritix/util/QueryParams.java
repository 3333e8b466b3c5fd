/*
 * Multi-valued map of parameters that encodes itself as a URL-encoded form body.
 */
package app.pelritix.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QueryParams extends HashMap<String, List<String>> {

   public void add(String key, String value) {
      // Repeated keys append, so add("a","1") then add("a","2") stores [1, 2] under "a".
      if (this.containsKey(key)) {
         this.get(key).add(value);
      } else {
         List<String> values = new ArrayList<>();
         values.add(value);
         this.put(key, values);
      }
   }

   public byte[] encodeToBytes(String charset) {
      StringBuilder buffer = new StringBuilder();
      try {
         // Key order follows HashMap iteration and every pair ends with '&': {a=[1,2], b=[x y]}
         // can give "a=1&a=2&b=x+y&". An empty map gives zero bytes.
         for (Map.Entry<String, List<String>> params : entrySet()) {
            String encodedName = URLEncoder.encode(params.getKey(), charset);
            for (String val: params.getValue()) {
               buffer.append(encodedName);
               buffer.append('=');
               buffer.append(URLEncoder.encode(val, charset));
               buffer.append('&');
            }
         }
         return buffer.toString().getBytes(charset);
      } catch (UnsupportedEncodingException e) {
         // An unknown charset name becomes an unchecked exception.
         throw new RuntimeException("Encoding not supported: " + charset, e);
      }
   }
}
