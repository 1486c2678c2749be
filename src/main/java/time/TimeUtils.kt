package time

/**
 * The clock the chat screens compare message times against.
 */
object TimeUtils {

    /** Now, in milliseconds since the epoch. */
    @JvmStatic
    fun now(): Long = System.currentTimeMillis()
}
