/*
 * This is the last step of the passcode flow, shown after the server accepts the new passcode.
 */
package passcode

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.dorvovik.dorvovik.R

/**
 * Tells the user the wallet passcode is set; "Done" closes the page.
 */
class PasscodeSuccessFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_passcode_success, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Finishing the activity closes the whole passcode flow at once, and no result is set for
        // the caller.
        view.findViewById<Button>(R.id.btn_done).setOnClickListener { activity?.finish() }
    }
}
