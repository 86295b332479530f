/*
 * Static helpers that convert intents to and from URI strings, decode and encode bitmaps as byte
 * arrays, search an int array, and check whether this app's BlacklistService is enabled as an
 * accessibility service.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.dravovia.service.BlacklistService;

import java.io.ByteArrayOutputStream;
import java.net.URISyntaxException;

public class AppUtils {
    public static String toUriString(Intent intent, int flags) {
        return intent.toUri(flags);
    }

    /**
     * Returns null instead of throwing when the string is not a valid intent URI.
     */
    public static Intent parseIntentUri(String uri, int flags) {
        try {
            return Intent.parseUri(uri, flags);
        } catch (URISyntaxException e) {
            return null;
        }
    }

    /**
     * Decodes the whole array. BitmapFactory returns null when the bytes are not a decodable
     * image.
     */
    public static Bitmap decodeBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Encodes into memory and returns the bytes. Quality ranges from 0 to 100 and is ignored by
     * lossless formats such as PNG.
     */
    public static byte[] compressBitmap(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(format, quality, stream);

        return stream.toByteArray();
    }

    /**
     * A linear search that returns the index of the first match, or -1 when the array is null or
     * lacks the target; for example, target 5 in {3, 5, 5} gives 1.
     */
    public static int indexOf(@Nullable int[] array, int target) {
        if (null == array) return -1;

        for (int i = 0; i < array.length; i++) {
            if (array[i] == target) {
                return i;
            }
        }

        return -1;
    }

    public static boolean isAccessibilityServiceEnabled(Context context) {
        // Builds the component name as the package name, a slash, then the fully qualified class
        // name, which is the form that the settings list is compared against.
        final String service = context.getPackageName() + "/" + BlacklistService.class.getName();
        try {
            // The global accessibility switch is checked first. If it is off, or the setting has
            // never been written, the method returns false without reading the list.
            final int accessibilityEnabled = Settings.Secure.getInt(
                    context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
            if (accessibilityEnabled != 1) return false;
        } catch (Settings.SettingNotFoundException e) {
            return false;
        }

        String settingValue = Settings.Secure.getString(
                context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue != null) {
            // ENABLED_ACCESSIBILITY_SERVICES is a colon-separated list of component names, and
            // each one is compared exactly against service.
            TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
            splitter.setString(settingValue);

            while (splitter.hasNext()) {
                String componentName = splitter.next();
                if (service.equals(componentName)) {
                    return true;
                }
            }
        }

        return false;
    }
}
