/*
 * Binds ContactInfo items into rows and reports invite taps to the host through a listener. The
 * adapter reads contactList directly on each bind and count, so a host that changes or replaces
 * the list must notify the adapter itself.
 */
package refer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dorvovik.dorvovik.R

/**
 * Rows of the refer contacts list: name and number, with a button that sends the referral
 * message to that number (through the listener, with the row position and number).
 */
class ContactsAdapter(
    var contactList: ArrayList<ContactInfo>,
    private val listener: ContactsAdapterListener
) : RecyclerView.Adapter<ContactsAdapter.ContactViewHolder>() {

    interface ContactsAdapterListener {
        fun onWhatsappShare(i: Int, contact: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContactViewHolder {
        return ContactViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_contact, parent, false))
    }

    override fun onBindViewHolder(holder: ContactViewHolder, position: Int) {
        val contact = contactList[position]
        holder.name.text = contact.name ?: ""
        holder.number.text = contact.status ?: ""
        holder.invite.setOnClickListener {
            // The position is read when the tap happens, so it reflects moves since binding. It is
            // -1 (NO_POSITION) while the row is being removed, and a contact with no number is
            // reported with an empty string.
            listener.onWhatsappShare(holder.adapterPosition, contact.status ?: "")
        }
    }

    /**
     * The count is read from the current contactList, so replacing the list changes it.
     */
    override fun getItemCount(): Int = contactList.size

    class ContactViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_contact_name)
        val number: TextView = view.findViewById(R.id.tv_contact_number)
        val invite: Button = view.findViewById(R.id.btn_invite)
    }
}
