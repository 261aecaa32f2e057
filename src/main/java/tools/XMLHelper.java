/*
 * Adds to ResponseHelper a way to read a whole stream as UTF-8 into one string.
 */
package tools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * getDomElement comes from ResponseHelper; this adds the reading of a whole stream.
 */
public class XMLHelper extends ResponseHelper {

    public static String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            String line;
            // readLine strips line ends, so each line gets a '\n' back. On an IOException the text
            // read so far is returned.
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
