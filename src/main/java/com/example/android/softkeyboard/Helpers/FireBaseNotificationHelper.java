/*
 * Turns incoming Firebase Cloud Messaging messages into system notifications. onMessageReceived
 * copies the data payload into extras of an intent that opens EasyConfig. It downloads the image
 * named in the notification through downloadBitmap and posts a high-priority notification carrying
 * the title, body and picture. The download blocks inside onMessageReceived, so the notification
 * appears only after the download finishes or fails.
 */
package com.example.android.softkeyboard.Helpers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.example.android.softkeyboard.Activities.EasyConfig;
import com.example.android.softkeyboard.R;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class FireBaseNotificationHelper extends FirebaseMessagingService {
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		final Bundle data;

		Log.d("FireBaseNotificationHelper", "From: " + remoteMessage.getFrom());
		// The default notification sound is set on the builder; on API 26 and later the channel's
		// own settings decide the sound instead.
		Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		// Only messages that carry a notification part are shown.
		if (remoteMessage.getNotification() != null) {
			Log.d("FireBaseNotificationHelper", "Message data payload: " + remoteMessage.getData());

			data = new Bundle();
			final Map<String, String> notificationData = remoteMessage.getData();
			// Every data key/value pair becomes a string extra, so the opened activity reads the
			// payload from its intent.
			for (Map.Entry<String, String> entry: notificationData.entrySet()) {
				data.putString(entry.getKey(), entry.getValue());
			}

			Intent scheduledIntent = new Intent(getApplicationContext(), EasyConfig.class);
			scheduledIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			scheduledIntent.putExtras(data);
			// Request code 0 plus FLAG_ONE_SHOT means the intent can be fired once; each new
			// message's extras replace those of one not yet tapped.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, scheduledIntent,
				PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

			// Download the notification image
			Bitmap bitmap = downloadBitmap(String.valueOf(remoteMessage.getNotification().getImageUrl()));

			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, getString(R.string.notification_channel_id));
			builder.setSmallIcon(R.drawable.ic_stat_notification);
			builder.setColor(getResources().getColor(R.color.notification_accent));
			builder.setContentTitle(remoteMessage.getNotification().getTitle());
			builder.setContentText(remoteMessage.getNotification().getBody());
			// bitmap is null when the message has no image: String.valueOf turns a null URL into
			// the text "null", new URL rejects it, and downloadBitmap returns null.
			builder.setLargeIcon(bitmap);
			NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
			style.bigPicture(bitmap);
			builder.setStyle(style);
			builder.setAutoCancel(true);
			// Grouping by the channel id bundles these notifications together in the shade.
			builder.setGroup(getString(R.string.notification_channel_id));

			builder.setPriority(NotificationCompat.PRIORITY_HIGH);
			builder.setSound(soundUri);
			builder.setContentIntent(pendingIntent);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			//o means oreo
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				// Channels are required from API 26, and the builder was given this same id, so
				// the channel must exist before notify is called.
				NotificationChannel channel = new NotificationChannel(getString(R.string.notification_channel_id), "Alerts", NotificationManager.IMPORTANCE_HIGH);
				notificationManager.createNotificationChannel(channel);
			}
			// The id is fixed at 0, so each new message replaces the notification still showing
			// from the previous one.
			notificationManager.notify(0, builder.build());
		}
	}

	/**
	 * Opens the URL through Firebase Performance instrumentation, decodes the body as a bitmap and
	 * disconnects in every case. Any exception, including a malformed URL, is recorded and gives
	 * null; decodeStream itself also returns null for data it cannot decode.
	 */
	public Bitmap downloadBitmap(String url) {
		HttpURLConnection connection = null;
		try{
			connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(new URL(url).openConnection());
			connection.setDoInput(true);
			connection.connect();
			try (InputStream input = connection.getInputStream()) {
				return BitmapFactory.decodeStream(input);
			}
		} catch (Exception e) {
			e.printStackTrace();
			FirebaseCrashlytics.getInstance().recordException(e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
