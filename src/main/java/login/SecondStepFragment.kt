package login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage

/**
 * Second step of a sign-up: an optional invite code. "Continue" sends a typed code
 * (api/v1/invite-code/update/), "Skip" sends nothing; either way the sign-up step is over
 * (SessionUtils.clearSession) and the page continues the login.
 */
class SecondStepFragment : Fragment() {

    private val viewModel: LoginViewModel by lazy {
        ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_second_step, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val code = view.findViewById<EditText>(R.id.et_invite_code)
        view.findViewById<Button>(R.id.btn_continue).setOnClickListener {
            val text = code.text.toString().trim()
            if (text.isEmpty()) finishStep() else viewModel.sendInviteCode(text) { finishStep() }
        }
        view.findViewById<TextView>(R.id.tv_skip).setOnClickListener { finishStep() }
    }

    private fun finishStep() {
        val page = activity as? LoginPage ?: return
        SessionUtils.clearSession(page)
        page.continueLogin()
    }
}
