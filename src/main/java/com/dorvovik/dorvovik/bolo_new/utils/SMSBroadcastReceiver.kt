/*
 * Listens for SMS Retriever broadcasts and hands the outcome to an optional OtpListener. On
 * success, the first six characters of the message are passed on as the OTP. On timeout, onTimeout
 * is called. Any other action, a missing status or any other status code is ignored.
 */
package com.dorvovik.dorvovik.bolo_new.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.Status

class SMSBroadcastReceiver : BroadcastReceiver() {

    /**
     * Set by the owner before the broadcast arrives. While it is null, results are dropped.
     */
    var listener: OtpListener? = null

    override fun onReceive(context: Context, intent: Intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION == intent.action) {
            val extras = intent.extras
            val status = extras?.get(SmsRetriever.EXTRA_STATUS) as? Status ?: return
            when (status.statusCode) {
                CommonStatusCodes.SUCCESS -> {
                    val smsMessage: String = extras.get(SmsRetriever.EXTRA_SMS_MESSAGE) as String
                    if (smsMessage.isNotEmpty()) {
                        // The OTP is taken as the first six characters of the message body.
                        listener?.onOtpReceived(smsMessage.substring(0, 6))
                    }
                }
                // no SMS arrived before the retriever timed out
                CommonStatusCodes.TIMEOUT -> listener?.onTimeout()
                else -> Unit
            }
        }
    }

    interface OtpListener {
        fun onOtpReceived(otp: String)
        fun onTimeout()
    }

}
