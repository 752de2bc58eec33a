/*
 * Declares lazy access to a clock's images as Bitmaps: a thumbnail, a background, and indexed sets
 * for hours, minutes, their tens and ones digits, and am/pm, each paired with a count.
 */
package com.samsung.android.wms.service.styleclock;

import android.graphics.Bitmap;

interface IDelayedImageLoader {
    Bitmap getThumbnail();

    Bitmap getBackground();

    int getHourCount();
    Bitmap getHour(int index);

    int getHourDigit10Count();
    Bitmap getHourDigit10(int index);

    int getHourDigit1Count();
    Bitmap getHourDigit1(int index);

    int getMinuteCount();
    Bitmap getMin(int index);

    int getMinuteDigit10Count();
    Bitmap getMinDigit10(int index);

    int getMinuteDigit1Count();
    Bitmap getMinDigit1(int index);

    int getAmPmCount();
    Bitmap getAmPm(int index);
}
