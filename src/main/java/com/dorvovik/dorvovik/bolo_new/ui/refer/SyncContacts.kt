/*
 * Lists contacts that have WhatsApp data rows, lets the user filter them, and opens a WhatsApp
 * chat prefilled with the referral message. onCreate queries the contacts provider once into the
 * contacts list, binds it to ContactsAdapter, and fills the reward texts from the extras sent by
 * ReferAndEarnPage. The search listener filters that full list into a new list for the adapter.
 * The adapter calls onWhatsappShare with a contact string, which becomes a WhatsApp send URL.
 */
package com.dorvovik.dorvovik.bolo_new.ui.refer

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R
import com.dorvovik.dorvovik.base.BaseUpdateCheckActivity
import refer.ContactsAdapter
import analytics.AnalyticsHelper
import refer.ContactInfo
import refer.ReferDetails
import navigation.BackClickListener
import refer.ReferActionClickListener
import timber.log.Timber
import java.util.Locale

class SyncContacts : BaseUpdateCheckActivity(), ContactsAdapter.ContactsAdapterListener {
    /**
     * Removes the word "Message" and all spaces to get the phone part, e.g. "Message 12 34"
     * becomes "1234". The text is Uri-encoded, and the intent is limited to the com.whatsapp
     * package.
     */
    override fun onWhatsappShare(i: Int, contact: String) {
        AnalyticsHelper.hideKeyboard(this)
        val trimmed = contact.replace("Message", "").replace(" ", "")
        Timber.tag(logTag).d("onButtonClick contact: $contact || trimmed: $trimmed")
        val message = shareMessage
        val packageManager = packageManager
        val intent = Intent(Intent.ACTION_VIEW)
        try {
            val url = "https://api.whatsapp.com/send?phone=" + trimmed + "&text=" + Uri.encode(message)
            intent.setPackage("com.whatsapp")
            intent.data = Uri.parse(url)
            Timber.tag("s").d(
                "onButtonClick shareOnWhatsappChat package %s",
                intent.resolveActivity(packageManager)
            )
            // When WhatsApp is not installed, the intent resolves to null and nothing happens; the
            // toast shows only when an exception is thrown.
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            }
        } catch (e: java.lang.Exception) {
            Timber.tag("s").e("onButtonClick shareOnWhatsappChat %s", e.toString())
            Toast.makeText(this, "Error in sharing message", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Set only when the "referral_data" extra is present; otherwise it stays null and the reward
     * texts keep their layout values.
     */
    var referDetails: ReferDetails? = null
    val logTag: String = "SyncContactsTest"
    var adapter: ContactsAdapter? = null

    /**
     * The full, unfiltered list, filled once in onCreate; every filter starts again from it.
     */
    val contacts: ArrayList<ContactInfo> = arrayListOf()
    /**
     * Stays empty when the "share_msg" extra is missing, and the chat then opens with empty text.
     */
    var shareMessage = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTheme(R.style.LightTheme2020)
        setContentView(R.layout.synccontacts)
        val heading: TextView = findViewById(R.id.tv_heading_edit_prof)
        heading.setText("Refer and Earn")
        val back_btn: ImageView = findViewById(R.id.iv_back)
        back_btn.setOnClickListener(BackClickListener(this))

        var rv = findViewById<RecyclerView>(R.id.rv_contacts)
        var managerr = LinearLayoutManager(this, RecyclerView.VERTICAL, false)


        // Below Lollipop the provider is not queried, and the adapter gets an empty list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val projection: Array<String> = arrayOf<String>(
                ContactsContract.Data.NAME_RAW_CONTACT_ID,
                ContactsContract.Data.DISPLAY_NAME,
                ContactsContract.Data.MIMETYPE,
                ContactsContract.RawContacts.ACCOUNT_TYPE,
                ContactsContract.CommonDataKinds.StructuredName.DATA3,

                )
            // The two placeholders are bound in order: MIME type first, then account type.
            val selection: String = (ContactsContract.Data.MIMETYPE
                    + " =? and "
                    + ContactsContract.RawContacts.ACCOUNT_TYPE + "=?")

            val selectionArgs: Array<String> = arrayOf(
                "vnd.android.cursor.item/vnd.com.whatsapp.profile", "com.whatsapp"
            )

            // Rows come back sorted by display name, and the list keeps that order.
            val cursor = contentResolver.query(
                ContactsContract.Data.CONTENT_URI,
                projection,
                selection,
                selectionArgs,
                ContactsContract.Data.DISPLAY_NAME
            )
            // A null cursor means no loop and an empty list. Data.DATA3 names the same column as
            // StructuredName.DATA3 in the projection, so its index is found.
            while (cursor != null && cursor.moveToNext()) {
                var contact = ContactInfo()
                val phoneNumber =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DATA3));
                contact.name =
                    cursor.getString(cursor.getColumnIndex(ContactsContract.Data.DISPLAY_NAME));

                // status holds the DATA3 value, which filterContacts matches against the raw
                // query.
                contact.status = phoneNumber;
                contacts.add(contact)

            }

            cursor?.close()
            adapter = ContactsAdapter(contacts, this)
        } else {
            adapter = ContactsAdapter(ArrayList(), this)
        }
        rv.setAdapter(adapter)
        rv.setLayoutManager(managerr)

        if (intent != null && intent.hasExtra("share_msg") && intent.getStringExtra("share_msg") != null) {
            shareMessage = intent.getStringExtra("share_msg")!!
        }
        if (intent != null && intent
                .hasExtra("referral_data") && intent.getSerializableExtra("referral_data") != null
        ) {
            // Fields are read with safe calls, so missing values print as "null"; e.g.
            // friendsAdded 3 and beans 30 give "3 Friend Added = 30 beans ".
            referDetails = intent.getSerializableExtra("referral_data") as ReferDetails
            var refer_data = findViewById<TextView>(R.id.text1)
            refer_data?.setText(referDetails?.friendsAdded.toString() + " Friend Added = " + referDetails?.beans + " beans ")
            var refer_data2 = findViewById<TextView>(R.id.text2)
            refer_data2?.setText(referDetails?.rewards?.beans.toString() + " beans = " + "\u20B9" + referDetails?.rewards?.rupees)
            var refer_data3 = findViewById<TextView>(R.id.text3)
            val simplestring =
                StringBuilder("Invite all your friends to earn upto \u20B9").append(
                    referDetails?.maxEarning
                ).append('!').toString()
            refer_data3?.setText(simplestring)
        }
        val refer_btn = findViewById<Button>(R.id.btn_refer_now)
        refer_btn.setOnClickListener(ReferActionClickListener(this))

        //for searching contacts
        val searchView:SearchView=findViewById(R.id.search)
        searchView.setOnQueryTextListener(object :SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String): Boolean {
                // Searches the text form of the whole list, case-sensitive. Returning false lets
                // SearchView carry out its default submit handling.
                var valid = contacts.toString().contains(query)
                if (valid){
                    filterContacts(query)
                }else{
                    Toast.makeText(this@SyncContacts,"No Match found",Toast.LENGTH_LONG).show()
                }
                return false
            }

            // Refilters on every keystroke; empty text matches every contact and so brings back
            // the full list.
            override fun onQueryTextChange(newText: String): Boolean {
                filterContacts(newText)
                return false
            }

        })
        }

    /**
     * Names match without regard to case, using Locale.ROOT, so "an" matches "Anita"; status must
     * contain the query exactly. When nothing matches, the adapter keeps the list it already
     * shows.
     */
    private fun filterContacts(query:String){
        val filteredlist = ArrayList<ContactInfo>()
        for (item in contacts) {

            // checking if the entered string matched with any item of our recycler view.
            if (item.name?.lowercase(Locale.ROOT)?.contains(query.lowercase(Locale.ROOT)) == true || item.status?.contains(query) == true
            ) {

                // if the item is matched we are
                // adding it to our filtered list.
                filteredlist.add(item)
            }
        }


        // at last we are passing that filtered
        // list to our adapter class.
        if (filteredlist.isNotEmpty()) {
            // Swaps in the new list and rebinds every row, because notifyDataSetChanged carries no
            // per-item change data.
            adapter?.let {
                it.contactList = filteredlist
                it.notifyDataSetChanged()
            }
        }
    }

 companion object {
        const val DEFAULT_MODE = 0
    }
}
