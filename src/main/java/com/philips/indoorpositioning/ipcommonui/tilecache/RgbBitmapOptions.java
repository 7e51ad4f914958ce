/*
 * Decode options asking for RGB_565 bitmaps, with two bytes per pixel and no alpha channel.
 */
package com.philips.indoorpositioning.ipcommonui.tilecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class RgbBitmapOptions extends BitmapFactory.Options {
    RgbBitmapOptions() {
        super();
        inPreferredConfig = Bitmap.Config.RGB_565;
    }
}
