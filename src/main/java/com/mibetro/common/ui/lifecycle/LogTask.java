/*
 * Collects diagnostic logs into a zip file and offers to send it by email. The background job
 * dumps logcat with device details to a file, dumps preferences, adds the files from Log, zips
 * them into a timestamped archive and returns a FileProvider content URI. handleResult wraps that
 * URI in a ShowSendIntentChooser, which either opens the send chooser at once or is handed to the
 * navigation builder given to the constructor. The chooser action can be written to and read from
 * a parcel, so it can travel with that navigation.
 */
package com.mibetro.common.ui.lifecycle;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.mibetro.common.Log;
import com.mibetro.common.Tools;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.settings.SharedPreferencesHelper;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.core.MibetroActivity;
import com.mibetro.common.ui.delegatedactions.CompoundNavigationTargetBuilder;
import com.mibetro.common.ui.delegatedactions.ParcelableDelegatedUIAction;
import com.mibetro.common.utils.ZipCompressor;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogTask<ActivityT extends MibetroActivity> extends MibetroAsyncTask<ActivityT, Uri> {
	private static final String TAG = "LogTask";
	private static final String LOG_EMAIL_ADDRESS = "androidlogs@company.example";
	private static final String LOGCAT_FILE_NAME = "logcat.txt";

	/**
	 * Parcel order is email, subject, body, URI in both writeToParcel and the reader constructor;
	 * adding a field means changing both in the same order.
	 */
	public static class ShowSendIntentChooser implements ParcelableDelegatedUIAction<MibetroActivity> {
	
		private ShowSendIntentChooser(ParcelReader reader) {
			_logEmail = reader.readString();
			_logSubject = reader.readString();
			_logBody = reader.readString();
			_uri = reader.readParcelable();
		}
		public ShowSendIntentChooser(String logEmail, String logSubject, String logBody, Uri uri) {
			super();
			_logEmail = logEmail;
			_logSubject = logSubject;
			_logBody = logBody;
			_uri = uri;
		}
		private final String _logEmail, _logSubject, _logBody;
		private final Uri _uri;
		public void showUI(MibetroActivity activity) {
		    Intent emailIntent = new Intent(Intent.ACTION_SEND);
		    emailIntent.setType("text/plain");
		    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{_logEmail});
		    emailIntent.putExtra(Intent.EXTRA_SUBJECT, _logSubject);
		    emailIntent.putExtra(Intent.EXTRA_TEXT, _logBody);
		    emailIntent.putExtra(Intent.EXTRA_STREAM, _uri);
		    // Grants the receiving app read access to the FileProvider content URI, which it could
		    // not open otherwise.
		    emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		    try {
				activity.startActivityWithoutRequestCode(Intent.createChooser(emailIntent, activity.getStringFromResId(R.string.Cmn_DlgTitle_SendLog)));
			} catch (ActivityNotFoundException e) {
				// if there is no email agent, eat the exception and do nothing 
			}
		}

		public void writeToParcel(ParcelWriter writer) {
			writer.writeString(_logEmail);
			writer.writeString(_logSubject);
			writer.writeString(_logBody);
			writer.writeParcelable(_uri, 0);
		}
	}	
	
	private final String _logSubject, _logBody;
	private final CompoundNavigationTargetBuilder _navigationTarget;
	
	/**
	 * Throws IllegalStateException when sending logs is not allowed, so callers must check
	 * isSendLogAllowed first, as ExceptionActivity does by hiding its button. The subject is
	 * formatted from the app name and the server version name.
	 */
	public LogTask(MibetroContext context, CompoundNavigationTargetBuilder navigationTarget) {
		super(R.string.Cmn_DlgTitle_GettingLogFile);
		if (!context.isSendLogAllowed())
			throw new IllegalStateException("context.isSendLogAllowed() must be true.");
		String appName = context.getStringFromResId(R.string.Cmn_Value_AppName);
		_logSubject = context.getStringFromResId(R.string.Cmn_Value_SendLogSubject_2, 
				appName, Tools.getVersionNameForServer(context.getAndroidContext()));
		_logBody = context.getStringFromResId(R.string.Cmn_Value_SendLogBody);
		_navigationTarget = navigationTarget;
	}
	@Override
	public void handleResult (Uri uri, ActivityT activity) {
		ShowSendIntentChooser delegated = new ShowSendIntentChooser(LOG_EMAIL_ADDRESS, _logSubject, _logBody, uri);
		// With no navigation target the chooser opens over the current activity; otherwise the
		// builder wraps it into a compound navigation that the activity applies.
		if (_navigationTarget == null) {
			delegated.showUI(activity);
		} else {
			activity.applyCompoundNavigation(_navigationTarget.createNavigation(delegated));
		}
	}
	
	@Override
	public Uri makeBackgroundJob() {
		Process process;
		StringBuilder log = new StringBuilder();
		BufferedReader bufferedReader = null;
		try {
			// logcat -d dumps the current buffer and exits, so the read loop ends at end of stream
			// instead of blocking.
			process = Runtime.getRuntime().exec(new String[] {"logcat", "-d"});
			bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
			String line;
			String newLine = System.getProperty("line.separator");
			log.append(Tools.getDeviceInfo());
			log.append(newLine);
			log.append(Tools.getDeviceInfoForServerLog(getAndroidContext()));
			// A separator is appended before every read, so each logcat line starts on its own
			// line after the device info, and the text ends with one trailing separator.
			while (true) {
				log.append(newLine);
				if ((line = bufferedReader.readLine()) == null)
					break;
				log.append(line);
			}
		} catch (IOException e) {
			Log.e(TAG, "Can't read logcat", e); //$NON-NLS-1$
		} finally {
			Tools.closeSafe(bufferedReader);
		}
		
		List<String> filePaths = new ArrayList<String>();
		// If exec fails nothing has been appended, so no logcat file is written and the zip holds
		// only the Log files; a write failure is logged and that file is left out.
		if (log.length() > 0) {
			File logcatFile = new File(getAndroidContext().getFilesDir(), LOGCAT_FILE_NAME);
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(logcatFile);
				out.write(log.toString().getBytes());
				out.close();
				filePaths.add(logcatFile.getPath());
			} catch (IOException e) {
				// don't fail getting log if logcat file can't be written 
				Log.e(TAG, "Can't create logcat file", e); //$NON-NLS-1$
			} finally {
				Tools.closeSafe(out);
			}
		}
		SharedPreferencesHelper.dumpAllPreferences(getAndroidContext());
		for (File file : Log.getAllLogFiles()) {
			filePaths.add(file.getPath());
		}
		String[] filePathsArr = new String[filePaths.size()];
		filePaths.toArray(filePathsArr);
		File zipDir = new File(getAndroidContext().getFilesDir(), "Logs");
		if (! zipDir.exists()) {
			zipDir.mkdir();
		}
		// Locale.ROOT keeps the digits in the timestamp and file name the same whatever the device
		// locale is.
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ROOT).format(new Date());
		
		// The name uses only the first character of the server version name, followed by the
		// timestamp.
		File zippedLog = new File(zipDir, String.format(Locale.ROOT, "logs_%s_%s.zip",
				Tools.getVersionNameForServer(getAndroidContext()).substring(0, 1),
				timeStamp));
		ZipCompressor compressor = new ZipCompressor(filePathsArr, zippedLog);
		compressor.zip();
		return FileProvider.getUriForFile(getAndroidContext(), "com.mibetro.customerportal.fileprovider", zippedLog);
	}		
}
