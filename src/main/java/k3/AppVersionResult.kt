package k3

/**
 * The server's answer to the version check (api/v1/my_app_version/): the current version, the
 * version being pushed, the text of the changes and whether the update is forced.
 */
class AppVersionResult {
    var appVersion: String = ""
    var versionToBePushed: String = ""
    var changesTitle: String = ""
    var isHardPush: Boolean = false
}
