/*
 * Lists phone contacts who can be invited, each row with a name, number and an invite button whose
 * look follows the contact's invited flag. Tapping invite adds a +91 prefix when the number has no
 * plus, sends the shared message through WhatsApp or else an SMS, and posts the contact id to the
 * server. WhatsApp is chosen only when the number resolves to a device contact that has a raw
 * contact under the WhatsApp account type, found through two ContactsContract queries. The message
 * text comes from DorvoVikUtils.getMessage(), and the link passed in is stored and can be replaced
 * through updateInviteLink.
 */
package com.dorvovik.dorvovik.refer_and_earn;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvovik.dorvovik.R;
import com.dorvovik.dorvovik.Utils.DorvoVikUtils;
import com.dorvovik.dorvovik.Utils.CacheUtils;
import com.dorvovik.dorvovik.adapter.BaseViewHolder;
import com.dorvovik.dorvovik.data.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InviteContactsAdapter extends RecyclerView.Adapter<InviteContactsAdapter.InviteViewHolder> {
    ArrayList<Contact> inviteContacts;
    Context context;

    public static final String TAG = "InviteContactsAdapter";

    String INVITE_LINK;

    /**
     * Created on the first invite from the application context and shared across all instances of
     * this adapter.
     */
    private static RequestQueue sharedQueue;

    public InviteContactsAdapter(Context context, ArrayList<Contact> inviteContacts, String link) {
        this.context = context;
        this.inviteContacts = inviteContacts;
        INVITE_LINK = link;
    }

    public void updateData(ArrayList<Contact> inviteContacts) {
        this.inviteContacts = inviteContacts;
        notifyDataSetChanged();
        Log.d(TAG, "updateData: " + inviteContacts.size());
    }

    public void updateInviteLink(String link) {
        INVITE_LINK = link;
    }


    @NonNull
    @Override
    public InviteViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_invite_contact, parent, false);
        return new InviteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull InviteViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: " + position);
        holder.onBind(position);
    }

    @Override
    public int getItemCount() {
        return inviteContacts.size();
    }

    // Opens WhatsApp when the contact has a WhatsApp account, otherwise falls back to SMS
    public void sendTextMsgOnWhatsApp(String phone, String message) {
        String strippedPhone = phone.replace("+", "").replace(" ", "");
        String CONTACT_ID = contactIdByPhoneNumber(strippedPhone);

        if (CONTACT_ID != null && CONTACT_ID.length() > 0) {
            String userWhatsappId = hasWhatsApp(CONTACT_ID);
            if (userWhatsappId != null && userWhatsappId.length() > 0) {

                // The MAIN action is replaced by ACTION_SEND below, and setPackage limits
                // startActivity to the WhatsApp package.
                Intent i = new Intent("android.intent.action.MAIN");
                i.putExtra("jid", strippedPhone + "@s.whatsapp.net");

                i.putExtra(Intent.EXTRA_TEXT, message);
                i.setAction(Intent.ACTION_SEND);
                i.setPackage("com.whatsapp");
                i.setType("text/plain");
                context.startActivity(i);

            } else {
                sendSMS(phone);
            }

        } else {
            sendSMS(phone);
        }
    }

    /**
     * Returns the contact id that PhoneLookup matches for the number, or null for an empty number,
     * no match or a null cursor; when several contacts match, the loop keeps the last one.
     */
    private String contactIdByPhoneNumber(String phoneNumber) {
        String contactId = null;

        if (phoneNumber != null && phoneNumber.length() > 0) {

            Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));

            Cursor contactLookup = context.getContentResolver().query(uri,
                    new String[]{PhoneLookup._ID}, null, null, null);

            if (contactLookup != null) {
                while (contactLookup.moveToNext()) {

                    int columnIndex = contactLookup
                            .getColumnIndexOrThrow(PhoneLookup._ID);
                    contactId = contactLookup.getString(columnIndex);
                }
                contactLookup.close();

            }
        }
        return contactId;
    }

    /**
     * Returns the id of the first raw contact that belongs to the given contact and has the
     * WhatsApp account type, or null; the caller treats any non-empty result as having WhatsApp.
     */
    public String hasWhatsApp(String contactId) {
        String WHATSAPP_ACCOUNT_TYPE = "com.whatsapp";
        String selection = ContactsContract.RawContacts.CONTACT_ID + " = ? AND " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?";
        String[] contactIds = new String[]{contactId, WHATSAPP_ACCOUNT_TYPE};
        Cursor c = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID}, selection, contactIds, null);
        String whatsAppCId = null;
        if (c != null) {
            if (c.moveToNext()) {
                whatsAppCId = c.getString(0);
            }
            c.close();
        }
        return whatsAppCId;
    }

    class InviteViewHolder extends BaseViewHolder {

       
        TextView tv_name;
        TextView tv_phone_number;
        TextView tv_button_text;
        RelativeLayout rl_bt_invite;

        public InviteViewHolder(@NonNull View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            tv_phone_number = view.findViewById(R.id.tv_phone_number);
            tv_button_text = view.findViewById(R.id.tv_button_text);
            rl_bt_invite = view.findViewById(R.id.rl_button_invite_connect);
        }

        @Override
        public void onBind(int position) {
            super.onBind(position);
            Contact thisContact = inviteContacts.get(position);

            tv_name.setText(thisContact.getName());
            tv_phone_number.setText(thisContact.getNumber());
            // Reset first because holders are recycled; the final look is set at the end of the
            // bind.
            changeButtonColor(false);

            rl_bt_invite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String number = thisContact.getNumber();
                    // Numbers without a leading plus get +91 in front, so "5550100" becomes
                    // "+915550100" before being stripped again for WhatsApp.
                    if (!number.startsWith("+")) {
                        number = "+91" + number;
                    }
                    sendTextMsgOnWhatsApp(number, DorvoVikUtils.getMessage());
                    // The server update is queued right after the message intent starts. The
                    // button turns grey at once, but the contact's invited flag is set only when
                    // the server replies with success.
                    updateInvited(thisContact);
                    changeButtonColor(true);
                }
            });

            // The final look comes from the contact's flag, so after a failed update a rebind
            // shows invite again.
            changeButtonColor(thisContact.isIs_invited());
        }

        @Override
        protected void clear() {

        }

        /**
         * true gives the dark grey invited look, false the green invite look.
         */
        private void changeButtonColor(boolean isInvited) {
            if (isInvited) {
                rl_bt_invite.setBackground(context.getResources().getDrawable(R.drawable.background_dark_grey_curved));
                tv_button_text.setText(context.getResources().getString(R.string.invited));
            } else {
                rl_bt_invite.setBackground(context.getResources().getDrawable(R.drawable.background_green_curved));
                tv_button_text.setText(context.getResources().getString(R.string.invite));
            }
        }
    }

    /**
     * Posts the contact id with the cached auth headers; on failure the error is logged through
     * DorvoVikUtils and a generic toast is shown, leaving the flag unchanged.
     */
    private void updateInvited(Contact thisContact) {
        if (sharedQueue == null) {
            sharedQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        RequestQueue queue = sharedQueue;
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://www.app.example/api/v1/update_mobile_invited/", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.d(TAG, "onResponse: " + response);
                thisContact.setIs_invited(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DorvoVikUtils.getVolleyError(error, TAG);
                Toast.makeText(context, context.getResources().getString(R.string.oops_looks_like_something_went_wrong), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                params.put("contact_id", thisContact.getContact_id());
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return CacheUtils.getAuthHeader(context);
            }
        };

        queue.add(stringRequest);
    }

    /**
     * Opens a messaging app through the smsto scheme with the shared message in the sms_body
     * extra; the number here keeps any plus sign and spaces.
     */
    private void sendSMS(String number) {
        Uri uri = Uri.parse("smsto:" + number);
        Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
        smsIntent.putExtra("sms_body", DorvoVikUtils.getMessage());
        context.startActivity(smsIntent);
    }
}
