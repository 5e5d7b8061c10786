/*
 * Shows a list of contacts for on-behalf work orders and returns the one tapped. show() starts it
 * for a result with a ContactData, and the DataSource reads the same extra to set its filter;
 * ContactListMessage fetches the items. onClick builds a new ContactData from the tapped item and
 * finishes with it, and getResult reads it back under the same key.
 */
package com.mibetro.customerportal.ui.createwo.contact;

import android.content.Intent;

import com.mibetro.common.core.BaseContext;
import com.mibetro.common.messages.BaseOnlineListDataObject;
import com.mibetro.common.messages.SimpleOnlineListMessage;
import com.mibetro.common.serialization.IntentHelper;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.activities.lists.BaseFilteredListActivity;
import com.mibetro.common.ui.activities.lists.EmptyListViewHelper;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.core.StaticTitleProvider;
import com.mibetro.common.ui.core.TitleProvider;
import com.mibetro.common.ui.datasources.list.BaseOnlineListDataSource;
import com.mibetro.common.ui.datasources.list.SimpleOnlineListDataHolder;
import com.mibetro.corrigonet.filters.KnownFiltersFactory;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.network.json.JsonNodeParser;
import com.mibetro.customerportal.ui.BackButtonStyle;

import java.util.Collections;

public class ContactListActivity
        extends BaseFilteredListActivity<ContactListActivity.ContactListItem, ContactListActivity.DataSource, SimpleOnlineListDataHolder<ContactListActivity.ContactListItem>> {

    /**
     * One key serves both the input ContactData and the returned result.
     */
    private static final String INTENT_CONTACT_DATA = "contact";

    private ContactData _contact;

    /**
     * For the caller's result handling; reads the ContactData that onClick put in the result
     * Intent.
     */
    public static ContactData getResult(Intent data) {
        return (ContactData) IntentHelper.getParcelableExtra(data, INTENT_CONTACT_DATA);
    }

    public static void show(BaseActivity parent, ContactData contact, int requestCode) {
        final Intent intent = new Intent(parent, ContactListActivity.class);
        IntentHelper.putExtra(intent, INTENT_CONTACT_DATA, contact);
        parent.startActivityForResult(intent, requestCode);
    }

    @Override
    public DataSource createDataSource(Intent intent) {
        return new DataSource(intent);
    }

    @Override
    public BackButtonStyle getBackButtonStyle() {
        return BackButtonStyle.BACK_CLOSE;
    }

    @Override
    public EmptyListViewHelper getEmptyListViewHelper() {
        return EmptyListViewHelper.getContactsListHelper(this);
    }

    public TitleProvider<? super SimpleOnlineListDataHolder<ContactListItem>> getTitleProvider() {
        return StaticTitleProvider.fromResId(R.string.Wo_ScrTitle_SelectContact);
    }

    @Override
    public void init(Intent intent) {
        super.init(intent);
        // Kept as the base for the returned ContactData, so the result keeps the original
        // customer, asset and flags.
        _contact = (ContactData) IntentHelper.getParcelableExtra(intent, INTENT_CONTACT_DATA);
    }

    @Override
    public void onClick(ContactListItem item) {
        // The name is resolved to a plain string here, so the result carries text rather than a
        // displayable reference.
        finishWithOK(IntentHelper.createWithExtra(
                INTENT_CONTACT_DATA,
                new ContactData(item.getServerId(), getString(item.getDisplayableName()), item.getContactAt(), _contact)));
    }

    /**
     * One contact row; on top of the base fields it reads contactAddress from JSON and parcels it
     * after the base data, in the same order its parcel constructor reads.
     */
    public static class ContactListItem extends BaseOnlineListDataObject {

        private String _contactAt;

        public ContactListItem() {
        }

        public ContactListItem(ParcelReader in) {
            super(in);
            _contactAt = in.readString();
        }

        public String getContactAt() {
            return _contactAt;
        }

        @Override
        public String getDisplayableNameAttribute() {
            return "displayAs";
        }

        @Override
        public void updateFromJson(JsonNodeParser jp) {
            super.updateFromJson(jp);
            _contactAt = jp.getString("contactAddress");
        }

        @Override
        public void writeToParcel(ParcelWriter out) {
            super.writeToParcel(out);
            out.writeString(_contactAt);
        }
    }

    public static class ContactListMessage extends SimpleOnlineListMessage<ContactListItem> {

        public ContactListMessage() {
            // Names the server request, the item class and the JSON array that holds the items.
            super("SearchOnBehalfContact", ContactListItem.class, "items");
        }
    }

    public static class DataSource extends BaseOnlineListDataSource<ContactListItem, ContactListMessage, SimpleOnlineListDataHolder<ContactListItem>> {

        public DataSource(Intent intent) {
            // Filters by customer when its id is positive, otherwise by the first asset. For
            // example, wizard data with no UI state gives customer id 0 and so an asset filter;
            // this single filter is set as the permanent one.
            ContactData contact = (ContactData) IntentHelper.getParcelableExtra(intent, INTENT_CONTACT_DATA);
            setPermanentFilters(Collections.singletonList(contact.getCustomerId() > 0
                    ? KnownFiltersFactory.createFilterByCustomerId(contact.getCustomerId())
                    : KnownFiltersFactory.createFilterByAssetId(contact.getFirstAssetId())));
        }

        /**
         * Restores from a parcel without reading the Intent again.
         */
        private DataSource(ParcelReader parcelReader) {
            super(parcelReader);
        }

        @Override
        public SimpleOnlineListDataHolder<ContactListItem> createEmptyDataHolder() {
            return new SimpleOnlineListDataHolder<ContactListItem>();
        }

        @Override
        public ContactListMessage createMessage(BaseContext baseContext) {
            return new ContactListMessage();
        }
    }
}
