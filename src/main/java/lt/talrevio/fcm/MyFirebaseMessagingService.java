/*
 * Turns each incoming Firebase data message into a system notification that opens ActivityBrowser
 * with the message's url. The title, body, url and sound keys come from the data map. A missing
 * title falls back to a fixed site name. A body under two characters posts nothing. Each
 * notification is tagged by its url, so a later message with the same url replaces the earlier one
 * instead of stacking.
 */
package lt.talrevio.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Random;

import lt.talrevio.readerFree.ActivityBrowser;
import lt.talrevio.readerFree.R;

public class MyFirebaseMessagingService extends FirebaseMessagingService
{

	/**
	 * ARGB value with full alpha; it is applied only on Lollipop and later, as the accent colour
	 * behind the small icon.
	 */
	int iconColor = 0xffB72019; 
	private static final String TAG = "mano";
	@Override
    public void onMessageReceived(RemoteMessage remoteMessage)
	{
		Map<String,String> data = remoteMessage.getData();

		if (data != null)
		{
			// Sound stays off unless the payload carries a sound value that parses to exactly 1; a
			// missing key leaves 0 and the notification is silent.
			int sound = 0;
			if (data.get("sound") != null) sound = Integer.parseInt(data.get("sound"));


			String message = data.get("body");
			String title = data.get("title");
			String url = data.get("url");

			if (title == null || title.length() == 0) title = "talrevio.lt";

			// A missing body or a one-character body such as "x" is dropped without any
			// notification or log line.
			if (message != null && message.length() > 1)
			{
				Log.d(TAG, "PUSH: " + url);
				Intent notificationIntent = new Intent(this, ActivityBrowser.class);
				notificationIntent.setAction("lt.talrevio.readerFree.notification");
				notificationIntent.putExtra("url", url);
				notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

				Random r = new Random();

				// A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT
				// cannot overwrite the url extra held by an older notification that is still
				// showing.
				PendingIntent intent = PendingIntent.getActivity(this, r.nextInt(), notificationIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);

				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
						.bigText(message);

				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
						.setSmallIcon(android.R.drawable.ic_dialog_info)
						.setContentTitle(title).setAutoCancel(true).setContentIntent(intent)
						.setContentText(message).setLights(Color.RED, 1000, 1000);

				mBuilder.setStyle(bigTextStyle);

				Bitmap bm = BitmapFactory.decodeResource(getApplicationContext().getResources(),
						R.drawable.ico200);
				mBuilder.setLargeIcon(bm);

				// The platform icon set on the builder above is replaced on every path here.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				{
					mBuilder.setSmallIcon(R.drawable.ic_lrwhiteicon);
					mBuilder.setColor(iconColor);
				}
				else mBuilder.setSmallIcon(R.drawable.app_icon);

				//sound
				if (sound == 1) mBuilder.setSound(RingtoneManager
						.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));


				NotificationManager mNotifyMgr =
						(NotificationManager)getSystemService(NOTIFICATION_SERVICE);
				// The tag is the url and the id is fixed at 1, so notifications stack only when
				// their urls differ; messages with no url share a null tag and replace each other.
				mNotifyMgr.notify(url,1, mBuilder.build());  // Builds the notification and issues it.
			}
		}
	}
}
