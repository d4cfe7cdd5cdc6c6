/*
 * Static helpers used across the app: shared date formats, URL percent-encoding, short count text,
 * relative times, a connectivity check, an external-storage directory check, URL validation, HTML
 * unescaping, and bitmap decoding and scaling. Each method works on its own, and none keeps any
 * state.
 */
package com.torrevio.torrevio.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Html;
import android.util.Patterns;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Shared helpers for formatting, URLs, connectivity, files and bitmaps.
 */
public class Utils {

    /** [0] plain date and time; [1] the server's UTC timestamps, e.g. 2015-01-01T00:00:00.000Z. */
    public static final SimpleDateFormat[] dateFormats = new SimpleDateFormat[]{
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US),
            utc(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US))
    };

    private static SimpleDateFormat utc(SimpleDateFormat format) {
        // The zone is set to UTC so that the literal 'Z' timestamps parse and format as UTC and
        // not as local time.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    /**
     * '%' is kept, so an existing escape such as %20 passes through unchanged.
     */
    private static final String URL_SAFE = "-_.~!*'();:@&=+$,/?#[]%";

    /** Percent-encodes what a URL may not hold as is; what is already encoded stays as it is. */
    public static String encodeUrl(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder out = new StringBuilder();
        for (char c : url.toCharArray()) {
            // The c < 128 test is needed because isLetterOrDigit also accepts non-ASCII letters,
            // which must be encoded.
            if (c < 128 && (Character.isLetterOrDigit(c) || URL_SAFE.indexOf(c) >= 0)) {
                out.append(c);
            } else {
                try {
                    // Each UTF-8 byte becomes %XX: a space gives %20, and 'é' gives %C3%A9.
                    for (byte b : String.valueOf(c).getBytes("UTF-8")) {
                        out.append(String.format("%%%02X", b & 0xff));
                    }
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return out.toString();
    }

    /** Short count text: 999, 1.2k, 3.4m. */
    public static String coolFormat(int n) {
        // Values under 1000, negatives included, come back unchanged.
        if (n < 1000) {
            return String.valueOf(n);
        }
        String[] units = {"k", "m", "b"};
        double value = n;
        int unit = -1;
        // Divides by 1000 until the value is below 1000 or the unit reaches "b". For 1234 the
        // value is 1.234 with unit "k".
        while (value >= 1000 && unit < units.length - 1) {
            value /= 1000;
            unit++;
        }
        // Values under 10 keep one decimal, truncated rather than rounded: 1999 gives "1.9k".
        // Larger values drop the decimals: 15600 gives "15k".
        String text = value < 10 ? String.format(Locale.US, "%.1f", Math.floor(value * 10) / 10)
                : String.valueOf((int) value);
        // A whole number loses its ".0", so 1000 gives "1k".
        if (text.endsWith(".0")) {
            text = text.substring(0, text.length() - 2);
        }
        return text + units[unit];
    }

    /** Time since the date in words a list can show; empty for no date. */
    public static String getDateString(Date date) {
        if (date == null) {
            return "";
        }
        // A date in the future gives a negative count and falls into "just now".
        long seconds = (System.currentTimeMillis() - date.getTime()) / 1000;
        if (seconds < 60) {
            return "just now";
        } else if (seconds < 3600) {
            // Each unit is whole and truncated: 7199 s gives "1 h ago".
            return (seconds / 60) + " min ago";
        } else if (seconds < 86400) {
            return (seconds / 3600) + " h ago";
        } else if (seconds < 86400 * 7) {
            return (seconds / 86400) + " d ago";
        }
        // From 7 days on, the calendar date is shown instead.
        return new SimpleDateFormat("yyyy.MM.dd", Locale.US).format(date);
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** The path is taken under external storage. */
    public static boolean isDirectoryExists(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), path);
        return dir.isDirectory();
    }

    public static boolean validURL(String url) {
        // matches() requires the whole string to be a web URL.
        return url != null && Patterns.WEB_URL.matcher(url).matches();
    }

    public static String unescapeHTML(String html) {
        if (html == null) {
            // null gives an empty string rather than null.
            return "";
        }
        return Html.fromHtml(html).toString();
    }

    /** Decodes an image file scaled down by powers of two until its sides fit maxSize. */
    public static Bitmap decodeFile(int maxSize, String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // This first pass only reads the size; no pixels are loaded.
        BitmapFactory.decodeFile(path, bounds);
        int scale = 1;
        // For 3000×2000 with maxSize 1000 the scale goes 1, 2, 4 (750×500), so the image is
        // decoded at a quarter of each side.
        while (bounds.outWidth / scale > maxSize || bounds.outHeight / scale > maxSize) {
            scale *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Scales down to fit maxWidth x maxHeight, keeping the aspect ratio; smaller bitmaps stay. */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The tighter ratio wins: 2000×1000 into 1000×1000 gives 0.5 and a 1000×500 result.
        float ratio = Math.min((float) maxWidth / width, (float) maxHeight / height);
        if (ratio >= 1) {
            // A bitmap that already fits is returned as the same object.
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.round(width * ratio), Math.round(height * ratio), true);
    }
}
