/*
 * Bottom-docked login sheet that signs a user in by a phone one-time code, or hands Google or
 * Facebook sign-in to the host through LoginFragmentListener. In the phone flow the number is
 * posted to the OTP service; a successful reply swaps the number form for six single-digit boxes
 * and starts a countdown that gates resending. Verify joins the digits and passes number and code
 * to the listener, showing the login_dialog overlay until the host calls hideDialog. The fields
 * timer and count carry state across resends: each finished countdown lengthens the next one, and
 * the third resend reveals a support contact. The close button clears the listener so that
 * onDetach does not report the close twice.
 */
package com.dorvovik.dorvovik.login;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.EarnMoneyActivity;
import com.dorvovik.dorvovik.PrivacyPolicyActivity;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.TermsOfServicePage;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.data.Constants;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import io.paperdb.Paper;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class LoginFragment extends BottomSheetDialogFragment {
    /**
     * login holds the number entry and pincode the code entry; the successful send response swaps
     * them, and login_dialog is the overlay shown while a sign-in is pending.
     */
    RelativeLayout login, pincode, login_dialog;
    private LoginFragmentListener loginFragmentListener;

    private String TAG = "LoginFragment";

    ImageView close;
    Context context;
    TextView share_and_earn, resent_otp, number;
    Button google_login_btn, terms_of_service, privacy_policy, continue_to_otp, verify_otp, custom_fb_button;
    EditText phone_no, otp_1, otp_2, otp_3, otp_4, otp_5, otp_6;
    RequestQueue requestQueue;
    /**
     * Filled in onCreateView from the "ip" entry in Paper storage, or set to the empty string when
     * nothing is stored.
     */
    private String user_ip = "";
    /**
     * Length in seconds of the next countdown. It starts at 30 and grows by 30 each time a
     * countdown finishes, so countdowns run 30, 60, 90 seconds, and it also scales the resend
     * request timeout.
     */
    private int timer = 30;
    /**
     * Number of resends started; the check for 2 makes the third resend reveal the support
     * contact.
     */
    private int count = 0;
    /**
     * Holds the most recent countdown so that onDetach and hideDialog can cancel it.
     */
    CountDownTimer countDownTimer;

    /**
     * Implemented by the host. Every button handler checks for null before calling it, so taps
     * made before setLoginFragmentListener do nothing.
     */
    public interface LoginFragmentListener {
        void close();

        void phoneNumberLogin(String phoneNumber, String otp);

        void googleLogin();

        void facebookLogin();

    }

    public void setLoginFragmentListener(LoginFragmentListener loginFragmentListener) {
        this.loginFragmentListener = loginFragmentListener;
    }

    public LoginFragment() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Placeholder content only; DialogFragment puts the view returned by onCreateView into
        // this dialog.
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

        // Builds a plain Dialog in place of the default bottom sheet dialog, so the window
        // settings below control placement.
        final Dialog mybottomdialog = new Dialog(getActivity());
        mybottomdialog.setContentView(relativeLayout);

        // A transparent window background with bottom gravity lets the layout's own shape sit on
        // the screen's lower edge.
        mybottomdialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mybottomdialog.getWindow().setGravity(Gravity.BOTTOM);
        // Full width, and a height taken from Constants.SCREEN_HEIGHT.
        mybottomdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,  Constants.SCREEN_HEIGHT );
        // Panning keeps the focused code box visible above the soft keyboard without resizing the
        // layout.
        mybottomdialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        return mybottomdialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = inflater.getContext();
        View rootView = inflater.inflate(R.layout.fragment_login, container, false);
        // A fresh queue for each created view; onDestroyView stops it.
        requestQueue = Volley.newRequestQueue(context);

        // If nothing is stored, the read returns null, and the else branch keeps user_ip non-null.
        String ip = (String) Paper.book().read("ip");
        if (ip != null && !ip.isEmpty()) {
            user_ip = ip;
        } else {
            user_ip = "";
        }

        close = rootView.findViewById(R.id.close);

        login = rootView.findViewById(R.id.login);
        pincode = rootView.findViewById(R.id.pincode);

        login_dialog = rootView.findViewById(R.id.login_dialog);
        google_login_btn = rootView.findViewById(R.id.google_login_btn);

        terms_of_service = rootView.findViewById(R.id.terms_of_service);
        privacy_policy = rootView.findViewById(R.id.privacy_policy);

        share_and_earn = rootView.findViewById(R.id.share_and_earn);

        continue_to_otp = rootView.findViewById(R.id.continue_to_otp);
        verify_otp = rootView.findViewById(R.id.verify_otp);

        phone_no = rootView.findViewById(R.id.phone_no);
        number = rootView.findViewById(R.id.number);
        resent_otp = rootView.findViewById(R.id.resent_otp);


        otp_1 = rootView.findViewById(R.id.otp_1);
        otp_2 = rootView.findViewById(R.id.otp_2);
        otp_3 = rootView.findViewById(R.id.otp_3);
        otp_4 = rootView.findViewById(R.id.otp_4);
        otp_5 = rootView.findViewById(R.id.otp_5);
        otp_6 = rootView.findViewById(R.id.otp_6);

        custom_fb_button = rootView.findViewById(R.id.custom_fb_button);

        custom_fb_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginFragmentListener != null){
                    loginFragmentListener.facebookLogin();
                }
            }
        });

        // The six boxes form a focus chain. These handlers check every key event, including the
        // key release, so typing a digit into an empty box moves focus forward on the release,
        // after the character is in. Returning false still lets the EditText apply the key itself.
        otp_1.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (otp_1.getText().toString().length() == 1 && keyCode != KeyEvent.KEYCODE_DEL) {
                    otp_2.requestFocus();
                }
                return false;
            }
        });
        otp_2.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace in an already empty box steps back to the previous box, so a user can
                // erase across boxes.
                if (otp_2.getText().toString().isEmpty() && keyCode == KeyEvent.KEYCODE_DEL) {
                    otp_1.requestFocus();
                }
                if (otp_2.getText().toString().length() == 1 && keyCode != KeyEvent.KEYCODE_DEL) {
                    otp_3.requestFocus();
                }
                return false;
            }
        });
        otp_3.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (otp_3.getText().toString().isEmpty() && keyCode == KeyEvent.KEYCODE_DEL) {
                    otp_2.requestFocus();
                }
                if (otp_3.getText().toString().length() == 1 && keyCode != KeyEvent.KEYCODE_DEL) {
                    otp_4.requestFocus();
                }
                return false;
            }
        });
        otp_4.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (otp_4.getText().toString().isEmpty() && keyCode == KeyEvent.KEYCODE_DEL) {
                    otp_3.requestFocus();
                }
                if (otp_4.getText().toString().length() == 1 && keyCode != KeyEvent.KEYCODE_DEL) {
                    otp_5.requestFocus();
                }

                return false;

            }

        });
        otp_5.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (otp_5.getText().toString().isEmpty() && keyCode == KeyEvent.KEYCODE_DEL) {
                    otp_4.requestFocus();
                }
                if (otp_5.getText().toString().length() == 1 && keyCode != KeyEvent.KEYCODE_DEL) {
                    otp_6.requestFocus();
                }
                return false;
            }
        });
        // The last box has no forward step; it only steps back on backspace.
        otp_6.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (otp_6.getText().toString().isEmpty() && keyCode == KeyEvent.KEYCODE_DEL) {
                    otp_5.requestFocus();
                }
                return false;
            }
        });


        verify_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (loginFragmentListener != null) {
                    Log.d(TAG, "onClick: not null");
                    // Empty boxes add nothing, so "1","2","3","","5","6" gives the five-character
                    // code "12356"; no length check is done here.
                    String otp = otp_1.getText().toString() + otp_2.getText().toString() +
                            otp_3.getText().toString() + otp_4.getText().toString() +
                            otp_5.getText().toString() + otp_6.getText().toString();
                    // The overlay is shown before the handoff; the host hides it again through
                    // hideDialog.
                    login_dialog.setVisibility(View.VISIBLE);
                    loginFragmentListener.phoneNumberLogin(phone_no.getText().toString().trim(), otp);
                } else {
                    Log.d(TAG, "onClick: login frag listerenr is null");
                }

            }
        });
        google_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginFragmentListener != null) {
                    login_dialog.setVisibility(View.VISIBLE);
                    loginFragmentListener.googleLogin();
                }
            }
        });

        continue_to_otp.setOnClickListener(new View.OnClickListener() {
            // The view switches to OTP entry once the code is sent; a failed send keeps the number
            // entry.
            @Override
            public void onClick(View v) {

                // Sends the trimmed number as the form field mobile_no. Volley calls the error
                // listener for network failures and non-2xx statuses, and calls onResponse for any
                // other reply, whatever its body.
                StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.otp-service.example/api/v1/otp/send/"
                        , new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Switches to code entry, focuses the first box and starts the first
                        // countdown, which is 30 seconds unless earlier countdowns have already
                        // run.
                        login.setVisibility(View.GONE);
                        pincode.setVisibility(View.VISIBLE);
                        otp_1.requestFocus();
                        otp_1.performClick();
                        startTimer();
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DorvoVikUtils.showToast(context, "Please Try Again !");
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() throws AuthFailureError {
                        Map<String, String> params = new HashMap<>();
                        params.put("mobile_no", phone_no.getText().toString().trim());
                        return params;
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        int statusCode = response.statusCode;

                        return super.parseNetworkResponse(response);
                    }
                };


                // A 3000 ms timeout with zero retries, so a slow or failed send produces a single
                // toast and no repeat.
                stringRequest.setRetryPolicy(new DefaultRetryPolicy(3000,
                        0,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                requestQueue.add(stringRequest);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loginFragmentListener != null) {
                    loginFragmentListener.close();
                    // Clearing the listener stops onDetach, which runs after dismiss, from calling
                    // close a second time.
                    loginFragmentListener=null;
                }
                dismiss();
            }
        });

        terms_of_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These open separate activities through the fragment's context and leave the
                // sheet in place.
                context.startActivity(new Intent(context, TermsOfServicePage.class));


            }
        });

        privacy_policy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, PrivacyPolicyActivity.class));

            }
        });

        share_and_earn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, EarnMoneyActivity.class));
            }
        });

        resent_otp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                try {


                    // The label equals the plain resend text only when no countdown is running,
                    // because onTick appends " In mm:ss". Taps during a countdown therefore do
                    // nothing.
                    if (resent_otp.getText().equals(getResources().getString(R.string.resent_otp))) {

                        // Each resend reuses the fragment's request queue.
                        if (requestQueue == null) requestQueue = Volley.newRequestQueue(context);

                        // The callbacks are empty, so the outcome of a resend is neither shown nor
                        // checked, and the countdown below restarts either way.
                        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.otp-service.example/api/v1/otp/send/"
                                , new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {

                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }) {
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {

                                Map<String, String> params = new HashMap<>();
                                params.put("mobile_no", phone_no.getText().toString().trim());
                                return params;
                            }

                            @Override
                            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                                int statusCode = response.statusCode;

                                return super.parseNetworkResponse(response);
                            }
                        };

                        // After repeated resends, offer a WhatsApp support contact
                        if (count == 2) {
                            // count is tested before it is incremented. The first resend takes it
                            // from 0 to 1 and the second from 1 to 2, so only the third resend
                            // reveals the number view.
                            try {
                                number.setVisibility(View.VISIBLE);
                                number.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // One tap hides the contact again before the chat link
                                        // opens.
                                        number.setVisibility(View.GONE);
                                        try {
                                            String text = "Didn't get any otp";
                                            String toNumber = "+910000000000";
                                            // The text is URL-encoded for the query string with
                                            // UTF-8, turning spaces and the apostrophe into escape
                                            // sequences.
                                            String url = "https://api.whatsapp.com/send?phone=" + toNumber + "&text=" + URLEncoder.encode(text, "UTF-8");
                                            Intent i = new Intent();
                                            // Limiting the intent to that app's package makes
                                            // startActivity throw when the app is missing; the
                                            // catch below absorbs the failure.
                                            i.setPackage("com.whatsapp");
                                            i.setData(Uri.parse(url));
                                            startActivity(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        count = count + 1;
                        // startTimer reads timer after earlier countdowns have grown it. After the
                        // first 30-second countdown finishes, timer is 60, so the first resend
                        // runs a 60-second countdown.
                        startTimer();
                        // The timeout tracks timer: with timer at 60 it is 60 * 100 = 6000 ms, and
                        // it grows by 3000 ms with each finished countdown. Retries are zero.
                        stringRequest.setRetryPolicy(new DefaultRetryPolicy(timer * 100,
                                0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

                        requestQueue.add(stringRequest);


                    }

                } catch (Exception e) {
                    e.printStackTrace();

                }


            }
        });


        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stops the queue's dispatching once the views that its callbacks update are gone.
        if (requestQueue != null) requestQueue.stop();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {

        Log.d(TAG, "onDetach: ");
        try {
            // Cancelling stops onTick from setting text on a fragment that is no longer attached.
            if (countDownTimer != null) countDownTimer.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Reports the close to the host unless the close button has already done so and
            // cleared the listener.
            if (loginFragmentListener != null) loginFragmentListener.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDetach();

    }

    /**
     * Called by the host once a sign-in attempt ends. It cancels the countdown and resets the
     * label to the plain resend text, which makes resend available at once. It then hides the
     * overlay. The null checks cover calls made before onCreateView has bound the views.
     */
    public void hideDialog() {
        try {
            if (countDownTimer != null) countDownTimer.cancel();
            // getResources throws when the fragment is not attached; the catch keeps that from
            // blocking the overlay hide below.
            if (resent_otp != null) resent_otp.setText(getResources().getString(R.string.resent_otp));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (login_dialog != null) login_dialog.setVisibility(View.GONE);
    }

    /**
     * Starts a countdown of timer seconds that ticks once a second. Each call stores a new timer
     * in countDownTimer, and the label stays blocked until the countdown finishes.
     */
    public void startTimer() {
        try {
            countDownTimer = new CountDownTimer(timer * 1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    try {
                        long seconds = millisUntilFinished / 1000;
                        // The remaining time is shown as minutes and seconds; 75 seconds left, for
                        // example, reads "01:15".
                        resent_otp.setText(getResources().getString(R.string.resent_otp) + " In " + String.format("%02d:%02d", (seconds / 60), (seconds % 60)));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }


                @Override
                public void onFinish() {
                    try {
                        // Lengthens the next countdown and the next resend timeout by 30 seconds,
                        // then restores the plain label that the resend click checks for.
                        timer = timer + 30;
                        resent_otp.setText(getResources().getString(R.string.resent_otp));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
