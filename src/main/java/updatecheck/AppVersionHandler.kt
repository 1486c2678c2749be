package updatecheck

import org.json.JSONObject

/**
 * Reads the version check's reply {"app_version": {"app_version", "version_to_be_pushed",
 * "changes_title", "is_hard_push"}} and tells whether this build (6.1.34) must be updated: it need
 * not when the server's current or pushed version is this one.
 */
class AppVersionHandler {

    companion object {
        const val CURRENT_VERSION = "6.1.34"
    }

    /** Fills result from the reply; throws JSONException when the reply lacks the fields. */
    fun parse(response: String, result: AppVersionResult): AppVersionResult {
        val version = JSONObject(response).getJSONObject("app_version")
        result.appVersion = version.getString("app_version")
        result.versionToBePushed = version.getString("version_to_be_pushed")
        result.changesTitle = version.optString("changes_title", "")
        result.isHardPush = version.optBoolean("is_hard_push", false)
        return result
    }

    fun isUpdateNeeded(result: AppVersionResult): Boolean {
        return result.appVersion != CURRENT_VERSION && result.versionToBePushed != CURRENT_VERSION
    }
}
