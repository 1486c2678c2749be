package notificationlist

/**
 * One notification: its id, type ("2", "3", "10" comment, "4" follow, "7" own profile, "9" edit
 * profile, else a video), the target (the video, comment or user it is about), the video of a
 * comment, its title in each language (keys "title", "hindi_title", ...), the actor's picture,
 * when it was made and whether it has been read.
 */
data class NotificationItem(
    var notificationId: Long = 0,
    var type: String = "",
    var targetId: String = "",
    var videoId: String = "",
    var titles: Map<String, String> = emptyMap(),
    var actorProfilePic: String = "",
    var createdAt: String = "",
    var isRead: Boolean = false
) {
    /** The title under the given language key, else the plain "title". */
    fun titleFor(key: String): String = titles[key]?.takeIf { it.isNotEmpty() } ?: titles["title"] ?: ""
}
