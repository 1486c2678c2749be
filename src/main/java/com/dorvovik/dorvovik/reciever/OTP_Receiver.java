/*
 * Fills six one-character EditText fields from an incoming SMS whose body contains a fixed marker
 * phrase. setEditText must run first, because it stores the six fields in static slots that every
 * receiver instance shares. onReceive then takes the first space-separated token of each matching
 * message and writes its first six characters into the fields, one per field. Any failure, such as
 * fields that were never registered or a token that is too short, is caught and printed.
 */
package com.dorvovik.dorvovik.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.EditText;

public class OTP_Receiver extends BroadcastReceiver {

    private static EditText otp_1,otp_2,otp_3,otp_4,otp_5,otp_6;
    public static void setEditText(EditText otp_1, EditText otp_2, EditText otp_3, EditText otp_4, EditText otp_5, EditText otp_6){
        OTP_Receiver.otp_1=otp_1;
        OTP_Receiver.otp_2=otp_2;
        OTP_Receiver.otp_3=otp_3;
        OTP_Receiver.otp_4=otp_4;
        OTP_Receiver.otp_5=otp_5;
        OTP_Receiver.otp_6=otp_6;
    }
    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            // Get the SMS message
            SmsMessage[] msgs = Telephony.Sms.Intents.getMessagesFromIntent(intent);
            // Check if the SMS message contains the OTP
            for (SmsMessage sms:msgs) {
                String msgBody;
                msgBody = sms.getDisplayMessageBody();
                if (msgBody.contains("Bolo Indya")) {
                    String[] message = msgBody.split(" ");
                    // Example: a matching body starting "482913 is ..." gives the token "482913",
                    // so the fields get 4, 8, 2, 9, 1 and 3. A five-character token throws at the
                    // sixth substring, which leaves the first five fields already filled.
                    String otpCode = message[0];
                    otp_1.setText(otpCode.substring(0,1));
                    otp_2.setText(otpCode.substring(1,2));
                    otp_3.setText(otpCode.substring(2,3));
                    otp_4.setText(otpCode.substring(3,4));
                    otp_5.setText(otpCode.substring(4,5));
                    otp_6.setText(otpCode.substring(5,6));
                }

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }
}
