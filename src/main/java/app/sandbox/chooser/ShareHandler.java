/*
 * Shows a chooser for an outgoing intent, launches the entry the user picks and moves files
 * between the app and the chosen package through a private cache. Control starts in
 * onBinderReceived, which binds ShareService and calls showChooser; the service shows the dialog
 * and reports the pick to a ShareCallback. If the chosen package is neither in allowedPackages nor
 * this app, the data, EXTRA_OUTPUT and EXTRA_STREAM URIs are copied into the cache, exposed
 * through this app's provider and granted to that package. onActivityResult copies each cache file
 * back over its source, rewrites matching returned URIs and sends the result on through the
 * service.
 */
package app.sandbox.chooser;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.talmeto.common.DisplayUtils;
import com.talmeto.encap.policy.SandboxPolicy;
import com.talmeto.reflect.Entry;
import com.tencent.qax.xlog.Log;

import safe.file.SafeFiles;
import app.hook.log.LogUtil;
import app.log.report.DialogUtil;
import com.talmeto.common.FileUtils2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class ShareHandler extends ChooserActivityProxyStub {
	
	private static final String TAG = Entry.decryptString("340a081c482e192b5d1f161e67421e33571c2b23");
	private final Context appContext;
	/**
	 * ResolveInfo entries shown in the dialog. showChooser may shrink this list in place to one
	 * entry, and the callback indexes it by dialog position, so it must stay aligned with the
	 * label, icon and usable lists.
	 */
	private final List resolveInfos;
	private final PackageManager packageManager;
	private final ContentResolver contentResolver;
	/**
	 * Package names that get the intent with its URIs unchanged; membership also picks the usable
	 * flag shown in the dialog.
	 */
	private final List allowedPackages;
	private final Intent intent;
	private final File cacheDir;
	/**
	 * true starts the intent and dismisses the dialog at once; false starts it for a result that
	 * onActivityResult relays.
	 */
	private boolean directLaunch;
	/**
	 * Set in onBinderReceived. Until then showChooser returns early, and onActivityResult does
	 * nothing.
	 */
	ShareService service = null;
	/**
	 * The three pairs record copies made for the chosen package, and onActivityResult copies back
	 * every one that is non-null. They are only ever assigned, never cleared, so a pair from an
	 * earlier pick stays in place unless a later one replaces it.
	 */
	private UriPair outputUriPair;
	/**
	 * Dialog display and the removal in unregister are posted to the main thread through this
	 * handler.
	 */
	final Handler mainHandler = new Handler(Looper.getMainLooper());
	private UriPair dataUriPair;
	private UriPair streamUriPair;

	public ShareHandler(boolean directLaunch, Context context,
						List resolveInfos, Intent intent,
						List allowedPackages) {
		this.directLaunch = directLaunch;
		// Only the application context is stored; the caller's context is used just to set up the
		// fields below.
		this.appContext = context.getApplicationContext();
		this.resolveInfos = resolveInfos;
		this.packageManager = context.getPackageManager();
		this.intent = intent;
		this.contentResolver = context.getContentResolver();
		this.allowedPackages = allowedPackages;
		cacheDir = getShareCacheDir(context);
		// The cache folder is created up front so that createNewFile in copyUriToCache has a
		// parent to write into.
		cacheDir.mkdirs();
	}
	
	/**
	 * Copies source into a new file in the share cache and returns the cache URI paired with the
	 * original. The file name is the current time in milliseconds plus the extension; when that
	 * name is taken, as by an earlier copy of the same share in the same millisecond, the next free
	 * millisecond is used, so each copy has its own file. Requires service to be set, because the
	 * chosen package is granted read and write access to the copy.
	 */
	private UriPair copyUriToCache(Uri source, String packageName) throws IOException {
		File targetFile;
		String extension = "";
		String lastPathSegment = source.getLastPathSegment();
		if (lastPathSegment != null) {
			// The extension is the text after the last separator in the final path segment. If
			// there is none, or nothing follows the separator, the fixed default below is used.
			if (lastPathSegment.contains(Entry.decryptString("59"))) {
				int index = lastPathSegment.lastIndexOf(Entry.decryptString("59"));
				extension = lastPathSegment.substring(index + 1, lastPathSegment.length());
			}
		}
		if(TextUtils.isEmpty(extension)) {
			extension = Entry.decryptString("59160609");
		}
		long stamp = System.currentTimeMillis();
		targetFile = SafeFiles.resolveChild(cacheDir, stamp + extension);
		
		while (!targetFile.createNewFile()) {
			targetFile = SafeFiles.resolveChild(cacheDir, ++stamp + extension);
		}
		// The cache file is exposed by its bare name through buildProviderUri, so the provider URI
		// and the file stay one-to-one.
		Uri targetUri = buildProviderUri(appContext, targetFile.getName());

		Log.i(TAG, Entry.decryptString("05051b1d5a340a4c6b1916541e") + source + Entry.decryptString("574d5959") + targetUri);
		UriPair uriPair = new UriPair(targetUri, targetFile, source);
		// The content is written before any grant, so the chosen package never sees a partial
		// copy.
		copyStream(uriPair.source, uriPair.target);
		
		// Write access is granted as well as read so the chosen package can change the copy;
		// onActivityResult then copies those changes back to the source.
		service.grantUriPermission(packageName, targetUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		service.grantUriPermission(packageName, targetUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return uriPair;
	}

	/**
	 * Pairs a cache URI (target) with the URI it was copied from (source). The constructor takes
	 * the cache File but keeps only the two URIs.
	 */
	private static final class UriPair {
		Uri target;
		Uri source;

		UriPair(Uri target, File file, Uri source) {
			this.target = target;
			this.source = source;
		}
	}

	/**
	 * The selection callback handed to the chooser screen. IChooserDialogSelectResultCallback.Stub
	 * casts itself to this type to reach the owner's handler and service.
	 */
	abstract class ShareCallback extends IChooserDialogSelectResultCallback.Stub {
		final ShareHandler owner = ShareHandler.this;

		abstract void onSelectResult(int which, int resultCode);
	}
	
	/**
	 * Builds one label, icon and usable flag for each resolveInfos entry. If a saved always-option
	 * matches one entry, the lists are narrowed to that entry, and then the dialog is posted. The
	 * callback receives a dialog position, so all four lists must keep the same order.
	 */
	private void showChooser() throws RemoteException {
		if (service == null) {
			Log.e(TAG, Entry.decryptString("10051f59782914114d10212f5d420e116c212a5c17256b5435198d262423232270272972752932326e"));
			return;
		}

		final List labels = new ArrayList();
		final List icons = new ArrayList();

		final List usableLabels = new ArrayList();

		for (int i = 0; i < resolveInfos.size(); ++i) {
			ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);

			CharSequence label = null;

			// The label falls back from the resolve info to the activity and then to the
			// application. Each failure is swallowed so that one broken package does not stop the
			// list.
			try {
				label = resolveInfo.loadLabel(packageManager);
			} catch (Exception e) {
			}

			if (label == null) {
				try {
					label = resolveInfo.activityInfo.loadLabel(packageManager);
				} catch (Exception e) {

				}
			}
			String labelText;
			try {
				if (label == null) {
					label = resolveInfo.activityInfo.applicationInfo.loadLabel(packageManager);
				}
				labelText = label != null ? label.toString() : "";

			} catch (Exception e) {
				Log.e(TAG, Entry.decryptString("1b0f0a151b25060e5b174f0e694057") + resolveInfo.activityInfo + Entry.decryptString("57080a225f67470d5f20200b14") + e.getCause());
				labelText = "";
			}

			Drawable icon = null;

			try {
				icon = resolveInfo.activityInfo.loadIcon(packageManager);
			} catch (Exception e) {
			}

			// bitmapIcon stays null if no icon loads or drawing fails, and the entry is listed
			// without a picture.
			Bitmap bitmapIcon = null;
			try {
				if (icon == null) {
					icon = resolveInfo.activityInfo.applicationInfo.loadIcon(packageManager);
				}
				// Icons are drawn as 25 dp squares. dpToPx turns that into pixels for the screen
				// density, and the same size is used for the bounds and the bitmap.
				final double size = 25.0;
				int widthPx = DisplayUtils.dpToPx(size);
				int heightPx = DisplayUtils.dpToPx(size);

				icon.setBounds(0, 0, widthPx, heightPx);
				Bitmap bitmap = Bitmap.createBitmap(widthPx, heightPx, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				icon.draw(canvas);
				bitmapIcon = bitmap;
			} catch (Exception e) {
			}
			Log.d(TAG, Entry.decryptString("1e10111c1d320818671d161c571515216a5b211b302518") + resolveInfo.activityInfo.name);

			// Three activity name prefixes replace the loaded label with a fixed one. If more than
			// one prefix matches, the last matching check wins.
			if (resolveInfo.activityInfo.name.startsWith(Entry.decryptString("140f065b5e2809136210550b6b3955205d251f19172560"))) {
				labelText = FileUtils2.decrypt(Entry.decryptString("16121b2c5f32090762460d176a3112246b16181f17"));
			}

			if (resolveInfo.activityInfo.name.startsWith(Entry.decryptString("140f065b5e2809136210550b6b395526641a162e2459"))) {
				labelText = FileUtils2.decrypt(Entry.decryptString("16121b2c5f32090762460c0f6a3a1a155c"));
			}

			if (resolveInfo.activityInfo.name.startsWith(Entry.decryptString("140f065b5e2809136210550b6b39551f6a18261728306237241d512837"))) {
				labelText = FileUtils2.decrypt(Entry.decryptString("16121b2c5f3209076246210b5f321a15"));
			}


			// One of two fixed strings is added for each entry, chosen by whether its package is
			// in allowedPackages.
			if (allowedPackages.contains(resolveInfo.activityInfo.packageName)) {
				usableLabels.add(Entry.decryptString("03141e16"));
			} else {
				usableLabels.add(Entry.decryptString("1101070856"));
			}
			labels.add(labelText);
			icons.add(bitmapIcon);
		}

		String intentKind = DialogUtil.getIntentKind(intent);
		LogUtil.appendDecodedAndLogDebug("11090716673a170714", new StringBuilder(), intentKind, TAG);
		// The saved options map an intent kind to a component, stored as a package name and a
		// class name.
		HashMap savedOptions = DialogUtil.readAlwaysOptions(appContext);
		
		int alwaysOptionIndex = -1;
		if(savedOptions.containsKey(intentKind)) {
			String[] components = (String[]) savedOptions.get(intentKind);
			Log.d(TAG, Entry.decryptString("140f0913623038076210101c14") + Arrays.toString(components));
			// The first entry whose package and class both match the saved pair is taken. If none
			// matches, the index stays -1 and every entry is shown.
			for (int i = 0; i < resolveInfos.size(); i++) {
				ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
				if(resolveInfo.activityInfo.packageName.equals(components[0]) 
					&& resolveInfo.activityInfo.name.equals(components[1])) {
					alwaysOptionIndex = i;
					break;
				}
			}
		}
		
		Log.d(TAG, Entry.decryptString("04012116577b") + alwaysOptionIndex);
		
		Log.i(TAG, Entry.decryptString("13051c057f2a181814") + resolveInfos);
		Log.i(TAG, Entry.decryptString("190106167f2a181814") + labels);
		Log.d(TAG, Entry.decryptString("1e03081b7f2a181814") + icons);
		Log.d(TAG, Entry.decryptString("00140a094b2e0b30671a1b6a") + usableLabels);
		
		//If there is an AlwaysOption, only display AlwaysOption
		if(alwaysOptionIndex != -1) {
			Log.d(TAG, Entry.decryptString("1e100f1653710e1d14") + alwaysOptionIndex);
			// The chosen entry's values are read before the lists are cleared and rebuilt with
			// that one entry, so dialog position 0 maps to it. resolveInfos is the list passed to
			// the constructor and is changed in place.
			ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(alwaysOptionIndex);
			String label = (String) labels.get(alwaysOptionIndex);
			Bitmap icon = (Bitmap) icons.get(alwaysOptionIndex);
			String usableLabel = (String) usableLabels.get(alwaysOptionIndex);
			resolveInfos.clear();
			labels.clear();
			icons.clear();
			resolveInfos.add(resolveInfo);
			labels.add(label);
			icons.add(icon);
			usableLabels.clear();
			usableLabels.add(usableLabel);
		}
		
		IChooserDialogSelectResultCallback.Stub callback = new ShareCallback() {

			// which is a position in the lists as shown, after any narrowing above.
			public void onSelectResult(int which, final int resultCode) {
				try {
					// The negative button closes the dialog without launching anything.
					if(resultCode == AlertDialog.BUTTON_NEGATIVE) {
						service.dismiss();
						return;
					}
					
					if(SandboxPolicy.getInstance().isSensitiveActionEnabled()) {
						DialogUtil.saveReportInfo(appContext, "SHARE_RECORD");
					}

					Log.d(TAG, Entry.decryptString("340a081c482e1928670c131561201a165019276665316c4d243688") + which + Entry.decryptString("570f1b056228151d13") + resultCode);
					String intentKind = null;
					
					ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(which);
					Log.i(TAG, Entry.decryptString("04050716583d4733600d146a1e") + resolveInfo);
					
					// The positive button saves this component as the always-option for the intent
					// kind, so the next chooser for that kind shows only this entry.
					if(resultCode == AlertDialog.BUTTON_POSITIVE) {
						intentKind = DialogUtil.getIntentKind(intent);
						Log.d(TAG, Entry.decryptString("11090716673a170714") + intentKind);
						DialogUtil.saveAlwaysOptions(appContext, intentKind, resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
					}

					// For packages accepted by ResolveFilter.isFenraNex, the action may be
					// rewritten; an empty rewrite leaves it as it was.
					if (ResolveFilter.isFenraNex(resolveInfo.activityInfo.packageName)) {
						String newAction = SandboxChooserHandler.rewriteAction(intent.getAction());
						if (!TextUtils.isEmpty(newAction)) {
							intent.setAction(newAction);
						}
					}


					// The intent becomes explicit for the picked component and gets EXTRA_MARK,
					// which uses the same string as key and value.
					ComponentName componentName = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
					intent.setComponent(componentName);
					intent.putExtra(ChooserManager.EXTRA_MARK, ChooserManager.EXTRA_MARK);
					Uri uri = intent.getData();

					// The empty branch is the pass-through case: allowed packages and this app
					// itself receive the original URIs. Any other package receives cache copies.
					if (allowedPackages.contains(resolveInfo.activityInfo.packageName)
						|| appContext.getPackageName().equals(resolveInfo.activityInfo.packageName)) {
					} else {
						// Example: when data holds a URI that needsCopy accepts, the file is
						// copied to the cache and data is swapped for the provider URI, keeping
						// the MIME type.
						if (needsCopy(uri)) {
							dataUriPair = copyUriToCache(uri, componentName.getPackageName());
							String type = intent.getType();
							Log.i(TAG, Entry.decryptString("1f0109155f2e34126c10201b6a425726641b3b1b33266a4e521f5528202c766073212c236925563c2942727d") + uri + Entry.decryptString("57420a13472e19374c144f631e") + dataUriPair.target);

							intent.setDataAndType(dataUriPair.target, type);
						}

						Uri outputUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
						if (needsCopy(outputUri)) {
							// ClipData is dropped before EXTRA_OUTPUT is replaced, so only the
							// cache URI travels with the intent.
							intent.setClipData(null);
							outputUriPair = copyUriToCache(outputUri, componentName.getPackageName());
							Log.i(TAG, Entry.decryptString("1f0109155f2e34126c10201b6a425726641b3b1b33266a4e521f5528202c796073212c236925563c2942727d") + uri + Entry.decryptString("57420a13472e19374c144f631e") + outputUriPair.target);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUriPair.target);
						}


						Uri extraStreamUri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
						if (needsCopy(extraStreamUri)) {
							// As above: ClipData may carry the original stream URI too.
							intent.setClipData(null);
							streamUriPair = copyUriToCache(extraStreamUri, componentName.getPackageName());
							Log.i(TAG, Entry.decryptString("1f0109155f2e34126c10201b6a425726641b3b1b33266a4e521f5528202c786073212c236925563c2942727d") + uri + Entry.decryptString("57420a13472e19374c144f631e") + streamUriPair.target);
							intent.putExtra(Intent.EXTRA_STREAM, streamUriPair.target);
						}
					}
					Log.i(TAG, Entry.decryptString("1e133c055a431b2b5d1f161e67421e631855") + directLaunch + Entry.decryptString("57140a0482271b07601f4f631e") + intent);
					// Direct launch starts the intent and dismisses the dialog right away, with no
					// request for a result.
					if (directLaunch) {
						Log.i(TAG, Entry.decryptString("1401071d1b441b0b4c1f2e1152352d2c512e"));
						service.startDirectly(intent);
						service.dismiss();
					} else {
						Log.i(TAG, Entry.decryptString("1401071d1b441b0b4c1f2e1152352d2c512e3919173c7338342241"));
						// FLAG_ACTIVITY_FORWARD_RESULT is removed because a result is requested
						// here, and Android rejects that flag combined with a result request.
						if ((intent.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0) {
							intent.removeFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
						}
						// Request code 2767 is passed as is; onActivityResult does not check it.
						service.startActivityForResult(intent, 2767);
					}
				} catch (Exception e) {
					Log.e(TAG, Entry.decryptString("1f0109155f2e470d661614216340571f6c161f192a6a614e1d194a3765352a31642a3a72752932326e4246477e313e8b75") + which, e);
					try {
						service.dismiss();
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}
				}
			}
		};

		// With no entries, an error text is shown instead of an empty dialog. This call runs on
		// the current thread, while the dialog is posted to the main thread.
		if (labels.isEmpty()) {
			String text = FileUtils2.decrypt(Entry.decryptString("190f381a4b4144186146201c5f402b3a641827131b316242"));
			service.showError(text);
		} else {
			final String appName = FileUtils2.decrypt(Entry.decryptString("1e101f165d3d440949461b21792f1428681c2149241a5e"));
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// A RemoteException from the service is dropped, so nothing is shown.
						service.showChooserDialog(appName, labels, icons, callback, usableLabels);
					} catch (RemoteException e) {
					}
				}
			});
		}
	}

	/**
	 * Joins a fixed prefix, an authority made of this app's package name plus a fixed suffix, a
	 * fixed path part and name. copyUriToCache passes the cache file's name.
	 */
	public static Uri buildProviderUri(Context context, String name) {
		String authority = context.getPackageName() + Entry.decryptString("59030f1c5261387e8e2e9091fef5158df7427c422803e31cf1c813e2e767f227bbbc2383e695b58b91faa0ac082c9fee1d0375319579c5");
		Log.i(TAG, Entry.decryptString("16151f211b2a184c144b") + authority);
		Uri uri = Uri.parse(Entry.decryptString("140f090556271b662156") + authority + Entry.decryptString("5813031a492e0811601f21156a7b") + name);
		Log.i(TAG, Entry.decryptString("19052026492a614c") + uri);
		return uri;
	}

	/**
	 * Returns false for null and for two fixed prefixes, true for three other prefixes, and false
	 * otherwise. The exclusions are tested first, so a URI that starts with an excluded prefix and
	 * also with the wider prefix tested last is not copied.
	 */
	private boolean needsCopy(Uri uri) {
		Log.i(TAG, Entry.decryptString("140109415a270b105b3a101863391a6350271a5c606a") + uri);
		if (uri == null) {
			return false;
		}

		if (uri.toString().startsWith(Entry.decryptString("140f090556271b662156120b623516")) || uri.toString().startsWith(Entry.decryptString("140f090556271b66215610156b7c16296127201329705e371e2c5427283538"))) {
			return false;
		}
		
		
		if (uri.toString().startsWith(Entry.decryptString("58")) || uri.toString().startsWith(Entry.decryptString("11090716"))) {
			return true;
		}

		if (uri.toString().startsWith(Entry.decryptString("140f090556271b"))) {
			return true;
		}

		return false;
	}
	
	/**
	 * Removes the share cache contents. Errors are logged, not thrown.
	 */
	public static void clearCache(Context context) {
		File cacheDir = getShareCacheDir(context);
		try {
			deleteRecursive(cacheDir);
		} catch (Exception e) {
			Log.e(TAG, Entry.decryptString("13050716472e47") + cacheDir + Entry.decryptString("57080a225f67470d5f20200b14") + e.getCause());
		}
	}
	
	/**
	 * Copies in either direction. A URI with the content scheme is opened through the
	 * ContentResolver, and anything else is read as a file path. A null URI, or a source that
	 * cannot be found, returns with only a warning. A failure to open the target or to copy throws
	 * IOException.
	 */
	private void copyStream(Uri source, Uri target) throws IOException {
		if (source == null || target == null) {
			return;
		}
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			try {
				String sourceScheme = source.getScheme();
				if(Entry.decryptString("140f090556271b").equals(sourceScheme)) {
					inputStream = appContext.getContentResolver().openInputStream(source);
				} else {
					File sourceFile = SafeFiles.newSafeFile(source.getPath());
					inputStream = new FileInputStream(sourceFile);
				}
			} catch (FileNotFoundException e) {
				Log.w(TAG, source + Entry.decryptString("574d5959552a130714565458684113272c"));
				return;
			}
			
			String targetScheme = target.getScheme();
			if(Entry.decryptString("140f090556271b").equals(targetScheme)) {
				outputStream = contentResolver.openOutputStream(target);
			} else {
				// For a file target, missing parent folders and the file itself are created before
				// writing.
				File targetFile = SafeFiles.newSafeFile(target.getPath());
				File parentFile = targetFile.getParentFile();
				if(parentFile != null && !parentFile.exists()) {
					parentFile.mkdirs();
				}
				if(!targetFile.exists()) {
					targetFile.createNewFile();
				}
				outputStream = new FileOutputStream(targetFile);
			}
			FileUtils2.copy(inputStream, outputStream);
			
		} finally {
			// Both streams are closed even after a failure; errors on close are ignored.
			try {
				if (inputStream != null)
					inputStream.close();
			} catch (IOException e) {
			}
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException e) {
			}
		}
	}
	
	public static File getShareCacheDir(Context context) {
		File cacheDir = context.getCacheDir();
		// A fixed-name folder under the context cache dir; the constructor and clearCache both
		// resolve the same path here.
		return SafeFiles.resolveChild(cacheDir, Entry.decryptString("0601132c4829061e5b0a141652401427"));
	}
	
	
	private static void deleteRecursive(File file) {
		if (file.exists()) {
			File[] files = file.listFiles();
			// listFiles returns null for something that is not a folder or on an I/O error, which
			// ends this branch of the walk.
			if (files == null) {
				return;
			}
			// Files are deleted at every depth; the folders themselves are left in place.
			for (File f : files) {
				if (f.exists()) {
					if (f.isDirectory()) {
						deleteRecursive(f);
					} else {
						f.delete();
					}
				}
			}
		}
	}

	/**
	 * Does nothing until service is bound. Each recorded copy is first written back over its
	 * source, so the calling app sees changes made by the chosen package. A returned URI equal to
	 * a cache URI is then replaced by the original. Example: if the returned data is
	 * dataUriPair.target, it becomes dataUriPair.source with the returned type.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
			throws RemoteException {
		String msg = Entry.decryptString("340a081c482e192b5d1f161e67421e33571c2b23652f6c2a222a54391c3b2e5274373b26676e6b3c35712a427142593831317c") + requestCode + Entry.decryptString("57140e0846251b2d610f0a6a") + resultCode + Entry.decryptString("57060a055a7b") + data;
		if (service != null) {
			
			try {
				if(dataUriPair != null) {
					copyStream(dataUriPair.target, dataUriPair.source);
					if(data != null && data.getData() != null) {
						Uri dataUri = data.getData();
						if (dataUriPair.target != null && dataUriPair.target.equals(dataUri)) {
							String type = data.getType();
							data.setDataAndType(dataUriPair.source, type);
						}
					}
				}
				
				if(outputUriPair != null) {
					copyStream(outputUriPair.target, outputUriPair.source);
					if(data != null) {
						Uri mediaStoreOutputUri = data.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
						if (outputUriPair.target != null && outputUriPair.target.equals(mediaStoreOutputUri)) {
							data.putExtra(MediaStore.EXTRA_OUTPUT, outputUriPair.source);
						}
					}

				} 
				// The stream copy is written back, but no URI in the result is rewritten for it.
				if(streamUriPair != null) {
					copyStream(streamUriPair.target, streamUriPair.source);
				}
			} catch (Exception e) {
				// A copy-back failure becomes an unchecked exception, so sendResult is not
				// reached.
				throw new RuntimeException(Entry.decryptString("11011f1a5f710a245d101f1c673b15376b1d121a292e738942265622362c393f7232273c8236425e427f3736443b345636424b4640814d6a45795a4f5982663f4c9e8b"), e);
			}
			service.sendResult(resultCode, data);
		}

	}

	public void onBinderReceived(Bundle data) {
		// The service binder is read from data under a fixed key. service must be set before
		// showChooser, which needs it.
		IBinder binder = data.getBinder(Entry.decryptString("340f09054928132d5f1713125f2f10"));
		service = ShareService.Stub.asInterface(binder);
		try {
			showChooser();
		} catch (Exception e) {
			Log.e(TAG, Entry.decryptString("040a08041b340f11611a0a221e320e24691c185c2b2967555f"), e);
		}
	}

	public void unregister() {
		Entry.decryptString("340a081c482e192b5d1f161e67421e33571c2b23652f6c2d242f41352230");
		// Removal from ChooserManager.pendingCallbacks is posted to the main thread, so it runs
		// after work already queued there.
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				ChooserManager.pendingCallbacks.remove(ShareHandler.this);
			}
		});
	}

	/**
	 * Only logs; no state changes and no service call.
	 */
	public void onCancel() {
		Log.d(TAG, Entry.decryptString("340a081c482e192b5d1f161e67421e33571c2b23652f6c17242f40202867737c2d7a72762f7e7f"));
	}
}
