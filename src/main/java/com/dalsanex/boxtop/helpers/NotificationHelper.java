/*
 * Builds and posts the ongoing playback notification. Construction prepares pending intents that
 * send stop, start and next commands to CoreService, one that brings MainActivity forward, and a
 * single RemoteViews used as the expanded layout. Each create call refills that shared
 * RemoteViews, builds the notification and keeps it as the last one. The send variants also post
 * it under notificationId.
 */
package com.dalsanex.boxtop.helpers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.widget.RemoteViews;

import com.dalsanex.boxtop.MainActivity;
import com.dalsanex.boxtop.R;
import com.dalsanex.boxtop.core.CoreService;
import com.dalsanex.boxtop.model.BaseVideo;
import com.dalsanex.boxtop.utils.Constants;

public class NotificationHelper {

	private Context context;
	/**
	 * Stays 0 when the one-argument constructor is used, so notify and cancel then use id 0.
	 */
	private int notificationId;

	private NotificationManager mManager;
	private PendingIntent stopServiceIntent;
	private PendingIntent startServiceIntent;
	private PendingIntent nextServiceIntent;
	private PendingIntent contentIntent;
	/**
	 * One instance is reused by every notification. Each create call overwrites only the views it
	 * sets, so a button image set by one method stays until another method changes it.
	 */
	private RemoteViews remoteContentView;

	private Notification notification;

	public NotificationHelper(Context c) {
		this.context = c;
		initCommonThings();
	}

	public NotificationHelper(Context context, int notificationId) {
		this.context = context;
		this.notificationId = notificationId;
		initCommonThings();
	}

	private void initCommonThings() {
		mManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent stopIntent = new Intent(this.context, CoreService.class);
		stopIntent.putExtra(Constants.PARAM_NOTIFICATION_COMMAND, Constants.NotificationCommand.COMMAND_STOP);
		// Each service intent gets its own request code because extras do not make PendingIntents
		// distinct. Sharing one code under FLAG_UPDATE_CURRENT would turn them into a single
		// PendingIntent carrying whichever command was set last.
		stopServiceIntent = PendingIntent.getService(this.context, 10, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent startIntent = new Intent(this.context, CoreService.class);
		startIntent.putExtra(Constants.PARAM_NOTIFICATION_COMMAND, Constants.NotificationCommand.COMMAND_START);
		startServiceIntent = PendingIntent.getService(this.context, 11, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent newxtStationIntent = new Intent(this.context, CoreService.class);
		newxtStationIntent.putExtra(Constants.PARAM_NOTIFICATION_COMMAND, Constants.NotificationCommand.COMMAND_NEXT);
		nextServiceIntent = PendingIntent.getService(this.context, 12, newxtStationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		Intent notifyIntent = new Intent(context, MainActivity.class);
		// REORDER_TO_FRONT brings an existing MainActivity instance to the top instead of stacking
		// a new one.
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		contentIntent = PendingIntent.getActivity(this.context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteContentView = new RemoteViews(context.getPackageName(), R.layout.notification_view_expanded);
	}

	public void cancelNotification() {
		mManager.cancel(notificationId);
	}

	public Notification getLastNotification() {
		return notification;
	}

	@SuppressLint("NewApi")
	public void createAndSendTrackNotification(BaseVideo info, String stationName, Bitmap image) {
		remoteContentView.setImageViewBitmap(R.id.thumbnail, image);
		remoteContentView.setTextViewText(R.id.trackname, info.getTitle());
		remoteContentView.setTextViewText(R.id.artist, info.getArtist());
		// The station name is wrapped in bold tags and parsed by Html.fromHtml, so any markup
		// inside stationName is rendered too.
		remoteContentView.setTextViewText(R.id.station, Html.fromHtml("on <b>"+stationName+"</b>"));
		remoteContentView.setOnClickPendingIntent(R.id.btn_next, nextServiceIntent);
		// The stop button keeps whatever icon it last had; only its click target is reset here.
		remoteContentView.setOnClickPendingIntent(R.id.btn_stop, stopServiceIntent);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_ab_simple_icon).setLargeIcon(image).setWhen(System.currentTimeMillis())
				.setOngoing(true).setContentTitle(info.getTitle()).setContentText(info.getArtist());

		notification = builder.build();
		// The expanded custom layout is attached only from Jelly Bean on, where bigContentView
		// exists. Older systems show just the builder's title and text.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			notification.bigContentView = remoteContentView;
		mManager.notify(notificationId, notification);
	}

	@SuppressLint("NewApi")
	public Notification createStationNotification(BaseVideo station, Bitmap image, boolean paused) {

		remoteContentView.setImageViewBitmap(R.id.thumbnail, image);
		remoteContentView.setTextViewText(R.id.trackname, station.getTitle());
		remoteContentView.setTextViewText(R.id.artist, station.getArtist());
		remoteContentView.setTextViewText(R.id.station, "");

		// When paused, the button shows play and sends COMMAND_START; otherwise it shows pause and
		// sends COMMAND_STOP.
		if (paused) {
			remoteContentView.setImageViewResource(R.id.btn_stop, R.drawable.ic_notification_play);
			remoteContentView.setOnClickPendingIntent(R.id.btn_stop, startServiceIntent);
		} else {
			remoteContentView.setImageViewResource(R.id.btn_stop, R.drawable.ic_notification_pause);
			remoteContentView.setOnClickPendingIntent(R.id.btn_stop, stopServiceIntent);
		}
		remoteContentView.setOnClickPendingIntent(R.id.btn_next, nextServiceIntent);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setContentIntent(contentIntent).setSmallIcon(R.drawable.ic_ab_simple_icon).setLargeIcon(image).setWhen(System.currentTimeMillis())
				.setOngoing(true).setTicker(station.getTitle()).setContentTitle(station.getTitle()).setContentText(station.getArtist());

		notification = builder.build();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
			notification.bigContentView = remoteContentView;
		// Returned without being posted; createAndSendStationNotification is the variant that also
		// posts it.
		return notification;
	}

	public void createAndSendStationNotification(BaseVideo station, Bitmap image, boolean paused) {
		mManager.notify(notificationId, createStationNotification(station, image, paused));
	}
}
