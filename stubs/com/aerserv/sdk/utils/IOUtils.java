// Stand-in for the AerServ SDK's utils.IOUtils: reads a whole stream into a string.
package com.aerserv.sdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class IOUtils {

    /** Reads the stream to its end, decodes it with the given charset and closes it. */
    public static String inputStreamToString(InputStream in, String charsetName) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toString(charsetName);
        } finally {
            in.close();
        }
    }
}
