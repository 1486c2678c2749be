package updatecheck

import android.content.Intent
import android.net.Uri
import com.android.volley.Response
import com.dorvovik.dorvovik.Utils.DorvoVikUtils
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity
import com.google.gson.Gson
import io.paperdb.Paper
import timber.log.Timber
import alerts.DialogHelper

/**
 * Answer of the server version check (BaseUpdateCheckActivity.checkForAppVersion). The reply is
 * parsed into the result, which is also cached under "app_version". When this build is neither
 * the current nor the pushed version, a popup offers the update: its button opens the app's store
 * page; a forced update (is_hard_push) cannot be closed. Other popup answers go to the screen's
 * own listener.
 */
class AppVersionListener(
    private val activity: BaseUpdateCheckActivity,
    private val handler: AppVersionHandler,
    private val result: AppVersionResult,
    private val popupListener: DialogHelper.PopupListener
) : Response.Listener<String> {

    companion object {
        const val UPDATE_POPUP = 1992
    }

    override fun onResponse(response: String?) {
        try {
            handler.parse(DorvoVikUtils.getLanguageResponse(response ?: ""), result)
            Paper.book().write("app_version", Gson().toJson(result))
            if (handler.isUpdateNeeded(result)) {
                DialogHelper.showPopup(
                    UPDATE_POPUP,
                    activity,
                    { action ->
                        if (action == UPDATE_POPUP) {
                            activity.startActivity(
                                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.packageName))
                            )
                        } else {
                            popupListener.onPopupAction(action)
                        }
                    },
                    "Update available",
                    result.changesTitle,
                    "UPDATE",
                    !result.isHardPush,
                    null,
                    null
                )
            }
        } catch (e: Exception) {
            Timber.tag("BaseUpdateCheckTest").e("checkForAppVersion response: %s", e.toString())
        }
    }
}
