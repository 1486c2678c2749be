package insights

import android.view.View
import android.widget.TextView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.data.remote.response.go_live.LiveInsight

/**
 * Fills an insight page's number fields with one period's insight.
 */
object InsightViews {

    fun show(root: View, insight: LiveInsight) {
        root.findViewById<TextView>(R.id.tv_sessions).text = insight.sessions.toString()
        root.findViewById<TextView>(R.id.tv_duration).text = formatMinutes(insight.duration_minutes)
        root.findViewById<TextView>(R.id.tv_viewers).text = insight.viewers.toString()
        root.findViewById<TextView>(R.id.tv_beans).text = insight.beans.toString()
        root.findViewById<TextView>(R.id.tv_gifts).text = insight.gifts.toString()
        root.findViewById<TextView>(R.id.tv_followers).text = insight.new_followers.toString()
    }

    /** 135 minutes reads "2h 15m"; under an hour only the minutes. */
    fun formatMinutes(minutes: Long): String =
        if (minutes >= 60) "${minutes / 60}h ${minutes % 60}m" else "${minutes}m"
}
