package notificationlist


/**
 * Holds the callbacks of the notification list (NotificationAdapter) to its screen.
 */
class NotificationListCallback {

    interface ItemListener {
        /** Whether the logged-in user follows the user with this id. */
        fun isFollowing(pk: Long): Boolean

        fun showMessage(message: String, success: Boolean)

        /** A row was tapped: pos is its place in group fpos. */
        fun onItemClicked(notificationItem: NotificationItem?, pos: Int, fpos: Int)

        /** "Follow back" of a follow notification was tapped. */
        fun onFollowClicked(notificationItem: NotificationItem?, pos: Int, fpos: Int)
    }
}
