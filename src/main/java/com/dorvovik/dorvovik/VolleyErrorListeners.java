package com.dorvovik.dorvovik;

import com.android.volley.Response;

import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

/**
 * Error listeners of fire-and-forget requests whose failure changes nothing on screen: the error
 * is only logged under the request's tag.
 */
public class VolleyErrorListeners {

    /** Playlist prefetch (get_m3u8_of_ids): videos then simply stream from the CDN. */
    public static final Response.ErrorListener M3U8_ERROR = error -> DorvoVikUtils.getVolleyError(error, "m3u8Prefetch");

    /** Share-on-timeline report: the share itself already happened. */
    public static final Response.ErrorListener SHARE_ERROR = error -> DorvoVikUtils.getVolleyError(error, "shareOnTimeline");

    private VolleyErrorListeners() {
    }
}
