/*
 * Part of the stand-ins for the Sina Weibo and QQ Connect SDKs (see WeiboApi, QQApi), which no
 * public registry serves: hands a share to the platform's own app.
 */
package appshare;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public final class AppShare {
	private AppShare() {
	}

	/**
	 * Starts the app of package pkg with an ACTION_SEND of the content; false when no such app can
	 * take it.
	 */
	public static boolean send(Context context, String pkg, String text, String imagePath, String title, String url) {
		Intent intent = new Intent(Intent.ACTION_SEND).setPackage(pkg);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, url.length() > 0 ? text + " " + url : text);
		File image = new File(imagePath);
		if (image.isFile()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(image));
		} else {
			intent.setType("text/plain");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(context.getPackageManager()) == null) {
			return false;
		}
		context.startActivity(intent);
		return true;
	}
}
