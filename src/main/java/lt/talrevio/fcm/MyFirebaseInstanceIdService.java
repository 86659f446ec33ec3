package lt.talrevio.fcm;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

public class MyFirebaseInstanceIdService extends FirebaseInstanceIdService
{
	
	public static final String TOPIC_DEFAULT = "default";

	private static final String TAG = "mano";

    /**
     * Called when the InstanceID token is updated; subscribes to the default topic.
     */
     @Override
	 public void onTokenRefresh()
	 {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance()
				.getToken();
        // Only whether a token arrived is logged, never the token value itself.
        Log.d(TAG, "TOKEN received: " + (refreshedToken != null));
        // Every token refresh re-subscribes to the default topic, so repeated refreshes leave a
        // single subscription.
        FirebaseMessaging.getInstance().subscribeToTopic(TOPIC_DEFAULT);
    }
}
