/*
 * Base for handlers that act on a tag lookup result in a given activity type; subclasses implement
 * handleResult, while handleUnknownTag covers tags the lookup did not recognise. A valid URL from
 * an unknown origin gets an OK/Cancel dialog whose action opens it in a browser through
 * ShowUrlInBrowserAction, and anything else gets a plain alert. The base writes nothing to the
 * parcel and its ParcelReader constructor reads nothing, so subclasses own all parcel fields.
 */
package com.mibetro.customerportal.ui.tags.lookup.handler;

import android.webkit.URLUtil;

import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.helpers.ActionViewHelper;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.tags.data.TagOrigin;
import com.mibetro.customerportal.ui.tags.lookup.result.BaseTagLookupResult;

public abstract class TagLookupResultHandler<ActivityT extends BaseActivity,
		LookupResultT extends BaseTagLookupResult>
		implements MibetroParcelable {
	public TagLookupResultHandler() {
	}

	/**
	 * Reads nothing, matching the empty writeToParcel; subclasses call it before reading their own
	 * fields.
	 */
	public TagLookupResultHandler(final ParcelReader parcelReader) {
	}

	public abstract void handleResult(LookupResultT result,
	                                  ActivityT activity);

	public void handleUnknownTag(final ActivityT activity,
	                             final String tagData,
	                             final TagOrigin tagOrigin) {
		// Both checks must pass: a valid URL from a known origin, or unknown-origin text that is
		// not a URL, falls to the plain alert. The dialog message takes the tag data as its one
		// format argument.
		if (URLUtil.isValidUrl(tagData) && tagOrigin == TagOrigin.UNKNOWN) {
			activity.showDialog(
					new OkCancelDialog(
							R.string.Cmn_DlgTitle_TagNotRecognized,
							LS.fromResId(R.string.Home_DlgMsg_TagNotRecognizedOpenInBrowser_1,
							             tagData),
							new ShowUrlInBrowserAction(tagData)
					)
			);
		}
		else {
			activity.alert(
					LS.fromResId(R.string.Cmn_DlgTitle_TagNotRecognized),
					LS.fromResId(R.string.Home_DlgMsg_TagNotRecognized));
		}
	}

	@Override
	public void writeToParcel(final ParcelWriter parcelWriter) {
	}

	/**
	 * Opens the stored tag data as a URL; the string is parcelled after the superclass state and
	 * read back in that order.
	 */
	public static final class ShowUrlInBrowserAction extends SimpleActivityAction<BaseActivity> {
		private final String _tagData;

		public ShowUrlInBrowserAction(final String tagData) {
			_tagData = tagData;
		}

		@Override
		public void onAction(final BaseActivity activity) {
			ActionViewHelper.showUrlInBrowser(activity, _tagData);
		}

		private ShowUrlInBrowserAction(final ParcelReader parcelReader) {
			super(parcelReader);
			_tagData = parcelReader.readString();
		}

		@Override
		public void writeToParcel(final ParcelWriter parcelWriter) {
			super.writeToParcel(parcelWriter);
			parcelWriter.writeString(_tagData);
		}
	}
}
