/*
 * Static helpers for an Android app: geometry, HTML and text cleanup, screen-unit conversion,
 * toasts and notifications, system intents, bitmap masking, reflection-based view binding,
 * hashing, and money, date and phone formatting. Most methods are independent and take their
 * context, activity or fragment as a parameter. Three static caches persist for the life of the
 * process: display metrics filled by initDisplayMetrics, default typefaces loaded on the first
 * setDefaultFont call, and the cached result of the dev-machine check. The context-free dp/px
 * converters read the first cache, so initDisplayMetrics must run before them. autoInit drives a
 * chain of reflection steps: it collects fields, maps each name to a resource id, assigns the
 * found view, and wires a click handler through addClickListener.
 */
package ru.meltario;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Adapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import ru.meltario.adapters.SkipView;
import ru.meltario.baseapp.R;

public class Utils implements Serializable {

	/**
	 * Each constant is computed in int arithmetic before it widens to long, which is exact only
	 * while the product fits in an int. MS_WEEK is 604,800,000 and fits, but a 30-day product of
	 * 2,592,000,000 would pass 2,147,483,647 and wrap unless one factor is written as a long.
	 */
	public final static long MS_SECOND = 1000;
	public final static long MS_MINUTE = 1000 * 60;
	public final static long MS_HOUR = 1000 * 60 * 60;
	public final static long MS_DAY = 1000 * 60 * 60 * 24;
	public final static long MS_WEEK = 1000 * 60 * 60 * 24 * 7;
	/**
	 * Stays null until initDisplayMetrics runs, and the context-free convertPX2DP and convertDP2PX
	 * overloads dereference it.
	 */
	private static DisplayMetrics DISPLAY_METRICS;

	/**
	 * Indexed by the Typeface style constants NORMAL, BOLD, ITALIC and BOLD_ITALIC (0 to 3), so it
	 * has four slots. A slot stays null when no font path is configured for that style.
	 */
	private static Typeface[] defaultFonts;
	/**
	 * Boxed so that null can mean "not checked yet", which lets isDevMachine run the package
	 * lookup once and reuse the answer.
	 */
	private static Boolean DEV_MACHINE;

	/**
	 * Pairs a collected field with the class whose getDeclaredFields produced it, so
	 * addClickListener looks for handler methods in that same class.
	 */
	private static final class FieldWrapper {

		private Field field;
		private Class<?> clazz;

		public FieldWrapper(Field field, Class<?> clazz) {
			this.field = field;
			this.clazz = clazz;
		}

		public Field getField() {
			return field;
		}

		public Class<?> getClazz() {
			return clazz;
		}
	}

	/**
	 * Uses the spherical law of cosines on a sphere of radius 6371 km. The cosine of the central
	 * angle comes from both latitudes and the longitude difference, and acos turns it into radians
	 * that are scaled by the radius.
	 */
	public static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double earthRadius = 6371;  // Earth's radius in kilometers
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2)) +
				Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
						Math.cos(dLng);
		// Rounding can push the product a hair past 1 for identical or very close points, and acos
		// would return NaN there, so the value is clamped to [-1, 1] first.
		double c = Math.acos(Math.max(-1, Math.min(1, a)));

		return earthRadius * c;
	}

	/**
	 * Only the first result is inspected, which suits requests for a single permission. An empty
	 * array, which occurs when the request is interrupted, yields false.
	 */
	public static boolean isPermissionGranted(int[] grantResults) {
		if (grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			return true;
		}
		return false;
	}

	/**
	 * Applies HTML parsing count times, feeding the plain text of each pass into the next, so
	 * doubly escaped markup unwraps one level per pass. For example, "&amp;lt;b&amp;gt;" becomes
	 * "&lt;b&gt;" and then "<b>". Recursion ends only when count reaches 1, so count must be at
	 * least 1.
	 */
	public static CharSequence parseHtml(String text, int count) {
		if (count == 1) {
			return parseHtml(text);
		} else {
			return parseHtml(parseHtml(text).toString(), count - 1);
		}
	}

	public static CharSequence parseHtml(String text) {
		if (text == null) {
			return null;
		}
		// Html.fromHtml may add whitespace such as line breaks after block elements, and
		// fixHtmlPadding strips it from both ends.
		return fixHtmlPadding(Html.fromHtml(text));
	}

	/**
	 * Deletes depth-first: every child goes before its directory, because a directory can only be
	 * deleted once it is empty.
	 */
	public static void removeFolder(File file) {
		if (file.isDirectory()) {
			for (File child : file.listFiles()) {
				removeFolder(child);
			}
			file.delete();
			Log.log("Folder deleted: " + file.getAbsolutePath());
		} else {
			file.delete();
			Log.log("File deleted: " + file.getAbsolutePath());
		}
	}

	public static void fixBackgroundRepeat(View view) {
		Drawable bg = view.getBackground();
		if (bg != null) {
			if (bg instanceof BitmapDrawable) {
				BitmapDrawable bmp = (BitmapDrawable) bg;
				bmp.mutate(); // make sure that we aren't sharing state anymore
				bmp.setTileModeXY(Shader.TileMode.REPEAT,
						Shader.TileMode.REPEAT);
			}
		}
	}

	/**
	 * Returns the first type from getGenericType when it is parameterized. When the class declares
	 * any interface, only the first interface is considered and the superclass is ignored, so a
	 * raw first interface gives null.
	 */
	public static ParameterizedType getParameterizedType(Class<?> clazz) {
		Type[] types = getGenericType(clazz);
		if (types.length > 0 && types[0] instanceof ParameterizedType) {
			return (ParameterizedType) types[0];
		}
		return null;

	}

	/**
	 * Like getParameterizedType but returns the type arguments. For a class declared as extending
	 * Base<String, Integer> with no interfaces, it yields [String, Integer].
	 */
	public static Type[] getParameterizedTypes(Class<?> clazz) {
		Type[] types = getGenericType(clazz);
		if (types.length > 0 && types[0] instanceof ParameterizedType) {
			ParameterizedType type = (ParameterizedType) types[0];
			return type.getActualTypeArguments();
		}
		return null;
	}

	/**
	 * Walks up until it reaches the class that directly extends superClass, then reads that
	 * class's generic arguments. superClass must be a real ancestor of clazz, or the walk runs
	 * past Object into a null superclass.
	 */
	public static Type[] getParameterizedTypes(Class<?> clazz, Class<?> superClass) {
		while (!clazz.getSuperclass().equals(superClass)) {
			clazz = clazz.getSuperclass();
		}
		return getParameterizedTypes(clazz);
	}

	public static Type[] getGenericType(Class<?> clazz) {
		if (clazz == null) {
			return new Type[0];
		}

		// Any declared interfaces win, even if none is parameterized. Callers then check the first
		// entry themselves.
		Type[] types = clazz.getGenericInterfaces();
		if (types.length > 0) {
			return types;
		}
		// The superclass is returned only when it carries type arguments, so a plain superclass
		// gives an empty array.
		Type genericType = clazz.getGenericSuperclass();
		if (genericType != null
				&& genericType instanceof ParameterizedType) {
			return new Type[]{genericType};
		}
		return new Type[0];
	}

	/**
	 * Must run, usually once at startup, before the context-free convertPX2DP or convertDP2PX is
	 * used, since those read the static field this sets.
	 */
	public static DisplayMetrics initDisplayMetrics(Context context) {
		DISPLAY_METRICS = getDisplayMetrics(context);
		return DISPLAY_METRICS;
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static int convertPX2DP(int px) {
		return convertPX2DP(DISPLAY_METRICS, px);
	}

	public static int convertDP2PX(int dp) {
		return convertDP2PX(DISPLAY_METRICS, dp);
	}

	public static int convertPX2DP(Context context, int px) {
		return convertPX2DP(context.getResources().getDisplayMetrics(), px);
	}

	public static int convertDP2PX(Context context, int dp) {
		return convertDP2PX(context.getResources().getDisplayMetrics(), dp);
	}

	/**
	 * The int cast truncates toward zero. At density 2.625, 100 px gives 38.09..., which becomes
	 * 38 dp.
	 */
	public static int convertPX2DP(DisplayMetrics displayMetrics, int px) {
		return (int) (px / displayMetrics.density);
	}

	/**
	 * Also truncates. At density 2.625, 10 dp is 26.25, which becomes 26 px, so a round trip need
	 * not return the starting value.
	 */
	public static int convertDP2PX(DisplayMetrics displayMetrics, int dp) {
		return (int) (dp * displayMetrics.density);
	}

	/**
	 * Shows a toast built from a custom layout instead of the standard toast view. The inflated
	 * layout must contain a TextView with the text id, or setText fails.
	 */
	public static void showText(final Context context, String text, int duration) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.custom_toast, null);
		TextView textView = layout.findViewById(R.id.text);
		textView.setText(text);
		Toast toast = new Toast(context);
		toast.setDuration(duration);
		toast.setView(layout);
		toast.show();

	}

	public static void showText(Context context, String text) {
		showText(context, text, Toast.LENGTH_SHORT);
	}

	public static void showText(Context context, int resourceId) {
		showText(context, context.getString(resourceId), Toast.LENGTH_SHORT);
	}

	public static void showTextLong(Context context, String text) {
		showText(context, text, Toast.LENGTH_LONG);
	}

	public static void showTextLong(Context context, int resourceId) {
		showText(context, context.getString(resourceId), Toast.LENGTH_LONG);
	}

	/**
	 * Rebuilds the group from scratch with one freshly created adapter view per item. With no
	 * convertView, nothing is recycled.
	 */
	public static void fillViewGroup(ViewGroup viewGroup, Adapter adapter) {
		viewGroup.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			viewGroup.addView(adapter.getView(i, null, viewGroup));
		}
	}

	/**
	 * Rebinds the existing children in place by passing each one as the adapter's convertView. The
	 * returned view is discarded, so this only works if the adapter updates the given view instead
	 * of returning a new one. The group should already hold exactly getCount() children, as
	 * fillViewGroup leaves it.
	 */
	public static void refreshViewGroup(ViewGroup viewGroup, Adapter adapter) {
		for (int i = 0; i < viewGroup.getChildCount(); i++) {
			adapter.getView(i, viewGroup.getChildAt(i), null);
		}
	}

	/**
	 * Writes two lowercase hex digits per byte, high nibble first. The do-while runs exactly twice
	 * per byte, once for each nibble.
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte b : data) {
			// Masking with 0x0F after the unsigned shift removes the sign-extension bits. For byte
			// 0xAB (-85), this gives 0x0A, so 'a' is written first, then 'b' from the low nibble.
			int halfbyte = (b >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				buf.append((0 <= halfbyte) && (halfbyte <= 9) ? (char) ('0' + halfbyte)
						: (char) ('a' + (halfbyte - 10)));
				halfbyte = b & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	/**
	 * Hashes the UTF-8 bytes of the text, so the 40-character lowercase hex result is the same on
	 * every device regardless of the platform charset.
	 */
	public static String SHA1(String text) throws NoSuchAlgorithmException,
			UnsupportedEncodingException {
		MessageDigest md;
		md = MessageDigest.getInstance("SHA-1");
		byte[] sha1hash;
		md.update(text.getBytes("UTF-8"));
		sha1hash = md.digest();
		return convertToHex(sha1hash);
	}

	/**
	 * The extra options are appended after "logcat -d" separated by one space, so they are passed
	 * as ordinary logcat arguments such as a filter spec.
	 */
	public static String getAppLogs(String additionalLogOptions) throws Exception {
		return getLogs("logcat -d " + additionalLogOptions);
	}

	public static String getAllLogs() throws Exception {
		return getLogs("logcat -d ");
	}

	/**
	 * The -d flag makes logcat dump its buffer and exit, which gives the read loop an end of
	 * stream. A command that never exits would block this call forever.
	 */
	public static String getLogs(String command) throws Exception {
		Process process = Runtime.getRuntime().exec(command);
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(process.getInputStream()));

		StringBuilder log = new StringBuilder();
		String line;
		while ((line = bufferedReader.readLine()) != null) {
			log.append(line + "\n");
		}
		bufferedReader.close();
		process.destroy();
		return log.toString();
	}

	/**
	 * Strips every non-digit from the phone, then walks the pattern, replacing each '#' with the
	 * next digit and copying other characters as they are. Digits beyond the number of '#' slots
	 * are dropped.
	 */
	public static String formatPhone(String phone, String pattern) {
		String res = "";
		phone = phone.replaceAll("\\D*", "");
		if (phone.length() == 0) {
			return "";
		}
		int position = 0;
		for (int i = 0; i < pattern.length(); i++) {
			// For example, "8 (912) 345-67-89" with pattern "+# (###) ###-##-##" yields "+8 (912)
			// 345-67-89".
			if (pattern.charAt(i) == '#') {
				res += phone.charAt(position++);
				// Stops right after the last digit is placed, so literals that would follow are
				// not appended. With only "912" and the same pattern, the result is "+9 (12".
				if (position == phone.length()) {
					break;
				}
			} else {
				res += pattern.charAt(i);
			}

		}
		return res;
	}

	/**
	 * Reports true as soon as any network known to the ConnectivityManager is in CONNECTED state.
	 * A missing service or network list gives false.
	 */
	public static boolean isConnectedToInternet(Context context) {
		boolean result = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] netInfo;
		if (cm != null) {
			netInfo = cm.getAllNetworkInfo();
			if (netInfo != null) {
				for (int i = 0; i < netInfo.length; i++) {
					if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						result = true;
						break;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Posting again with the same notificationId replaces the earlier notification, and
	 * hideNotification cancels it by that id.
	 */
	public static void showNotification(final Context context, int notificationId,
	                                    String textHeader, String textWarning, int iconResourceId,
	                                    Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Android O and later require a channel. Creating one whose id already exists does not
		// duplicate it, so calling this on every notification is harmless. The channel id doubles
		// as its user-visible name.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			String channelId = context.getString(R.string.notification_channel);
			notificationManager.createNotificationChannel(new NotificationChannel(channelId, channelId,
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, channelId);
		} else {
			builder = new Notification.Builder(context);
		}
		// Using notificationId as the PendingIntent request code keeps intents for different
		// notifications apart. FLAG_UPDATE_CURRENT swaps in the new intent's extras when the same
		// id is reused.
		builder.setSmallIcon(iconResourceId).setContentTitle(textHeader).setContentText(textWarning)
				.setContentIntent(PendingIntent.getActivity(context, notificationId, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		notificationManager.notify(notificationId, builder.build());
	}

	public static void hideNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	public static void sendFeedbackIntent(final Activity activity, String feedbackEmail, String subject, String messageTitle) {
		sendFeedbackIntent(activity, new String[]{feedbackEmail}, subject, "", messageTitle);
	}

	/**
	 * The "message/rfc822" type narrows the chooser to apps that handle e-mail. If no app can
	 * handle it, a toast reports that instead of the exception escaping.
	 */
	public static void sendFeedbackIntent(final Activity activity, String[] feedbackEmails, String subject, String message, String messageTitle) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_EMAIL, feedbackEmails);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, message);
		try {
			activity.startActivity(Intent.createChooser(intent, messageTitle));
		} catch (ActivityNotFoundException ex) {
			showText(activity, R.string.email_clients_not_found);
		}
	}

	public static void sendPickFileIntent(final Fragment fragment, String type, int requestFileCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType(type);
		fragment.startActivityForResult(intent, requestFileCode);
	}

	/**
	 * Unlike sendFeedbackIntent, this and the other plain send/open helpers catch nothing, so a
	 * device with no matching app raises ActivityNotFoundException to the caller.
	 */
	public static void sendShareIntent(final Activity activity, String title) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, title);
		sendIntent.setType("text/plain");
		activity.startActivity(sendIntent);
	}

	public static void sendShareLinkIntent(final Activity activity, String url) {
		sendShareLinkIntent(activity, null, url);
	}

	public static void sendShareLinkIntent(final Activity activity, String subject, String url) {
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		if (subject!=null){
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		sendIntent.putExtra(Intent.EXTRA_TEXT, url);
		activity.startActivity(sendIntent);
	}

	/**
	 * Loads the four styled typefaces once per process using the context of the first caller.
	 * Later calls return immediately, even for slots that stayed null.
	 */
	private static void loadDefaultFonts(Context context) {
		if (defaultFonts != null) {
			return;
		}

		defaultFonts = new Typeface[4];

		loadFont(context, Typeface.NORMAL);
		loadFont(context, Typeface.BOLD);
		loadFont(context, Typeface.ITALIC);
		loadFont(context, Typeface.BOLD_ITALIC);
	}

	/**
	 * The style doubles as the array index. A blank or whitespace-only path string leaves that
	 * slot null, so the style keeps its system font.
	 */
	private static void loadFont(Context context, int style) {
		String path = getFontPathForStyle(context, style);
		if (path != null && path.trim().length() != 0) {
			defaultFonts[style] = Typeface
					.createFromAsset(context.getAssets(), path);
		}
	}

	private static String getFontPathForStyle(Context context, int style) {
		if (style == Typeface.NORMAL) {
			return context.getString(R.string.default_font_normal);
		} else if (style == Typeface.BOLD) {
			return context.getString(R.string.default_font_bold);
		} else if (style == Typeface.ITALIC) {
			return context.getString(R.string.default_font_italic);
		} else if (style == Typeface.BOLD_ITALIC) {
			return context.getString(R.string.default_font_bold_italic);
		}
		return null;
	}

	/**
	 * Recurses through the whole view tree. Each TextView, including subclasses such as Button and
	 * EditText, gets the cached typeface matching its current style, and a missing typeface is
	 * treated as NORMAL.
	 */
	public static void setDefaultFont(View view) {
		loadDefaultFonts(view.getContext());
		if (view instanceof TextView) {
			TextView textView = (TextView) view;
			int style = Typeface.NORMAL;
			if (textView.getTypeface() != null) {
				style = textView.getTypeface().getStyle();
			}
			if (defaultFonts[style] != null) {
				textView.setTypeface(defaultFonts[style]);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				setDefaultFont(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	public static void sendRateUsIntent(Activity activity) {
		String packageName = activity.getPackageName();
		sendAppInMarketIntent(activity, packageName);
	}

	/**
	 * Tries the store app's URI scheme first and falls back to the store web page in a browser.
	 * The fallback is not caught, so it can still throw if nothing handles it.
	 */
	public static void sendAppInMarketIntent(Activity activity, String packageName) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + packageName)));
		} catch (android.content.ActivityNotFoundException anfe) {
			activity.startActivity(new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("http://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}

	public static boolean startApp(final Activity activity, String packageName) {
		return startApp(activity, packageName, null);
	}

	/**
	 * Returns false without starting anything when the package has no launchable activity, for
	 * example when it is not installed. Each map entry becomes a String extra on the launch
	 * intent.
	 */
	public static boolean startApp(final Activity activity, String packageName, Map<String, String> params) {
		Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (launchIntent == null) {
			return false;
		}
		if (params != null) {
			Set<String> keySet = params.keySet();
			for (String key : keySet) {
				String value = params.get(key);
				launchIntent.putExtra(key, value);
			}
		}
		activity.startActivity(launchIntent);
		return true;
	}

	public static void openOrDownloadApp(final Activity activity, String packageName) {
		openOrDownloadApp(activity, packageName, null);
	}

	/**
	 * Opens the app if startApp succeeds, and otherwise sends the user to its store listing.
	 */
	public static void openOrDownloadApp(final Activity activity, String packageName, Map<String, String> params) {
		if (!startApp(activity, packageName, params)) {
			sendAppInMarketIntent(activity, packageName);
		}
	}

	public static boolean isEmptyString(String value) {
		return value == null || value.trim().length() == 0;
	}

	public static boolean isNotEmptyString(String value) {
		return !isEmptyString(value);
	}

	/**
	 * The camera app writes the full-size image to imageUri, and the result arrives in the
	 * fragment's onActivityResult under the given request code.
	 */
	public static void sendCapturePhotoIntent(Fragment fragment, int requestPhotoCaptureCode, Uri imageUri) {
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		takePictureIntent.putExtra("return-data", true);
		fragment.startActivityForResult(takePictureIntent,
				requestPhotoCaptureCode);
	}

	public static void sendPickPhotoIntent(final Fragment fragment, int requestPhotoCode) {
		Intent choosePictureIntent = new Intent(Intent.ACTION_PICK);
		choosePictureIntent.setType("image/*");
		fragment.startActivityForResult(choosePictureIntent, requestPhotoCode);
	}

	/**
	 * Draws an opaque rounded rectangle as a mask, then paints the source over it with SRC_IN.
	 * Only source pixels where the mask has alpha survive, so the corners become transparent. Only
	 * the mask color's alpha matters. The output is a new ARGB_8888 bitmap of the same size.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int pixels) {

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
				bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xFF424242;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		// SRC_IN must be set after the mask is drawn and before the source bitmap is drawn. Set
		// earlier, the mask itself would be clipped against an empty canvas and nothing would
		// appear.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	/**
	 * Same masking technique as getRoundedCornerBitmap, but with an oval inscribed in the bounds.
	 * The result is a circle only when the bitmap is square.
	 */
	public static Bitmap getRoundedBitmap(Bitmap bitmap) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = Color.RED;
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);

		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		canvas.drawOval(rectF, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		return output;
	}

	public static void showSoftKeyboard(View view) {
		if (view == null) {
			return;
		}
		((InputMethodManager) view.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
	}

	/**
	 * Hiding goes through the view's window token, so the view must be attached to a window for
	 * this to take effect.
	 */
	public static void hideSoftKeyboard(View view) {
		if (view == null) {
			return;
		}
		InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static Class<?> getResourceClass(Context context, String fldrName) {
		return getResourceClass(getAutoInitPackageName(context), fldrName);
	}

	/**
	 * Loads the nested resource class by its binary name. For example, package "a.b" and folder
	 * "id" resolve "a.b.R$id". A missing class becomes an unchecked RuntimeException.
	 */
	public static Class<?> getResourceClass(String pkgName, String fldrName) {
		try {
			return Class.forName(pkgName + ".R$" + fldrName);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A configured package-name string takes precedence, and the app's own package name is used
	 * when that string is blank. This lets resource lookup target a package other than the running
	 * one.
	 */
	public static String getAutoInitPackageName(Context context) {
		String pkg = context.getString(R.string.package_name);
		if (pkg == null || pkg.trim().length() == 0) {
			pkg = context.getPackageName();
		}
		return pkg;
	}

	/**
	 * Binds view fields of object to views found under view by name. A field sendButton is looked
	 * up as id send_button, assigned, given a click handler when a matching method exists, and
	 * added to the returned list. Fields with no matching id, or whose view is absent, are logged
	 * and skipped.
	 */
	public static List<View> autoInit(Context context, Object object, View view) {
		List<View> result = new ArrayList<View>();
		Class<?> idsClass = getResourceClass(getAutoInitPackageName(context), "id");
		Class<?> objectClass = object.getClass();
		List<FieldWrapper> fields = new ArrayList<FieldWrapper>();
		// Collects declared fields from the runtime class upward, stopping before Object,
		// BaseFragment or BaseView, so fields of those base classes are never bound. Subclass
		// fields come first in the list.
		while (!(objectClass.equals(Object.class) || objectClass.equals(BaseFragment.class) || objectClass.equals(BaseView.class))) {
			for (Field field : objectClass.getDeclaredFields()) {
				if (field.isAnnotationPresent(SkipView.class)) {
					continue;
				}
				fields.add(new FieldWrapper(field, objectClass));
			}
			objectClass = objectClass.getSuperclass();
		}
		for (FieldWrapper field : fields) {
			// Only fields whose declared type is View or a subclass are bound. Other fields are
			// ignored.
			if (!View.class.isAssignableFrom(field.getField().getType())) {
				continue;
			}
			Field idField = null;
			// The camelCase field name becomes snake_case to match resource id naming, as computed
			// by formatName.
			String name = formatName(field.getField().getName());
			try {
				idField = idsClass.getField(name);
			} catch (NoSuchFieldException e) {
				Log.e("NOT FOUND FILED: '" + name + "' IN " + object.getClass());
				continue;
			}
			int viewId = 0;
			try {
				viewId = idField.getInt(null);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			// The id may exist in the id class yet belong to another layout, so a null result is
			// logged and the field left unset.
			View viewOfId = view.findViewById(viewId);
			if (viewOfId == null) {
				Log.e("VIEW '" + name + "' NOT FOUND");
				continue;
			}
			// Needed because bound fields are usually private. The assignment and listener wiring
			// share one try, so a failure there is logged and the view is left out of the result
			// list.
			field.getField().setAccessible(true);
			try {
				field.getField().set(object, viewOfId);
				addClickListener(field, object, viewOfId, view);
				result.add(viewOfId);
			} catch (Exception e) {
				Log.e("FAILED FILL FIELD " + field.getField());
			}
		}
		return result;
	}

	public static String capitalizeString(String s) {
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Looks in the class that declared the field for a no-argument method named, in order,
	 * fieldName, "click" + FieldName, or fieldName + "Click". For sendButton, that is
	 * sendButton(), clickSendButton() or sendButtonClick(). If none exists, no listener is set.
	 */
	private static void addClickListener(FieldWrapper field, final Object object, final View viewOfId, View view) {
		Method method = null;
		final String name = field.getField().getName();
		// getDeclaredMethod sees only methods declared directly in that class, so a handler
		// inherited from a superclass is not found.
		method = getDeclaredMethod(field.getClazz(), name);
		if (method == null) {
			method = getDeclaredMethod(field.getClazz(), "click" + capitalizeString(name));
		}
		if (method == null) {
			method = getDeclaredMethod(field.getClazz(), name + "Click");
		}
		if (method == null) {
			return;
		}
		final Method finalMethod = method;
		viewOfId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					finalMethod.setAccessible(true);
					finalMethod.invoke(object);
				} catch (Throwable th) {
					th.printStackTrace();
					// Any failure inside the handler is caught so the click never crashes the app.
					// It is reported through the activity when one is available, otherwise through
					// CrashReporter, and the user sees a generic error toast.
					if (viewOfId.getContext() instanceof BaseActivity) {
						((BaseActivity) viewOfId.getContext()).logException(th);
					} else {
						CrashReporter.report(viewOfId.getContext(), th);
					}
					showText(viewOfId.getContext(), R.string.error);
				}
			}
		});
	}

	/**
	 * Returns null instead of throwing when the method is absent, which lets addClickListener try
	 * the name variants in sequence.
	 */
	private static Method getDeclaredMethod(Class<?> clazz, String name) {
		try {
			return clazz.getDeclaredMethod(name);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Lowercases the first character before formatName so a class name does not gain a leading
	 * underscore. "MainFragment" becomes "main_fragment" rather than "_main_fragment".
	 */
	public static String formatFragmentName(String className) {
		return formatName(className.substring(0, 1).toLowerCase()
				+ className.substring(1));
	}

	/**
	 * Puts an underscore before each ASCII capital, then lowercases everything. "sendButton"
	 * becomes "send_button", and consecutive capitals split letter by letter, so "myURL" becomes
	 * "my_u_r_l".
	 */
	public static String formatName(String name) {
		String newName = "";
		for (int i = 0; i < name.length(); i++) {
			char n = name.charAt(i);
			if (n >= 'A' && n <= 'Z') {
				newName += "_";
			}
			newName += n;
		}
		return newName.toLowerCase();
	}

	public static void sendOpenLinkIntent(final Activity activity, String link) {
		if (link == null) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(link));
		activity.startActivity(intent);
	}

	/**
	 * Plays a sound stored in the app's assets, skipping the compressed-asset path by handing
	 * MediaPlayer the asset's file region. Any failure is printed and swallowed, so a missing
	 * asset plays nothing.
	 */
	static public void playBeepFromAssets(AssetManager assets, String beepFileName) {
		try {
			AssetFileDescriptor descriptor = assets.openFd(beepFileName);
			MediaPlayer player = new MediaPlayer();
			player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			// The descriptor can be closed once setDataSource has returned, because the player
			// keeps its own reference to the file.
			descriptor.close();
			// Releases the native player when playback ends. Nothing else holds a reference to it,
			// so this is its only cleanup.
			player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Plays the user's default notification sound. Errors, including a missing ringtone, are
	 * printed and swallowed.
	 */
	static public void playDefaultBeep(Context context) {
		try {
			Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, notification);
			r.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the text with a plain copy carrying one underline span over its full length, so any
	 * spans the text already had are dropped.
	 */
	public static void underlineTextView(TextView mTextView) {
		SpannableString content = new SpannableString(mTextView.getText().toString());
		content.setSpan(new UnderlineSpan(), 0, mTextView.getText().toString().length(), 0);
		mTextView.setText(content);
	}

	/**
	 * Returns true for any HTTP response at all, including 404 or 500. It returns false only for a
	 * response that is not valid HTTP (code -1) or any exception. A malformed URL throws instead.
	 * Network access must happen off the main thread, or the resulting exception is caught and
	 * reported as false.
	 */
	public static boolean pingUrl(String mainUrl) {
		URL url = null;
		try {
			URL tempUrl = new URL(mainUrl);
			url = new URL(tempUrl.getProtocol() + "://" + tempUrl.getHost());
		} catch (MalformedURLException e) {
			throw new RuntimeException(e);
		}
		try {
			HttpURLConnection urlc = (HttpURLConnection) url.openConnection();

			int code = urlc.getResponseCode();
			urlc.disconnect();
			if (code == -1) {
				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public static String streamToString(InputStream stream) throws Exception {
		return streamToString(stream, null);
	}

	/**
	 * Always closes the input stream, even if reading fails. A null encoding decodes with the
	 * platform default charset.
	 */
	public static String streamToString(InputStream stream, String encoding) throws Exception {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		try {
			fillStream(stream, result, 100 * 1024);
		} finally {
			stream.close();
		}
		return encoding == null ? result.toString() : result.toString(encoding);
	}

	public static void fillStream(InputStream in, OutputStream out) throws Exception {
		fillStream(in, out, 16384);
	}

	/**
	 * Copies until end of stream in chunks of buffSize bytes. It closes neither stream, so that
	 * stays with the caller.
	 */
	public static void fillStream(InputStream in, OutputStream out, int buffSize) throws Exception {
		byte[] b = new byte[buffSize];
		int len = 0;
		while ((len = in.read(b, 0, b.length)) != -1) {
			out.write(b, 0, len);
		}
	}

	/**
	 * Hashes txt.getBytes() in the platform default charset and returns 32 lowercase hex digits.
	 */
	public static String md5(String txt) {
		return ByteArrayToString(md5(txt.getBytes()));
	}

	public static byte[] md5(byte[] bt) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			md.update(bt, 0, bt.length);
			return md.digest();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Each byte is masked to 0 to 255 and split into its two hex digits. Byte -1 becomes 255,
	 * giving "f" and "f", so the output is always twice the array length.
	 */
	public static String ByteArrayToString(byte[] ba) {
		char[] hex = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f'};
		String hs = "";
		for (int i = 0; i < ba.length; i++) {
			int high = (ba[i] & 0xFF) / 16;
			int low = (ba[i] & 0xFF) % 16;
			hs = hs + hex[high] + hex[low];
		}
		return hs;
	}

	/**
	 * ByteBuffer writes big-endian by default, so 1 becomes seven zero bytes followed by 0x01. The
	 * hash of this array is therefore stable across devices.
	 */
	public static byte[] long2bytearray(long id_device) {
		ByteBuffer bb = ByteBuffer.wrap(new byte[8]);
		bb.putLong(id_device);
		return bb.array();
	}

	public static byte[] int2bytearray(int id_device) {
		ByteBuffer bb = ByteBuffer.wrap(new byte[4]);
		bb.putInt(id_device);
		return bb.array();
	}

	/**
	 * Derives a nested directory path under imagePath from the MD5 of the device id (32 hex
	 * characters). The first hex pair is never used as a directory. Level i adds hex pairs 1
	 * through i as directories, and the first level whose directory has fewer than 256
	 * subdirectories, or does not exist yet, is chosen. The rest of the hash follows as the name,
	 * and the returned string is relative to imagePath and starts with "/".
	 */
	public static String getImageHashedPath(String imagePath, long id_device) {
		String nameImg = Utils.ByteArrayToString(Utils.md5(Utils.long2bytearray(id_device)));
		// For example, if imagePath has fewer than 256 subdirectories, level 0 returns "/" plus
		// hash characters 2 through 31. If it has 256 or more, level 1 checks "/" + chars 2-3 +
		// "/" and, if that has room, returns it plus chars 4 onward.
		for (int i = 0; i <= 16; i++) {
			StringBuffer bf = new StringBuffer();
			for (int j = 0; j <= i; j++) {
				if (j == 0) {
					bf.append("/");
				} else {
					bf.append(nameImg.substring(j * 2, (j + 1) * 2)).append("/");
				}
			}
			File f = new File(imagePath, bf.toString());
			String[] list = f.list(new FilenameFilter() {
				public boolean accept(File dir, String filename) {
					return new File(dir, filename).isDirectory();
				}
			});
			if (list == null || list.length < 256) {
				bf.append(nameImg.substring((i + 1) * 2, nameImg.length()));
				return bf.toString();
			}
		}
		return null;
	}

	/**
	 * Left-pads with zeros by recursion until the length reaches count. "7" with count 3 gives
	 * "007", and a string already at or above count is returned unchanged.
	 */
	public static String completeByZeroes(String str, int count) {
		if (str.length() >= count) {
			return str;
		}
		return completeByZeroes("0" + str, count);
	}

	/**
	 * The 0,0 coordinates are a placeholder meaning "no fixed point". The map app searches for the
	 * query text, which is URI-encoded so spaces and commas survive.
	 */
	public static void sendShowAddressIntent(Activity activity, String address) {
		Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(address));
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		activity.startActivity(mapIntent);
	}

	public static void sendDialIntent(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	/**
	 * ACTION_CALL places the call directly and needs the CALL_PHONE permission. sendDialIntent
	 * only opens the dialer with the number filled in.
	 */
	public static void sendCallIntent(Activity activity, String phone) {
		Intent intent = new Intent(Intent.ACTION_CALL);
		intent.setData(Uri.parse("tel:" + phone));
		activity.startActivity(intent);
	}

	public static String moneyToString(Float doubleValue) {
		if (doubleValue == null) {
			return "";
		}
		// Goes through the string form instead of widening the float directly. 0.1f widens to
		// 0.10000000149011612, but Float.toString gives "0.1", which parses to the intended 0.1.
		return moneyToString(Double.valueOf(doubleValue.toString()));
	}

	public static String moneyToString(Double doubleValue) {
		if (doubleValue == null || doubleValue.toString().length() == 0) {
			return "";
		}
		// Shifts two decimal places and truncates toward zero to whole cents, so 12.345 becomes
		// 1234 and then 12.34. Rounding is never applied.
		double less = BigDecimal.valueOf(doubleValue).movePointRight(2).intValue();
		less = less / 100;
		// Whole amounts drop the decimals: 12.0 gives "12". One decimal place is padded to two:
		// 12.5 gives "12.50". Otherwise the double prints as is: 12.34 gives "12.34".
		if (less % 1 == 0) {
			return Integer.toString((int) less);
		} else if (less * 10 % 1 == 0) {
			return Double.toString(less) + "0";
		}
		return Double.toString(less);
	}

	/**
	 * Accepts either a comma or a dot as the decimal separator and truncates to cents: " 12,349 "
	 * gives 12.34. Unparseable text throws NumberFormatException.
	 */
	public static Double stringToMoney(String money) {

		double less = BigDecimal.valueOf(Double.valueOf(money.trim().replaceAll(",", "."))).movePointRight(2).intValue();
		less = less / 100;
		return less;

	}

	/**
	 * Decided by whether a marker package is installed. The answer is cached for the process after
	 * the first call, so installing or removing it later has no effect until restart.
	 */
	public static boolean isDevMachine(Context context) {
		if (DEV_MACHINE == null) {
			DEV_MACHINE = isAppInstalled(context, "ru.meltario.marker.dev");
		}
		return DEV_MACHINE;
	}

	/**
	 * Unlike isDevMachine, this check is not cached and runs a package lookup on every call.
	 */
	public static boolean isTesterMachine(Context context) {
		return isAppInstalled(context, "ru.meltario.marker.tester");
	}

	/**
	 * True only when neither marker package is present.
	 */
	public static boolean isEndUserMachine(Context context) {
		return !isDevMachine(context) && !isTesterMachine(context);
	}

	/**
	 * The uri parameter is a package name. getPackageInfo throws NameNotFoundException when the
	 * package is unknown, which is what yields false.
	 */
	public static boolean isAppInstalled(Context context, String uri) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Trims leading and trailing whitespace, including newlines, but keeps the CharSequence so
	 * that styled output from Html.fromHtml is not flattened by a toString call. An all-whitespace
	 * input yields an empty sequence, because both indexes meet at its end.
	 */
	public static CharSequence fixHtmlPadding(CharSequence str) {
		int leadingSpaces = 0;
		int lastSpaces = str.length();

		while (leadingSpaces < str.length() && Character.isWhitespace(str.charAt(leadingSpaces))) {
			leadingSpaces++;
		}

		while (lastSpaces > leadingSpaces && Character.isWhitespace(str.charAt(lastSpaces - 1))) {
			lastSpaces--;
		}

		return str.subSequence(leadingSpaces, lastSpaces);
	}

	/**
	 * Same trimming applied only within [start, end). For "  ab " with 0 and 5, the result is
	 * "ab". The second loop stops at s, so an all-whitespace range gives an empty result.
	 */
	public static CharSequence trim(CharSequence str, int start, int end) {
		int s = start;
		int e = end;
		while (s < e && Character.isWhitespace(str.charAt(s))) {
			s++;
		}

		while (e > s && Character.isWhitespace(str.charAt(e - 1))) {
			e--;
		}

		return str.subSequence(s, e);
	}

	/**
	 * Left-pads number to numOfZeros digits by prepending that many zeros and cutting off as many
	 * leading characters as the number has. With 3 and 5, "0005" is cut by 1 to give "005".
	 * Numbers longer than the width are returned unpadded.
	 */
	public static String fixZero(int numOfZeros, int number) {
		String nums = "";
		for (int i = 0; i < numOfZeros; i++) {
			nums += "0";
		}
		String orig = String.valueOf(number);
		if (orig.length() > numOfZeros) {
			return orig;
		}
		return (nums + orig).substring(orig.length());
	}

	/**
	 * Pads only single-digit values to two digits, as used for day, month, hour, minute and second
	 * fields.
	 */
	public static String fixZero(int num) {
		if (num < 10) {
			return "0" + num;
		}
		return num + "";
	}

	/**
	 * Reads to end of stream in 1 KB chunks and leaves the stream open for the caller to close.
	 */
	public static byte[] getBytes(InputStream is) throws Exception {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int buffersize = 1024;
		byte[] buffer = new byte[buffersize];
		int len = 0;
		while ((len = is.read(buffer)) != -1) {
			byteBuffer.write(buffer, 0, len);
		}
		return byteBuffer.toByteArray();
	}

	/**
	 * Copies into an ArrayList because ArrayList implements Serializable while the List interface
	 * does not. The elements themselves are not copied.
	 */
	public static <T> ArrayList<T> makeSerializable(List<T> listOfContacts) {
		ArrayList<T> result = new ArrayList<T>();
		result.addAll(listOfContacts);
		return result;
	}

	public static String formatDate(int time) {
		return formatDate(time, "/");
	}

	public static String formatDate(int time, TimeZone timeZone) {
		return formatDate(time, "/", timeZone);
	}

	public static String formatDate(int time, String symb) {
		return formatDate(time, symb, TimeZone.getDefault());
	}

	/**
	 * time is in Unix seconds. The result is day, month and four-digit year in the given zone,
	 * joined by symb, e.g. "05/03/2024" with "/". Calendar months start at 0, hence the +1.
	 */
	public static String formatDate(int time, String symb, TimeZone timeZone) {
		Calendar cal = Calendar.getInstance(timeZone);
		// The cast to long must happen before the multiplication. 1,700,000,000 seconds times 1000
		// overflows int, so multiplying first would give a wrong date.
		cal.setTimeInMillis((long) time * 1000l);
		return fixZero(cal.get(Calendar.DAY_OF_MONTH)) + symb + fixZero(cal.get(Calendar.MONTH) + 1) + symb + cal.get(Calendar.YEAR);

	}

	public static String formatTime(int time) {
		return formatTime(time, TimeZone.getDefault());
	}

	/**
	 * Formats Unix seconds as 24-hour HH:mm:ss in the given zone, with each field zero-padded to
	 * two digits.
	 */
	public static String formatTime(int time, TimeZone timeZone) {
		Calendar cal = Calendar.getInstance(timeZone);
		cal.setTimeInMillis((long) time * 1000l);
		return fixZero(cal.get(Calendar.HOUR_OF_DAY)) + ":" + fixZero(cal.get(Calendar.MINUTE)) + ":" + fixZero(cal.get(Calendar.SECOND));

	}

	public static String formatTimeNoSeconds(int time) {
		return formatTimeNoSeconds(time, TimeZone.getDefault());
	}

	/**
	 * Same as formatTime, but ends at the minute: HH:mm.
	 */
	public static String formatTimeNoSeconds(int time, TimeZone timeZone) {
		Calendar cal = Calendar.getInstance(timeZone);
		cal.setTimeInMillis((long) time * 1000l);
		return fixZero(cal.get(Calendar.HOUR_OF_DAY)) + ":" + fixZero(cal.get(Calendar.MINUTE));

	}

	/**
	 * Plain mutable holder for one contact's id, name, phone and photo. It does no validation, and
	 * every field stays at its default until set.
	 */
	public static class Contact {

		private Bitmap bitmap;
		private long id;
		private String name;
		private String phone;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public Bitmap getBitmap() {
			return bitmap;
		}

		public void setBitmap(Bitmap bitmap) {
			this.bitmap = bitmap;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}
	}
}
