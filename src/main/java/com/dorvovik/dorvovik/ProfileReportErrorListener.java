package com.dorvovik.dorvovik;

import com.android.volley.Response;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;

/**
 * Error listener of the profile page's report request: the failure is only logged.
 */
public class ProfileReportErrorListener {

    public static final Response.ErrorListener LOG_ONLY = DorvoVikUtils::showVolleyError;
}
