package com.sec.android.app.shealth.common.connectionmanager2;

import android.net.Uri;

/**
 * Names the demo-mode file that answers a URL: the URL's path without its leading slash, with
 * every character other than a letter, digit, '.', '-' or '_' replaced by '_'. For example
 * "https://host:443/platform/common/setAccessoryActivation?x=1" gives
 * "platform_common_setAccessoryActivation".
 */
class UrlTofileName {

    static String getUriToFileName(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) {
            path = "";
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path.replaceAll("[^A-Za-z0-9._-]", "_");
    }
}
