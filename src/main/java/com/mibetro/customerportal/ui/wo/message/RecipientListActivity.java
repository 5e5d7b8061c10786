/*
 * Shows a list of recipients to pick from and returns the tapped one to the caller as an activity
 * result. show puts the list into the intent, DataSource reads it back, and fillItemView renders
 * each entry as a label-only field. Tapping an entry finishes with that recipient under
 * INTENT_RECIPIENT, and the caller reads it with getResult.
 */
package com.mibetro.customerportal.ui.wo.message;

import android.content.Intent;
import android.view.View;

import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.activities.lists.BaseListActivity;
import com.mibetro.common.ui.controls.DefaultFieldLayout;
import com.mibetro.common.ui.controls.FieldFactory;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.DataSourceLoadingContext;
import com.mibetro.common.ui.datasources.list.NonParcelableListDataHolder;
import com.mibetro.common.ui.datasources.list.SimpleNonParcelableListDataSource;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.BackButtonStyle;

import java.util.List;

public class RecipientListActivity extends
  BaseListActivity<Recipient, com.mibetro.customerportal.ui.wo.message.RecipientListActivity.DataSource, NonParcelableListDataHolder<Recipient>> {

  private static final String INTENT_RECIPIENT = "recipient";
  private static final String INTENT_RECIPIENTS = "recipients";

  /**
   * Reads the extra that onClick puts into the result intent, so both must use INTENT_RECIPIENT.
   */
  public static Recipient getResult(Intent data) {
    return IntentHelper.getParcelableExtra(data, INTENT_RECIPIENT);
  }

  /**
   * Started for a result, so the caller receives the selection in its result callback under
   * requestCode.
   */
  public static void show(BaseActivity activity, List<Recipient> recipients, int requestCode) {
    Intent intent = new Intent(activity, RecipientListActivity.class);
    IntentHelper.putExtra(intent, INTENT_RECIPIENTS, recipients);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  public DataSource createDataSource(Intent intent) {
    return new DataSource(intent);
  }

  @Override
  public View createItemView(LayoutInflaterWrapper inflater) {
    // Each row is a label-only field. fillItemView relies on this when it casts the row to
    // DefaultFieldLayout.
    return FieldFactory.getLabelOnlyField(this);
  }

  @Override
  public void fillItemView(View itemView, Recipient item) {
    DefaultFieldLayout layout = (DefaultFieldLayout) itemView;
    // Uses the same theme-dependent name that the send screen shows for the current recipient.
    layout.setLabel(item.getDisplayableName(getContext().getThemeSettings()));
  }

  @Override
  public BackButtonStyle getBackButtonStyle() {
    return BackButtonStyle.BACK_CLOSE;
  }

  @Override
  public TitleProvider<? super NonParcelableListDataHolder<Recipient>> getTitleProvider() {
    return StaticTitleProvider.fromResId(R.string.Wo_CellTitle_SendMessageTo);
  }

  @Override
  public void onClick(Recipient item) {
    // Ends the screen with OK and attaches the tapped recipient, so the caller gets it through
    // getResult.
    finishWithOK(IntentHelper.createWithExtra(INTENT_RECIPIENT, item));
  }

  /**
   * Holds the fixed list passed in the intent. Nothing is fetched, and the list survives parceling
   * with the screen state.
   */
  public static class DataSource extends SimpleNonParcelableListDataSource<Recipient> {

    private final List<Recipient> _recipients;

    public DataSource(Intent intent) {
      _recipients = IntentHelper.getParcelableListExtra(intent, INTENT_RECIPIENTS);
    }

    /**
     * Restores the base state before the list, in the same order writeToParcel writes them.
     */
    public DataSource(ParcelReader reader) {
      super(reader);
      _recipients = reader.readTypedList();
    }

    @Override
    public List<Recipient> loadDataListImpl(boolean refresh, DataSourceLoadingContext context) {
      return _recipients;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
      super.writeToParcel(writer);
      writer.writeTypedList(_recipients);
    }

  }
}
