/*
 * Writes a latitude and longitude into an image's EXIF GPS tags, encoding each coordinate as
 * degree, minute and second rationals plus a separate hemisphere letter.
 */
package tools;

import android.media.ExifInterface;

import java.io.IOException;

public class GPS {

    /**
     * Shared by every convert call, which is why convert is synchronized.
     */
    private static StringBuilder sb = new StringBuilder(20);

    /**
     * Expects gps[0] as latitude and gps[1] as longitude in signed decimal degrees. An IOException
     * is only logged.
     */
    public static void writeToExif(float[] gps, String imageName){

        try {
            ExifInterface exif = new ExifInterface(imageName);

            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, convert(gps[0]));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitudeRef(gps[0]));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, convert(gps[1]));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitudeRef(gps[1]));
            exif.saveAttributes();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    // degrees/minutes/seconds in EXIF rational form
    public static synchronized final String convert(double coordinate) {


        // The sign is dropped here and carried by latitudeRef and longitudeRef instead. For
        // 10.2525 this gives 10 degrees, 15 minutes and about 9 seconds, which is written as
        // roughly 9000/1000.
        int degrees = (int) Math.abs(coordinate);
        double rminutes = Math.abs(coordinate) * 60d - 60d * degrees;
        int minutes = (int)rminutes;
        double seconds = (rminutes * 60d - 60d * minutes);
        // Seconds are kept to thousandths by scaling by 1000 and truncating.
        final int   secondNew = (int)(seconds * 1000);

        sb.setLength(0);
        sb.append(degrees);
        sb.append("/1,");
        sb.append(minutes);
        sb.append("/1,");
        sb.append(secondNew);
        sb.append("/1000,");

        return sb.toString();
    }



    public static String latitudeRef(double latitude)
    {
        return latitude<0.0d?"S":"N";
    }

    public static String longitudeRef(double longitude)
    {
        return longitude<0.0d?"W":"E";
    }
}
