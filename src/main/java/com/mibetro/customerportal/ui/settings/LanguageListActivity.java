/*
 * Lists the languages the user may pick and applies a choice by telling the server, saving the new
 * language id and rebuilding the session. Picking runs StartChangeLangAction, which sends the id,
 * then saves it and navigates home with ResetDatabaseDelegatedUIAction attached. That action logs
 * out, resets the database, applies the locale override and goes to login, passing the previous
 * login context and time to a re-login action. DataSource filters the server's list and records
 * whether the currently selected language is still in use.
 */
package com.mibetro.customerportal.ui.settings;

import android.content.Intent;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.mibetro.common.Tools;
import com.mibetro.common.core.BaseContext;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.asynctask.AsyncTaskKind;
import com.mibetro.common.ui.asynctask.MibetroAsyncTask;
import com.mibetro.common.ui.asynctask.SimpleAsyncTask;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.SimpleActivityAction;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataHolder;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.delegatedactions.SimpleDelegatedUIAction;
import com.mibetro.common.ui.dialogs.OkCancelDialog;
import com.mibetro.common.ui.dialogs.OkDialog;
import com.mibetro.corrigonet.locale.OverrideLocaleHelper;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.messages.LanguagesListMessage;
import com.mibetro.customerportal.network.messages.LanguagesListMessage.Lang;
import com.mibetro.customerportal.network.messages.UpdateContactLanguageMessage;
import com.mibetro.customerportal.ui.login.LoginContext;
import com.mibetro.customerportal.ui.login.ReLoginDelegatedUIAction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LanguageListActivity extends BaseListActivity<Lang, LanguageListActivity.DataSource, LanguageListActivity.DataHolder> {
	public static void show(final BaseActivity activity) {
		activity.startActivity(new Intent(activity, LanguageListActivity.class));
	}

	@Override
	public TitleProvider<? super DataHolder> getTitleProvider() {
		return StaticTitleProvider.fromResId(R.string.App_ScrTitle_Languages);
	}

	@Override
	public void onClick(Lang entity) {
		// Choosing the language that is already set changes nothing and just closes the list with
		// OK.
		if (getContext().getPrefManager().getLanguageLocaleId() == entity.getServerId()) {
			finishWithOK();
			return;
		}

		final StartChangeLangAction startChangeLangAction = new StartChangeLangAction(entity.getServerId());

		OkDialog saveDlg;
		// A confirmation is shown when globalization is off or the current language is no longer
		// in use; otherwise the change starts at once.
		if (!getContext().getUserData().isGlobalizationEnabled() || !getDataHolder().isCurrentLanguageInUse()) {
			saveDlg = new OkCancelDialog<>(R.string.Cmn_DlgMsg_LanguageTurnedOff, startChangeLangAction);
			saveDlg.setOkName(R.string.Cmn_Btn_Change);
		} else {
			startChangeLangAction.onAction(this);
			return;
		}

		showDialog(saveDlg);
	}

	public static class StartChangeLangAction extends SimpleActivityAction<BaseActivity> {
		private final int _langId;

		public StartChangeLangAction(int langId) {
			super();
			_langId = langId;
		}

		/**
		 * Reads fields in the order writeToParcel writes them, base fields first and then the id.
		 */
		private StartChangeLangAction(ParcelReader parcelReader) {
			super(parcelReader);
			_langId = parcelReader.readInt();
		}

		@Override
		public void writeToParcel(ParcelWriter out) {
			super.writeToParcel(out);
			out.writeInt(_langId);
		}

		@Override
		public void onAction(final BaseActivity activity) {

			// The server is told first in the background job; the preference write and the
			// navigation come afterwards in handleResult.
			final SimpleAsyncTask<BaseActivity> task = new SimpleAsyncTask<BaseActivity>(AsyncTaskKind.LOAD) {

				@Override
				public void makeBackgroundJobImpl() throws Exception {
					//send the new language id to the server
					final UpdateContactLanguageMessage msg = new UpdateContactLanguageMessage(_langId);
					getContext().getHttpClient().sendMessage(msg);
				}

				@Override
				public void handleResult(BaseActivity handler) {
					handler.getContext().getPrefManager().setLanguageLocaleId(_langId);
					// Home is reached with a reset action attached, which then clears local data
					// and returns to login.
					handler.getContext().getLifeCycleActivitiesHelper().navigateToHome(handler, new ResetDatabaseDelegatedUIAction());
				}
			};

			activity.executeTask(task);
		}
	}

	public static class ResetDatabaseDelegatedUIAction extends SimpleDelegatedUIAction<BaseActivity> {
		public ResetDatabaseDelegatedUIAction() {
			super();
		}

		private ResetDatabaseDelegatedUIAction(ParcelReader parcelReader) {
			super(parcelReader);
		}

		@Override
		public void showUI(final BaseActivity activity) {

			activity.executeTask(new MibetroAsyncTask<BaseActivity, Pair<LoginContext, Long>>(AsyncTaskKind.LOAD) {
				@Override
				public Pair<LoginContext, Long> makeBackgroundJob() throws Exception {
					//get last login context
					@Nullable
					final LoginContext lastLoginContext = getContext().getLastLoginContext();
					final long lastLoginDateTime = getContext().getUserData().getLastLoginDateTime();

					getContext().logout(true);

					getContext().resetDatabase(false);
					OverrideLocaleHelper.overrideLocale(getTargetActivity());
					return new Pair<>(lastLoginContext, lastLoginDateTime);
				}

				@Override
				public void handleResult(Pair<LoginContext, Long> result, BaseActivity handler) {
					// result.first may be null when there was no previous login context.
					handler.getContext().getLifeCycleActivitiesHelper().navigateToLogin(handler, new ReLoginDelegatedUIAction(
							result.first, result.second));
				}
			});
		}

	}

	@Override
	public DataSource createDataSource(Intent intent) {
		return new DataSource();
	}

	/**
	 * Loads languages through LanguagesListMessage without paging, then narrows the records to
	 * those the user may choose.
	 */
	public static class DataSource extends BaseOnlineListDataSource<Lang, LanguagesListMessage, DataHolder> {

		@SuppressWarnings("unused")
		public DataSource() {
			super();
		}

		@SuppressWarnings("unused")
		public DataSource(ParcelReader parcelReader) {
			super(parcelReader);
		}

		@Override
		public LanguagesListMessage createMessage(BaseContext context) {
			return new LanguagesListMessage();
		}

		@Override
		public void onHandleResponse(DataHolder curDataHolder, DataHolder newDataHolder, final BaseContext context, LanguagesListMessage msg)
				throws Exception {
			super.onHandleResponse(curDataHolder, newDataHolder, context, msg);

			List<Lang> langs = new ArrayList<>();
			// With globalization on, only in-use languages are kept and sorted by display name;
			// with it off, only the instance language is kept.
			if (context.getUserData().isGlobalizationEnabled()) {
				//only languages in use
				for (Lang lang : curDataHolder.getRecords()) {
					if (lang.isInUse()) {
						langs.add(lang);
					}
				}

				Collections.sort(langs, new Comparator<Lang>() {
					@Override
					public int compare(Lang o1, Lang o2) {
						// The sort key is the string resolved from resources, so the order follows
						// the UI language.
						return Tools.nvl(context.getString(o1.getDisplayableName())).compareTo(Tools.nvl(context.getString(o2.getDisplayableName())));
					}
				});
			} else {
				//only use default language
				for (Lang lang : curDataHolder.getRecords()) {
					// For example, if the instance language id is 3, only the record with server
					// id 3 survives, or none if the list lacks it.
					if (lang.getServerId() == context.getUserData().getLoginLocaleData().getInstanceLanguageLocaleId()) {
						langs.add(lang);
					}
				}
			}
			curDataHolder.setRecords(langs);

			//check selected language status
			int selectedLang = context.getPrefManager().getLanguageLocaleId();
			// Reset to false first so the flag never keeps a value from an earlier response.
			curDataHolder.setCurrentLanguageInUse(false);
			// Checked against the full server list in msg rather than the filtered records, so a
			// language dropped by the filter still counts if the server marks it in use.
			for (Lang langItem : msg.getList()) {
				if (selectedLang == langItem.getServerId() && langItem.isInUse()) {
					curDataHolder.setCurrentLanguageInUse(true);
				}
			}
		}

		@Override
		public DataHolder createEmptyDataHolder() {
			return new DataHolder();
		}

		@Override
		public boolean isPaginationSupported() {
			return false;
		}
	}

	public static class DataHolder extends BaseOnlineListDataHolder<Lang> {
		/**
		 * Whether the stored language id is marked in use by the server; onClick uses it to decide
		 * if a confirmation is needed.
		 */
		private boolean _isCurrentLanguageInUse;

		public DataHolder() {
			super();
		}

		/**
		 * Reads the flag after the base fields, matching the write order in writeToParcel.
		 */
		private DataHolder(ParcelReader parcelReader) {
			super(parcelReader);
			_isCurrentLanguageInUse = parcelReader.readBool();
		}

		/**
		 * Copy constructor that carries the in-use flag along with the base list state.
		 */
		public DataHolder(DataHolder source) {
			super(source);
			_isCurrentLanguageInUse = source._isCurrentLanguageInUse;
		}

		@Override
		public void writeToParcel(ParcelWriter out) {
			super.writeToParcel(out);
			out.writeBool(_isCurrentLanguageInUse);
		}

		public boolean isCurrentLanguageInUse() {
			return _isCurrentLanguageInUse;
		}

		public void setCurrentLanguageInUse(boolean currentLanguageInUse) {
			_isCurrentLanguageInUse = currentLanguageInUse;
		}
	}
}
