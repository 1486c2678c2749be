package observer

import android.widget.Toast
import androidx.lifecycle.Observer
import wallet.Resource
import wallet.PayoutFragment

/**
 * Follows the removal of one UPI id for the payout screen: progress while it runs, then the id
 * leaves the list, or the server's message is shown.
 */
class PayoutObserver(private val fragment: PayoutFragment, private val upi: String) : Observer<Resource<Any>> {

    override fun onChanged(value: Resource<Any>) {
        when (value.status) {
            Resource.ResourceStatus.LOADING -> fragment.showProgress(true)
            Resource.ResourceStatus.SUCCESS -> {
                fragment.showProgress(false)
                if (fragment.isAdded) fragment.onUpiRemoved(upi)
            }
            Resource.ResourceStatus.ERROR -> {
                fragment.showProgress(false)
                fragment.context?.let {
                    Toast.makeText(it, value.message ?: "Could not remove $upi", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
            }
        }
    }
}
