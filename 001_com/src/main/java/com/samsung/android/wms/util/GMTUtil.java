/*
 * Builds a map from time-zone id to City from the timezones XML resource, where each City keeps
 * the display text and the zone's UTC offset at load time. loadCities fills one shared static map,
 * and findCity calls it before every lookup. It returns the map early only when the default locale
 * equals sLastLocale; otherwise it re-reads the resource into the same map. isInDaylightTime and
 * getCurrentTimeInMillis shift the device's current time by removing the local raw offset and
 * adding the city's stored offset. City formats its offset as a GMT string once and keeps it.
 */
package com.samsung.android.wms.util;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.samsung.android.wms.R;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.xmlpull.v1.XmlPullParserException;

public final class GMTUtil {

    private static final String TAG = GMTUtil.class.getSimpleName();

    private static final String XMLTAG_TIMEZONE = "timezone";

    /**
     * Created once and then reused; a reload puts entries again by id, so an existing id is
     * overwritten rather than duplicated.
     */
    private static Map<String, City> sCityMap;
    private static Locale sLastLocale;

    private GMTUtil() {
    }

    public static Map<String, City> loadCities(Context context) {

        if (sCityMap != null && Locale.getDefault().equals(sLastLocale)) {
            return sCityMap; // Already loaded.
        }

        // Only the map's creation is guarded; the parsing below runs outside the lock.
        synchronized (GMTUtil.class) {
            if (sCityMap == null) {
                sCityMap = new HashMap<String, City>();
            }
        }

        // One instant is used for every zone, so all offsets, including any daylight-saving shift,
        // are taken at the same moment.
        final long date = Calendar.getInstance().getTimeInMillis();
        XmlResourceParser xrp = null;
        try {
            xrp = context.getResources().getXml(R.xml.timezones);
            // Skips to the root element's start tag, and the next() below moves past it into the
            // root's children.
            while (xrp.next() != XmlResourceParser.START_TAG)
                continue;
            xrp.next();
            // Each pass skips to the next start tag, stops with the current map if the document
            // ends, reads a timezone element, then moves past that element's end tag.
            while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                while (xrp.getEventType() != XmlResourceParser.START_TAG) {
                    if (xrp.getEventType() == XmlResourceParser.END_DOCUMENT) {
                        return sCityMap;
                    }
                    xrp.next();
                }
                if (xrp.getName().equals(XMLTAG_TIMEZONE)) {
                    // The id must be the element's first attribute, because it is read by index
                    // and not by name.
                    String id = xrp.getAttributeValue(0);
                    // nextText leaves the parser on the element's END_TAG, so the loop below exits
                    // at once for timezone elements.
                    String displayName = xrp.nextText();
                    sCityMap.put(id, itemOf(id, displayName, date));
                }
                while (xrp.getEventType() != XmlResourceParser.END_TAG) {
                    xrp.next();
                }
                xrp.next();
            }
            xrp.close();
        } catch (XmlPullParserException e) {
            Logger.w(TAG, "Ill-formatted timezones.xml file", e);
        } catch (IOException e) {
            Logger.w(TAG, "Unable to read timezones.xml file", e);
        } finally {
            if (xrp != null) {
                xrp.close();
            }
        }

        return sCityMap;
    }

    public static City findCity(Context context, String cityId) {
        loadCities(context);

        // Returns null when the id is not in the resource.
        return sCityMap.get(cityId);
    }

    private static City itemOf(String id, String displayName, long date) {
        TimeZone tz = TimeZone.getTimeZone(id);
        // getOffset includes daylight saving at that instant; for example, a zone at UTC-5 with a
        // one-hour summer shift gives -14400000 in summer.
        final int offset = tz.getOffset(date);
        return new City(id, displayName, offset);
    }

    public static boolean isInDaylightTime(City city) {
        Calendar cal = Calendar.getInstance();

        // ZONE_OFFSET is the default zone's raw offset without daylight saving; for a device at
        // UTC+9 and a city offset of -5 hours, the time moves by -9 hours and then -5 hours, 14
        // hours in total.
        int defautOffset = cal.get(Calendar.ZONE_OFFSET);
        cal.add(Calendar.MILLISECOND, -defautOffset); // subtract local offset
        cal.add(Calendar.MILLISECOND, city.getOffsetInMillis()); // add world
                                                                 // city offset

        TimeZone tz = TimeZone.getTimeZone(city.getId());
        // The daylight test uses the shifted instant from above, not the current instant.
        return tz.inDaylightTime(cal.getTime());
    }

    public static long getCurrentTimeInMillis(City city) {
        Calendar cal = Calendar.getInstance();

        int defautOffset = cal.get(Calendar.ZONE_OFFSET);
        cal.add(Calendar.MILLISECOND, -defautOffset); // subtract local offset
        cal.add(Calendar.MILLISECOND, city.getOffsetInMillis()); // add world
                                                                 // city offset
        return cal.getTimeInMillis();
    }

    public static Date getCurrentTime(City city) {
        return new Date(getCurrentTimeInMillis(city));
    }

    public static class City {

        private final String mId;
        private final String mName;
        private final int mOffsetInMillis;

        /**
         * Computed on the first call to getGMTOffsetString and reused afterwards.
         */
        private String mOffsetString;

        public City(String id, String name, int offset) {
            this.mId = id;
            this.mName = name;
            this.mOffsetInMillis = offset;
        }

        public String getGMTOffsetString() {

            if (mOffsetString == null) {
                int absOffset = Math.abs(mOffsetInMillis);

                // Hours come from integer division and minutes from the absolute remainder:
                // 20700000 ms gives 5 and 45, so "GMT+5:45"; -12600000 ms gives -3 and 30, so
                // "GMT-3:30".
                mOffsetString = String.format("GMT%+d:%02d",
                        mOffsetInMillis / (60 * 60 * 1000), (absOffset % (60 * 60 * 1000)) / (60 * 1000));
            }

            return mOffsetString;
        }

        public String getId() {
            return mId;
        }

        public String getName() {
            return mName;
        }

        public int getOffsetInMillis() {
            return mOffsetInMillis;
        }
    }
}
