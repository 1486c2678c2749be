package login

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.bolo_new.ui.login.LoginPage
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import resource.Resource
import timber.log.Timber

/**
 * First step of LoginPage: phone login. "Get OTP" sends a code to the typed number (10 digits or
 * more); once it is sent the OTP row appears and "Verify" checks the code. The other way is the
 * email sign-in with Google (through Firebase Auth), as the older LoginActivity offers it. The
 * result reaches the page through the view model's login result. isViewCreated tells the page
 * that the view (with its group_gaana) exists.
 */
class PhoneLoginFragment : Fragment() {

    var isViewCreated = false

    /** Only a request sent from this view is acted on. */
    private var sending = false

    private val viewModel: LoginViewModel by lazy {
        ViewModelProvider(requireActivity()).get(LoginViewModel::class.java)
    }

    /** The Google account picked: signed in to Firebase with its id token, then at the backend. */
    private val googleSignIn = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        try {
            val account = GoogleSignIn.getSignedInAccountFromIntent(result.data).getResult(ApiException::class.java)
            val auth = FirebaseAuth.getInstance()
            auth.signInWithCredential(GoogleAuthProvider.getCredential(account?.idToken, null))
                .addOnCompleteListener(requireActivity()) { task ->
                    val user = auth.currentUser
                    if (task.isSuccessful && user != null) viewModel.googleLogin(user)
                    else Toast.makeText(requireContext(), "Google sign in failed", Toast.LENGTH_SHORT).show()
                }
        } catch (e: ApiException) {
            Timber.tag("LoginPage").w("Google sign in failed %s", e.statusCode)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_phone, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        val phone = view.findViewById<EditText>(R.id.et_phone)
        val otp = view.findViewById<EditText>(R.id.et_otp)
        val otpGroup = view.findViewById<View>(R.id.ll_otp)
        val sendOtp = view.findViewById<Button>(R.id.btn_send_otp)
        otpGroup.visibility = View.GONE
        sendOtp.setOnClickListener {
            val number = phone.text.toString().trim()
            if (number.length < 10) {
                Toast.makeText(requireContext(), "Please enter a valid phone number", Toast.LENGTH_SHORT).show()
            } else {
                sending = true
                viewModel.sendOtp(number)
            }
        }
        view.findViewById<Button>(R.id.btn_verify_otp).setOnClickListener {
            val code = otp.text.toString().trim()
            if (code.isEmpty()) {
                Toast.makeText(requireContext(), "Please enter the OTP", Toast.LENGTH_SHORT).show()
            } else {
                viewModel.verifyOtp(phone.text.toString().trim(), code)
            }
        }
        viewModel.otpSent.observe(viewLifecycleOwner) { result ->
            val page = activity as? LoginPage ?: return@observe
            if (!sending) return@observe
            when (result.status) {
                Resource.Status.LOADING -> page.showProgressBar()
                Resource.Status.SUCCESS -> {
                    page.hideProgressBar()
                    sending = false
                    otpGroup.visibility = View.VISIBLE
                    sendOtp.text = "Resend OTP"
                }
                else -> {
                    page.hideProgressBar()
                    sending = false
                    Toast.makeText(page, result.message, Toast.LENGTH_SHORT).show()
                }
            }
        }
        view.findViewById<Button>(R.id.google_login_btn).setOnClickListener {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
            val client = GoogleSignIn.getClient(requireActivity(), options)
            FirebaseAuth.getInstance().signOut()
            client.signOut()
            googleSignIn.launch(client.signInIntent)
        }
        (activity as? LoginPage)?.initContent()
    }

    override fun onDestroyView() {
        isViewCreated = false
        super.onDestroyView()
    }
}
