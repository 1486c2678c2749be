package notifications;

import androidx.lifecycle.ViewModel;

/**
 * View model slot of the profile page for notification state. The page declares it but loads
 * nothing through it.
 */
public class NotificationViewModel extends ViewModel {
}
