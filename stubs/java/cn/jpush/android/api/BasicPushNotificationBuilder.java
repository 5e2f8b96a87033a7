/* Stand-in for the JPush SDK: the look of a push notification (icon, flags, sound/vibrate/lights defaults). */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
