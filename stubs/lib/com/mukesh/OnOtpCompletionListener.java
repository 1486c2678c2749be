// Stand-in for OtpView's completion callback (com.mukesh.OnOtpCompletionListener), written for this project;
// it is not the library's code.
package com.mukesh;

public interface OnOtpCompletionListener {
    void onOtpCompleted(String otp);
}
