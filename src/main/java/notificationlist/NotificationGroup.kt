package notificationlist

/**
 * Notifications of one day, under a heading ("Today", "Yesterday" or the date).
 */
data class NotificationGroup(
    var title: String = "",
    var items: MutableList<NotificationItem>? = mutableListOf()
)
