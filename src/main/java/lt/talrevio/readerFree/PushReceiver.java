/*
 * Turns an incoming push broadcast into a system notification. The intent extras supply the text,
 * title, an optional link and a sound flag. Tapping the notification opens ActivityBrowser with
 * that link.
 */
package lt.talrevio.readerFree;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

public class PushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {

		// Defaults used when the push carries no message or no title.
		String message = "";
		String title = "news.example";


		Intent openIntent = new Intent(context, ActivityBrowser.class);

		if (intent.getStringExtra("message") != null) {
			message = intent.getStringExtra("message");
		}
		if (intent.getStringExtra("title") != null) {
			title = intent.getStringExtra("title");
		}

		if (intent.getStringExtra("url") != null) {
			openIntent.putExtra("url", intent.getStringExtra("url"));
		}
		
		Log.v("mano", String.valueOf(intent.getStringExtra("url")));
		Log.v("mano", String.valueOf(intent.getStringExtra("message")));
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and overwrites its
		// extras, so a tap opens the url of the latest push.
		PendingIntent openIntentPending = PendingIntent.getActivity(context,
				0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle()
				.bigText(message);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setContentTitle(title).setAutoCancel(true).setContentIntent(openIntentPending)
				.setContentText(message).setLights(Color.RED, 1000, 1000);

		mBuilder.setStyle(bigTextStyle);
		Bitmap bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.ico200);

		mBuilder.setLargeIcon(bm);

		// Replaces the small icon set in the builder above: Lollipop and later get ic_lrwhiteicon,
		// older versions app_icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			mBuilder.setSmallIcon(R.drawable.ic_lrwhiteicon);
		else
			mBuilder.setSmallIcon(R.drawable.app_icon);
	        
		// Sound plays only when the push carries sound=1; push data comes as strings.
		if( "1".equals(intent.getStringExtra("sound")) )
			mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		NotificationManager mNotifyMgr = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// With the fixed id 1, a newer push replaces the notification already shown instead of
		// adding another.
		mNotifyMgr.notify(1, mBuilder.build());
	}
}
