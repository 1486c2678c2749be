package updatecheck

import com.google.gson.annotations.SerializedName

/**
 * The server's answer to the version check (api/v1/my_app_version/): the current version, the
 * version being pushed, the text of the changes and whether the update is forced. Cached under
 * "app_version" with the keys of data.AppVersion, which the older screens read from the same cache.
 */
class AppVersionResult {
    @field:SerializedName("app_version")
    var appVersion: String = ""
    @field:SerializedName("version_to_be_pushed")
    var versionToBePushed: String = ""
    @field:SerializedName("changes_title")
    var changesTitle: String = ""
    @field:SerializedName("is_hard_push")
    var isHardPush: Boolean = false
}
