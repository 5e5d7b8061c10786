/*
 * Hosts a customer-portal page in a web view and connects the page's file uploads and downloads to
 * Android. The start URL is built from a chunk passed in the intent. A data source checks whether
 * the portal session has expired on every load; after the first pause it is replaced by one that
 * finishes the screen when the session has expired. When the page asks for a file,
 * onShowAttachPictureChooser stores the web view's callback and shows a dialog that leads to the
 * camera (behind a permission check) or to a document picker; onActivityResultImpl then answers
 * that callback and clears it together with the camera Uri. Downloads go to the system
 * DownloadManager with the page's cookies, and back or home navigation returns to the home screen,
 * optionally behind a warning dialog.
 */
package com.mibetro.customerportal.ui.webview;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.ActivityWithDataSource;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.AbstractDataHolder;
import com.mibetro.common.ui.datasources.AbstractDataSource;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.IDataHolder;
import com.mibetro.common.ui.datasources.PersistIsLoadedState;
import com.mibetro.common.ui.delegatedactions.SimpleBackTargetNavigation;
import com.mibetro.common.ui.dialogs.ActionListDialogBuilder;
import com.mibetro.common.ui.dialogs.DialogButton;
import com.mibetro.common.ui.dialogs.PersistentAlertDialog;
import com.mibetro.common.ui.permissions.Permission;
import com.mibetro.corrigonet.ui.RequestCodes;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;
import com.mibetro.customerportal.ui.HomeActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import okhttp3.HttpUrl;

/**
 * The nested actions, dialog and data classes are static, take the activity as a parameter and
 * have ParcelReader constructors, so they hold no reference to a particular instance of this
 * activity.
 */
public class WebViewActivity extends ActivityWithDataSource<WebViewActivity.DataSource, WebViewActivity.DataHolder>{
	private static final String INTENT_START_URL_CHUNK = "url";
	private static final String INTENT_TITLE = "title";
	private static final String INTENT_WARN_ON_BACK = "warnOnBack";
	private static final int REQUEST_CODE_FILE_CHOOSER = RequestCodes.FILE_CHOOSER;
	private static final int REQUEST_CODE_CAMERA = RequestCodes.CAMERA;
	private static final int REQUEST_CODE_CAMERA_PERMISSION = RequestCodes.CAMERA_PERMISSION;
	private static final String WARN_ON_HOME_NAVIGATION_KEY = "warnOnHomeNav";

	/**
	 * Set by onShowAttachPictureChooser; the result, dismiss, permission-removal and
	 * camera-failure paths answer it with a Uri or with null.
	 */
	private ValueCallback<Uri> _uploadFileCallback;
	private String _startUrlChunk;
	private LS _title;
	/**
	 * Content Uri the camera app is asked to write to; while it is set, onActivityResultImpl uses
	 * it in preference to the returned intent's data.
	 */
	private Uri _cameraImageUri = null;
	private static final String STATE_CAMERA_IMAGE_URI = "cameraImageUriState";
	private boolean _warnOnBack;
	private DownloadManager _downloadManager;
	private long _downloadReference;

	public static void show(BaseActivity activity, String startUrlChunk, LS title){
		show(activity, startUrlChunk, title, false);
	}

	/**
	 * The title is stored as a Serializable extra and init reads it back with
	 * getSerializableExtra, so LS must stay serializable. The URL chunk is turned into a full URL
	 * only later, in onFillUI.
	 */
	public static void show(BaseActivity activity, String startUrlChunk, LS title, boolean warnOnBack){
		Intent intent = new Intent(activity, WebViewActivity.class);
		intent.putExtra(INTENT_START_URL_CHUNK, startUrlChunk);
		intent.putExtra(INTENT_TITLE, title);
		intent.putExtra(INTENT_WARN_ON_BACK, warnOnBack);
		activity.startActivity(intent);
	}

	@Override
	public DataSource createDataSource(Intent intent){
		// The first data source ignores the intent and does not finish on an expired session, so
		// the first load still shows the page.
		return createDataSource(false);
	}

	public DataSource createDataSource(boolean navigateToHomeWhenExpired){
		return new DataSource(navigateToHomeWhenExpired);
	}

	@Override
	public void createUI(){
		// ADJUST_RESIZE shrinks the window when the soft keyboard opens, which keeps the page's
		// input fields visible above it.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setContentView(R.layout.activity_fragment);
	}

	@Override
	public BackButtonStyle getBackButtonStyle(){
		return BackButtonStyle.BACK_HOME;
	}

	@Override
	public TitleProvider<? super IDataHolder> getTitleProvider(){
		return StaticTitleProvider.fromLS(_title);
	}

	@Override
	public void init(Intent intent){
		super.init(intent);
		_startUrlChunk = intent.getStringExtra(INTENT_START_URL_CHUNK);
		_title = (LS)intent.getSerializableExtra(INTENT_TITLE);
		_warnOnBack = intent.getBooleanExtra(INTENT_WARN_ON_BACK, false);
		// Kept for onDownloadFile, which enqueues every download on this manager.
		_downloadManager =  (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
	}

	@Override
	public void onActivityResultImpl(int requestCode, int resultCode, Intent intent){
		super.onActivityResultImpl(requestCode, resultCode, intent);

		// Only the two upload request codes are handled here; all other codes were already passed
		// to the base implementation above.
		if(requestCode != REQUEST_CODE_FILE_CHOOSER
				&& requestCode != REQUEST_CODE_CAMERA){
			return;
		}

		// Nothing to answer if no upload is pending or it has already been answered.
		if(_uploadFileCallback == null){
			return;
		}

		Uri result = null;

		// The camera result wins: with EXTRA_OUTPUT the camera app writes to the given file and
		// its returned intent may carry no data, so the stored Uri is used whenever a capture was
		// started.
		if(_cameraImageUri != null){
			result = _cameraImageUri;
		}
		else if(intent != null && intent.getData() != null){
			result = intent.getData();
		}


		try{
			// Even on RESULT_OK, result is null when neither the camera Uri nor the intent
			// supplied one, and the page then gets the same null it gets on cancel.
			if(resultCode == Activity.RESULT_OK){
				_uploadFileCallback.onReceiveValue(result);
			}
			else {
				_uploadFileCallback.onReceiveValue(null);
			}
		}
		catch(Exception e){
			// If delivering the value throws, the user is shown a toast and the page still
			// receives null.
			Log.e(TAG, "File upload has failed.", e);
			Toast.makeText(this, R.string.Cmn_DlgMsg_UploadFailed, Toast.LENGTH_LONG).show();
			_uploadFileCallback.onReceiveValue(null);
		}
		finally{
			// Both are cleared on every path, so a later result or chooser cannot reuse a stale
			// callback or an earlier camera Uri.
			_uploadFileCallback = null;
			_cameraImageUri = null;
		}
	}

	@Override
	public boolean onBackPressedImpl(){
		// The warning appears only when the caller asked for it and the user has not chosen "never
		// remind"; the setting defaults to true. Returning true reports the press as handled in
		// both branches.
		if(_warnOnBack && shouldWarnOnHomeNavigation())
			showDialog(new WebViewActivity.HomeNavigationWarningDialog());
		else
			applyCompoundNavigation(new SimpleBackTargetNavigation(HomeActivity.class));
		return true;
	}

	/**
	 * Called by WebViewFragment's DownloadListener for every download the page starts.
	 */
	public void onDownloadFile(String downloadUrl, String contentDisposition, String mimeType){
		Log.d(TAG,"Original download URL: " + downloadUrl);

		//Remove 'CPMobileDocumentToLoad' param from url.
		String modifiedDownloadUrl = removeParamFromUrl(downloadUrl, "CPMobileDocumentToLoad");

		Log.d(TAG,"Actual download URL: " + modifiedDownloadUrl);

		// The original URL, with the parameter still present, is used for the file name and the
		// cookie lookup; only the request itself uses the stripped URL.
		String localFileName = getLocaleFileName(downloadUrl, contentDisposition, mimeType);

		DownloadManager.Request downloadRequest = new DownloadManager.Request (Uri.parse(modifiedDownloadUrl));
		downloadRequest.setTitle(localFileName);


		downloadRequest.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
		// On API 29 and above the file is saved under the computed name in the public Downloads
		// folder; below that no destination is set, and DownloadManager picks its own location.
		if(android.os.Build.VERSION.SDK_INT >= 29)
			downloadRequest.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, localFileName);
		downloadRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

		// DownloadManager makes its own HTTP request outside the web view, so the web view's
		// cookies for this URL are copied onto it to keep the portal session.
		String cookies = CookieManager.getInstance().getCookie(downloadUrl);
		downloadRequest.addRequestHeader("Cookie", cookies);

		if(!Tools.isEmpty(mimeType)){
			downloadRequest.setMimeType(mimeType);
		}

		_downloadReference = _downloadManager.enqueue(downloadRequest);
	}

	@Override
	public void onFillUI(DataHolder dataHolder){
		super.onFillUI(dataHolder);
		// Only a data source created after a pause has the flag set, so the screen closes on an
		// expired session only when it returns, not on its first show.
		if(dataHolder.isSessionExpired() && getDataSource().isNavigateToHomeWhenExpired()){
			finishWithOK();
			return;
		}
		String startUrl = getContext().getHttpClient().getCustomerPortalUrl(_startUrlChunk);
		String webViewFragmentTag = "webViewFragment";
		// The retained fragment is looked up by tag and reused, so the web view and its loaded
		// page survive recreation; a new fragment with the resolved start URL is created only when
		// none exists.
		WebViewFragment webViewFragment = (WebViewFragment)getSupportFragmentManager().findFragmentByTag(webViewFragmentTag);
		if(webViewFragment == null){
			webViewFragment = WebViewFragment.create(startUrl);
		}

		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.fragment_placeholder, webViewFragment, webViewFragmentTag)
				.commit();
	}

	@Override
	public boolean onOptionsItemSelectedImpl(MenuItem item){
		if(item.getItemId() == android.R.id.home){
			applyCompoundNavigation(new SimpleBackTargetNavigation(HomeActivity.class));
			return true;
		}
		return super.onOptionsItemSelectedImpl(item);
	}

	@Override
	public void onPauseUnsafe() {
		super.onPauseUnsafe();
		// From now on, an expired session on the next load closes this screen.
		setDataSource(createDataSource( true));
	}

	public void onShowAttachPictureChooser(ValueCallback<Uri> uploadFileCallback, String mimeType){

		// The callback is stored before the dialog opens, so whichever action the user picks can
		// answer it.
		setUploadFileCallback(uploadFileCallback);

		ActionListDialogBuilder builder = new ActionListDialogBuilder<>();
		builder.add(R.string.Cmn_Btn_AttachFromCamera, new CheckPermissionAndShowCameraAction());
		builder.add(R.string.Cmn_Btn_AttachFromDocuments, new ShowDocumentsAction(mimeType));
		builder.add(R.string.Cmn_DlgBtn_Dismiss, new DismissAttachAction());
		builder.setTitle(R.string.Cmn_DlgTitle_ChooseFileSource);
		// Not cancelable, so the dialog closes only through one of its three listed actions.
		builder.setCancelable(false);
		builder.showDialogOrAction(this);
	}

	private void onShowDocuments(String mimeType){
		Intent imageIntent = new Intent(Intent.ACTION_GET_CONTENT);
		imageIntent.addCategory(Intent.CATEGORY_OPENABLE);
		imageIntent.setType(ALL_TYPES);
		// The picker accepts all types, and EXTRA_MIME_TYPES narrows the choice to the
		// comma-separated list from the page; for example "image/png,application/pdf" becomes two
		// entries.
		imageIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType.split(","));

		Intent chooserIntent = Intent.createChooser(imageIntent, getStringFromResId(R.string.Cmn_DlgTitle_AttachPictureIntentChooser));

		try{
			startActivityForResult(chooserIntent, REQUEST_CODE_FILE_CHOOSER);
		}
		catch(ActivityNotFoundException e){
			Toast.makeText(this, R.string.Cmn_DlgMsg_MissingApplications, Toast.LENGTH_LONG).show();
		}
	}

	private static final String ALL_TYPES = "*/*";
	private static final String IMAGES_TYPES = "image/*";

	private static final String STATE_KEY_WEB_VIEW = "webViewState";

	private static final String TAG_FRAGMENT =  "webViewFragment";

	/**
	 * When a permission request is removed, the pending upload is answered with null so the page's
	 * file input is not left waiting.
	 */
	public void removePermissionRequest(int requestCode){
		super.removePermissionRequest(requestCode);
		if(_uploadFileCallback != null){
			_uploadFileCallback.onReceiveValue(null);
		}
	}

	private void onShowCamera(){
		if(_uploadFileCallback == null){
			return;
		}

		// Photos go to the app-private files/Pictures folder; getUriForFile throws unless the
		// FileProvider authority below is declared for that folder.
		File picsDir = new File(getFilesDir(), "Pictures");
		if(!picsDir.exists()){
			picsDir.mkdir();
		}
		// The name comes from the current time to the second, in the form IMG_yyyyMMdd_HHmmss.jpg.
		String fileName = String.format(Locale.ROOT, "IMG_%s.jpg", new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date()));
		_cameraImageUri = FileProvider.getUriForFile(this, "com.mibetro.customerportal.fileprovider", new File(picsDir, fileName));
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, _cameraImageUri);
		takePictureIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
		// The grant flags let the camera app write to the content Uri, which it otherwise could
		// not open.
		takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

		try{
			startActivityForResult(takePictureIntent, REQUEST_CODE_CAMERA);
		}
		catch(ActivityNotFoundException e){
			_cameraImageUri = null;
			_uploadFileCallback.onReceiveValue(null);
			_uploadFileCallback = null;
		}
	}

	/**
	 * Checks the portal session on every load and records whether an expired session should close
	 * the screen; that flag is fixed when the source is built.
	 */
	public static class DataSource extends AbstractDataSource<WebViewActivity.DataHolder>{

		private final boolean _navigateToHomeWhenExpired;

		public DataSource(boolean navigateToHomeWhenExpired){
			super(PersistIsLoadedState.ReLoadAfterRestore);
			_navigateToHomeWhenExpired = navigateToHomeWhenExpired;
		}

		public DataHolder createEmptyDataHolder(){
			return new DataHolder();
		}

		public boolean isNavigateToHomeWhenExpired(){
			return _navigateToHomeWhenExpired;
		}

		@Override
		public DataHolder loadDataImpl(DataHolder result, boolean persisted, DataSourceLoadingContext context){
			// The session state is read again from the HTTP client on each load and stored on a
			// fresh holder built from the previous result.
			boolean sessionExpired = context.getHttpClient().isCustomerPortalSessionExpired();
			DataHolder dataHolder = createDataHolder(result);
			dataHolder.setSessionExpired(sessionExpired);
			return dataHolder;
		}

		private DataSource(ParcelReader in){
			super(in);
			// Read in the same order writeToParcel writes: base fields first, then this flag.
			_navigateToHomeWhenExpired = in.readBool();
		}

		@Override
		public void writeToParcel(ParcelWriter out){
			super.writeToParcel(out);
			out.writeBool(_navigateToHomeWhenExpired);
		}
	}

	public static class DataHolder extends AbstractDataHolder{

		/**
		 * Not written to or read from the parcel, so a holder restored from a parcel starts with
		 * false until the next load sets it.
		 */
		private boolean _isSessionExpired;

		public DataHolder(){
		}

		public DataHolder(AbstractDataHolder src){
			super(src);
		}

		public DataHolder(ParcelReader in){
			super(in);
		}

		public boolean isSessionExpired(){
			return _isSessionExpired;
		}

		public void setSessionExpired(boolean sessionExpired){
			_isSessionExpired = sessionExpired;
		}
	}

	public void setUploadFileCallback(ValueCallback<Uri> uploadFileCallback){
		_uploadFileCallback = uploadFileCallback;
	}

	private String getLocaleFileName(String url, String contentDisposition, String mimeType){
		// URLUtil.guessFileName is used only when both the MIME type and Content-Disposition are
		// present.
		if(!Tools.isEmpty(mimeType) && !Tools.isEmpty(contentDisposition)){
			return URLUtil.guessFileName(url, contentDisposition, mimeType);
		}

		// The least attempt to extract file name
		Uri parsedUrl = Uri.parse(url);
		// Otherwise the last path segment is used; for example, the path /files/report.pdf gives
		// report.pdf.
		if(!Tools.isEmpty(parsedUrl.getLastPathSegment())){
			return parsedUrl.getLastPathSegment();
		}

		// Only reached when the URL has no path segment; the whole rebuilt URL then becomes the
		// name.
		Uri.Builder uriBuilder = parsedUrl.buildUpon();
		uriBuilder.clearQuery();

		// Rebuild the query without the 'CPMobileDocumentToLoad' parameter.
		Set<String> uliParams = parsedUrl.getQueryParameterNames();
		for(String param_name : uliParams){
			if("CPMobileDocumentToLoad".equals(param_name)){
				continue;
			}
			for (String value: parsedUrl.getQueryParameters(param_name)) {
				uriBuilder.appendQueryParameter(param_name, value);
			}
		}

		// Each run of characters other than dot, dash, plus, equals, ampersand, underscore,
		// letters and digits becomes one underscore; for example "a/b?x=1" becomes "a_b_x=1".
		return uriBuilder.build().toString().replaceAll("[^\\.\\-\\+=&_a-zA-Z0-9]+", "_");
	}

	/**
	 * Updates http url by removing all parameters with given name from it.
	 */
	private static String removeParamFromUrl(String url, String paramName){
		// removeAllQueryParameters drops every occurrence of the name, and the other parameters
		// keep their order; for example the query id=5&CPMobileDocumentToLoad=1 becomes id=5.
		HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
		urlBuilder.removeAllQueryParameters(paramName);
		return urlBuilder.build().toString();
	}

	/**
	 * Offers three choices: stay on the page, go home once, or go home and switch the warning off.
	 */
	public static class HomeNavigationWarningDialog extends PersistentAlertDialog<WebViewActivity>{

		public HomeNavigationWarningDialog(){
			super(R.string.Cmn_DlgTitle_Warning, R.string.Home_DlgMsg_LeaveCustomerPortalWarning);
		}

		public HomeNavigationWarningDialog(ParcelReader in){
			super(in);
		}

		@Override
		public void createDialogButtons(List<DialogButton<? super WebViewActivity>> buttons){
			buttons.add(DialogButton.DISMISS_CANCEL);
			// Writes false to user settings before navigating, so shouldWarnOnHomeNavigation
			// returns false on later back presses.
			buttons.add(new DialogButton<>(R.string.Home_DlgBtn_ReturnToHomeAndNeverRemind, new DialogButton.OnDialogButtonClickListener<WebViewActivity>(){
				@Override
				public void onClick(WebViewActivity activity){
					activity.setShouldWarnOnHomeNavigation(false);
					activity.applyCompoundNavigation(new SimpleBackTargetNavigation(HomeActivity.class));
				}
			}));

			buttons.add(new DialogButton<>(R.string.Home_DlgBtn_ReturnToHome, new DialogButton.OnDialogButtonClickListener<WebViewActivity>(){
				@Override
				public void onClick(WebViewActivity activity){
					activity.applyCompoundNavigation(new SimpleBackTargetNavigation(HomeActivity.class));
				}
			}));
		}
	}

	private void setShouldWarnOnHomeNavigation(boolean showWarning){
		getContext().getUserSettingsManager().set(WARN_ON_HOME_NAVIGATION_KEY, showWarning);
	}

	/**
	 * The setting defaults to true, so the warning shows until the user turns it off.
	 */
	private boolean shouldWarnOnHomeNavigation(){
		return getContext().getUserSettingsManager().getBoolean(WARN_ON_HOME_NAVIGATION_KEY, true);
	}

	public static class CheckPermissionAndShowCameraAction extends SimpleActivityAction<WebViewActivity>{

		public CheckPermissionAndShowCameraAction(){
		}

		private CheckPermissionAndShowCameraAction(ParcelReader in){
			super(in);
		}

		@Override
		public void onAction(WebViewActivity target){
			// Passes ShowCameraAction to checkRequestPermissionForAction with the CAMERA
			// permission, so opening the camera always goes through that check.
			target.checkRequestPermissionForAction(Permission.CAMERA, new ShowCameraAction());
		}
	}

	/**
	 * The "dismiss" choice answers a pending upload with null so the page's file input completes.
	 */
	private void onDismissAttach(){
		if(_uploadFileCallback != null){
			_uploadFileCallback.onReceiveValue(null);
		}
	}

	public static class DismissAttachAction extends SimpleActivityAction<WebViewActivity>{

		public DismissAttachAction(){
		}

		private DismissAttachAction(ParcelReader in){
			super(in);
		}

		@Override
		public void onAction(WebViewActivity target){
			target.onDismissAttach();
		}
	}

	public static class ShowDocumentsAction extends SimpleActivityAction<WebViewActivity>{

		/**
		 * Comma-separated MIME list from the page; onShowDocuments splits it on commas.
		 */
		private final String _acceptType;

		public ShowDocumentsAction(String acceptType){
			_acceptType = acceptType;
		}

		private ShowDocumentsAction(ParcelReader in){
			super(in);
			// Read in the same order writeToParcel writes: base fields, then the accept type.
			_acceptType = in.readString();
		}

		@Override
		public void onAction(WebViewActivity target){
			target.onShowDocuments(_acceptType);
		}

		@Override
		public void writeToParcel(ParcelWriter out){
			super.writeToParcel(out);
			out.writeString(_acceptType);
		}
	}

	public static class ShowCameraAction extends SimpleActivityAction<WebViewActivity>{

		public ShowCameraAction(){
		}

		private ShowCameraAction(ParcelReader in){
			super(in);
		}

		@Override
		public void onAction(WebViewActivity target){
			// Reached only through CheckPermissionAndShowCameraAction's permission check.
			target.onShowCamera();
		}
	}
}
