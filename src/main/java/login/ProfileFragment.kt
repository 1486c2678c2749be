package login

import android.os.Bundle
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage
import io.paperdb.Paper
import resource.Resource

/**
 * Profile step of LoginPage, shown when the logged-in user has no name or email yet: both are
 * filled from what is stored, "Save" sends them (a name and a valid email are needed) and, once
 * saved, the page checks the profile again (openProfileStep).
 */
class ProfileFragment : Fragment() {

    /** Only a save started here moves the page on; an earlier result is not acted on again. */
    private var saving = false

    private val viewModel: LoginViewModel by lazy {
        ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_update_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val name = view.findViewById<EditText>(R.id.et_name)
        val email = view.findViewById<EditText>(R.id.et_email)
        name.setText(Paper.book().read<String>("name") ?: "")
        email.setText(Paper.book().read<String>("email") ?: "")
        view.findViewById<Button>(R.id.btn_save_profile).setOnClickListener {
            val nameText = name.text.toString().trim()
            val emailText = email.text.toString().trim()
            if (nameText.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
                Toast.makeText(requireContext(), "Please enter your name and a valid email", Toast.LENGTH_SHORT).show()
            } else {
                saving = true
                viewModel.updateProfile(nameText, emailText)
            }
        }
        viewModel.profileResult.observe(viewLifecycleOwner) { result ->
            val page = activity as? LoginPage ?: return@observe
            if (!saving) return@observe
            when (result.status) {
                Resource.Status.LOADING -> page.showProgressBar()
                Resource.Status.SUCCESS -> {
                    page.hideProgressBar()
                    saving = false
                    page.supportFragmentManager.popBackStack()
                    page.openProfileStep()
                }
                else -> {
                    page.hideProgressBar()
                    saving = false
                    Toast.makeText(page, result.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
