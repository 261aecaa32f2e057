/*
 * Formats a duration in seconds as a single localised unit and rewrites lightweight chat markup
 * into HTML for Android text views. getTimeElapsed splits the seconds into years, months, weeks,
 * days, hours, minutes and seconds using fixed-length units and returns only the largest non-zero
 * one. The three Prepare methods start with the same tag stripping and differ in what they add:
 * hashtag and mention links, smiley images and bold text.
 */
package tools;

import android.content.Context;

import tortevan.es.core.R;

public class FormatTool {

    /**
     * A month counts as 30 days and a year as 365. For example, 90,000 seconds is 1 day with 3,600
     * left, so the result is "1 " plus the day string and the hour is dropped. Anything under one
     * second gives "0" plus the seconds string.
     */
    public static String getTimeElapsed(Context context, long time) {
        final int year = 60 * 60 * 24 * 365;
        final int month = 60 * 60 * 24 * 30;
        final int week = 60 * 60 * 24 * 7;
        final int day = 60 * 60 * 24;
        final int hour = 60 * 60;
        final int min = 60;

        int years = (int) (time / year);
        time -= years * year;

        int months = (int) (time / month);
        time -= months * month;

        int weeks = (int) (time / week);
        time -= weeks * week;

        int days = (int) (time / day);
        time -= days * day;

        int hours = (int) (time / hour);
        time -= hours * hour;

        int mins = (int) (time / min);

        time -= mins * min;

        int secs = (int) (time);

        if (years != 0) {
            String result = "";
            result += String.valueOf(years);
            result += " " + context.getString(R.string.year);
            return result;
        }
        if (months != 0) {
            String result = "";
            result += String.valueOf(months);
            result += " " + context.getString(R.string.month);
            return result;
        }
        if (weeks != 0) {
            String result = "";
            result += String.valueOf(weeks);
            result += " " + context.getString(R.string.week);
            return result;
        }

        if (days != 0) {
            String result = "";
            result += String.valueOf(days);
            result += " " + context.getString(R.string.day);
            return result;
        }

        if (hours != 0) {
            String result = "";
            result += String.valueOf(hours);
            result += " " + context.getString(R.string.hour);
            return result;
        }

        if (mins != 0) {
            String result = "";
            result += String.valueOf(mins);
            result += " " + context.getString(R.string.min);
            return result;
        }
        if (secs != 0) {
            String result = "";
            result += String.valueOf(secs);
            result += " " + context.getString(R.string.sec);
            return result;
        }
        String result = "";
        result += "0";
        result += " " + context.getString(R.string.sec);
        return result;
    }

    public static String PrepareHTML(String message) {
        // The greedy [\S\s]+ spans from the first opening tag to the last closing tag, so when
        // several pairs occur only that outer pair is removed.
        message = message.replaceAll("\\<u\\>([\\S\\s]+)\\</u\\>", "$1");
        message = message.replaceAll("\\<p\\>([\\S\\s]+)\\</p\\>", "$1");
        // A tag word must contain a letter, underscore or hyphen, and $0 keeps the leading space
        // inside the link. The link target ends in #1 for hashtags and in #0 for mentions on the
        // next line.
        message = message.replaceAll("(^|\\s)#(\\w*[a-zA-Z_-]+\\w*)", "<b><font color=\"#0088bb\"><a href=\"com.photon.search:$2#1\">$0</a></font></b>");
        message = message.replaceAll("(^|\\s)@(\\w*[a-zA-Z_-]+\\w*)", "<b><font color=\"#33ff11\"><a href=\"com.photon.search:$2#0\">$0</a></font></b>");
        // {{12}} becomes an image whose source is smile12, which ImageGetter turns back into
        // smiles/12.png.
        message = message.replaceAll("\\{\\{([0-9]+)\\}\\}", "<img src=\"smile$1\"/>");
        // Removes the literal two characters backslash and n, not newline characters.
        message = message.replaceAll("\\\\n", "");
        // Also greedy, so "*a* and *b*" becomes one bold run from the first asterisk to the last.
        message = message.replaceAll("\\*([\\S\\s]+)\\*", "<b>$1</b>");
        return message;
    }

    /**
     * Same as PrepareHTML but without the hashtag and mention links.
     */
    public static String PrepareHTMLforEditText(String message) {
        message = message.replaceAll("\\<u\\>([\\S\\s]+)\\</u\\>", "$1");
        message = message.replaceAll("\\<p\\>([\\S\\s]+)\\</p\\>", "$1");
        message = message.replaceAll("\\{\\{([0-9]+)\\}\\}","<img src=\"smile$1\"/>");
        message = message.replaceAll("\\\\n", "");
        message = message.replaceAll("\\*([\\S\\s]+)\\*", "<b>$1</b>");
        return message;
    }

    /**
     * Only strips the outer u and p tags and the literal \n sequences; smileys and bold markup
     * stay as plain text.
     */
    public static String PrepareClearHTML(String message) {
        message = message.replaceAll("\\<u\\>([\\S\\s]+)\\</u\\>", "$1");
        message = message.replaceAll("\\<p\\>([\\S\\s]+)\\</p\\>", "$1");
        message = message.replaceAll("\\\\n", "");
        return message;
    }
}
