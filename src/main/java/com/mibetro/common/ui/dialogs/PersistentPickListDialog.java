/*
 * Shows a titled AlertDialog whose body is a RecyclerView list; tapping a row dismisses the dialog
 * and passes the chosen item to a click listener, and an optional extra row only dismisses. The
 * static factories wrap enums or strings in EnumItem or StringItem rows, and wrap Serializable
 * listeners in OnItemClickListenerParcelableWrapper. As a result, items, flags and listener can
 * all be written by writeToParcel and restored by the ParcelReader constructor. Each call to
 * createDialogInstance rebuilds the view: getWrappedItemsList turns the items into
 * PickListItemWrapper rows with ids, and getAdapter picks a flat or indenting adapter from the
 * first row. The adapter's click handler calls back into dismissPersistentDialog and onItemClick.
 * The cancelable flag is read both by the builder and by the close button.
 */
package com.mibetro.common.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.ListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.common.Displayable;
import com.mibetro.common.Tools;
import com.mibetro.common.localization.LS;
import com.mibetro.common.serialization.MibetroParcelable;
import com.mibetro.common.serialization.ParcelReader;
import com.mibetro.common.serialization.ParcelWriter;
import com.mibetro.common.ui.LayoutInflaterWrapper;
import com.mibetro.common.ui.controls.SafeClickListener;
import com.mibetro.common.ui.controls.YesNo;
import com.mibetro.common.ui.core.BaseActivity;
import com.mibetro.common.ui.dialogs.fragments.PersistentAlertDialogFragment;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.createwo.drilldown.DividerItemDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * dialog that offers list selection
 */
public class PersistentPickListDialog<ActivityT extends BaseActivity, T extends Displayable & MibetroParcelable>
        extends BasePersistentAlertDialog<ActivityT> {

    /**
     * Left padding added per indent step, converted from dp to pixels in setIndent and multiplied
     * by the offset, so offset 2 gives twice this value.
     */
    private static final int LEVEL_INDENT_DP = 14;
    /**
     * Gap in dp between the start icon and the label, applied by setShowIcon whether or not the
     * icon is shown.
     */
    private static final int LEVEL_ICON_PADDING_DP = 8;

    /**
     * Form of listener that callers supply; because it extends Serializable,
     * OnItemClickListenerParcelableWrapper can write it as one serializable value, so an
     * implementation and anything it holds must be serializable for that write to work.
     */
    public interface OnItemClickListener<ActivityT extends BaseActivity, T> extends Serializable {
        void onClick(ActivityT activity, T item);
    }

    /**
     * Form the dialog actually stores; it persists itself through writeToParcel rather than
     * through Java serialization.
     */
    public interface ParcelableOnItemClickListener<ActivityT extends BaseActivity, T> extends MibetroParcelable {
        void onClick(ActivityT activity, T item);
    }

    /**
     * Adapts a listener that expects the bare enum constant to EnumItem rows by unwrapping
     * enumValue before delegating.
     */
    public static class OnItemClickListenerEnumWrapper<ActivityT extends BaseActivity, EnumT extends Enum<EnumT> & Displayable>
            implements OnItemClickListener<ActivityT, EnumItem<EnumT>> {

        private final OnItemClickListener<ActivityT, EnumT> _clickListener;

        public OnItemClickListenerEnumWrapper(OnItemClickListener<ActivityT, EnumT> listener) {
            _clickListener = listener;
        }

        @Override
        public void onClick(ActivityT activity, EnumItem<EnumT> item) {
            _clickListener.onClick(activity, item.enumValue);
        }
    }

    /**
     * Same adaptation for text rows: the inner listener receives the StringItem's raw _value.
     */
    public static class OnItemClickListenerStringWrapper<ActivityT extends BaseActivity>
            implements OnItemClickListener<ActivityT, StringItem> {

        private final OnItemClickListener<ActivityT, String> _clickListener;

        public OnItemClickListenerStringWrapper(OnItemClickListener<ActivityT, String> listener) {
            _clickListener = listener;
        }

        @Override
        public void onClick(ActivityT activity, StringItem item) {
            _clickListener.onClick(activity, item._value);
        }
    }

    /**
     * Bridges a Serializable listener to the MibetroParcelable form the dialog writes. The reader
     * constructor and writeToParcel must agree on a single serializable value.
     */
    public static class OnItemClickListenerParcelableWrapper<ActivityT extends BaseActivity, T>
            implements ParcelableOnItemClickListener<ActivityT, T> {

        private final OnItemClickListener<ActivityT, T> _clickListener;

        private OnItemClickListenerParcelableWrapper(ParcelReader reader) {
            _clickListener = reader.readSerializable();
        }

        public OnItemClickListenerParcelableWrapper(OnItemClickListener<ActivityT, T> listener) {
            _clickListener = listener;
        }

        @Override
        public void onClick(ActivityT activity, T item) {
            // Delegates unchanged; any unwrapping of enums or strings happens in the inner
            // listener built by convertEnumListener or convertStringListener.
            _clickListener.onClick(activity, item);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            writer.writeSerializable(_clickListener);
        }
    }

    /**
     * Row type for enum constants: the label comes from the constant itself, and the constant is
     * written and read back as a single serializable value.
     */
    public static class EnumItem<T extends Enum<T> & Displayable> implements Displayable, MibetroParcelable {
        public final T enumValue;

        public EnumItem(ParcelReader reader) {
            enumValue = reader.readSerializable();
        }

        public EnumItem(T enumValue) {
            this.enumValue = enumValue;
        }

        @Override
        public LS getDisplayableName() {
            return enumValue.getDisplayableName();
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            writer.writeSerializable(enumValue);
        }
    }

    /**
     * Row type for plain text: the label is the raw string through LS.fromString rather than a
     * resource lookup, and the string is written as is.
     */
    public static class StringItem implements Displayable, MibetroParcelable {
        public final String _value;

        public StringItem(ParcelReader reader) {
            _value = reader.readString();
        }

        public StringItem(String value) {
            _value = value;
        }

        @Override
        public LS getDisplayableName() {
            return LS.fromString(_value);
        }

        @Override
        public void writeToParcel(ParcelWriter writer) {
            writer.writeString(_value);
        }
    }

    /**
     * Not final because setCancelable may change it after construction; it is written last in
     * writeToParcel and read last by the reader constructor. createDialogInstance reads it every
     * time it builds the view, so a change shows up on the next build.
     */
    private boolean _isCancelable = true;

    /**
     * Items in display order; getWrappedItemsList gives each one an id equal to its index here.
     */
    private final List<T> _items;
    private final boolean _addDismissChoice;
    /**
     * Always the parcelable form: the constructors only accept that type, and the factories wrap
     * Serializable listeners before calling them.
     */
    private final ParcelableOnItemClickListener<ActivityT, T> _clickListener;

    /**
     * @param titleId          title string resource id
     * @param items            list items to display
     * @param addDismissChoice adds a dismiss entry at the end of the list
     * @param dismisAction     listener called with the selected item
     */
    private PersistentPickListDialog(int titleId, List<T> items, boolean addDismissChoice,
                                     ParcelableOnItemClickListener<ActivityT, T> dismisAction) {
        super(titleId);
        _items = items;
        _addDismissChoice = addDismissChoice;
        _clickListener = dismisAction;
    }

    private PersistentPickListDialog(LS title, List<T> items, boolean addDismissChoice,
                                     ParcelableOnItemClickListener<ActivityT, T> dismisAction) {
        super(title);
        _items = items;
        _addDismissChoice = addDismissChoice;
        _clickListener = dismisAction;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them after the base class: item list,
     * dismiss flag, listener, cancelable flag. Changing one side without the other misreads every
     * later value.
     */
    private PersistentPickListDialog(ParcelReader reader) {
        super(reader);
        _items = reader.readTypedList();
        _addDismissChoice = reader.readBool();
        _clickListener = reader.readMibetroParcelable();
        _isCancelable = reader.readBool();
    }

    /**
     * Wraps each enum constant in an EnumItem, keeping order; an empty input gives an empty list.
     */
    private static <EnumT extends Enum<EnumT> & Displayable> List<EnumItem<EnumT>> convertEnumItems
            (List<EnumT> enumItems) {
        List<EnumItem<EnumT>> res = new ArrayList<EnumItem<EnumT>>();
        for (EnumT enumItem : enumItems) {
            res.add(new EnumItem<>(enumItem));
        }
        return res;
    }

    /**
     * Array variant; the fixed-size view from Arrays.asList is only iterated.
     */
    private static <EnumT extends Enum<EnumT> & Displayable> List<EnumItem<EnumT>> convertEnumItems
            (EnumT[] enumItems) {
        return convertEnumItems(Arrays.asList(enumItems));
    }

    private static <ActivityT extends BaseActivity, EnumT extends Enum<EnumT> & Displayable>
    OnItemClickListener<ActivityT, EnumItem<EnumT>> convertEnumListener(
            OnItemClickListener<ActivityT, EnumT> clickListener) {
        return new OnItemClickListenerEnumWrapper<>(clickListener);
    }

    /**
     * Text counterpart of convertEnumItems: one StringItem per string, in the same order.
     */
    private static List<StringItem> convertStringItems(List<String> enumItems) {
        List<StringItem> result = new ArrayList<StringItem>();
        for (String enumItem : enumItems) {
            result.add(new StringItem(enumItem));
        }
        return result;
    }

    private static List<StringItem> convertStringItems(String[] enumItems) {
        return convertStringItems(Arrays.asList(enumItems));
    }

    private static <ActivityT extends BaseActivity> OnItemClickListener<ActivityT, StringItem>
    convertStringListener(OnItemClickListener<ActivityT, String> clickListener) {
        return new OnItemClickListenerStringWrapper<>(clickListener);
    }

    public static <ActivityT extends BaseActivity, T extends Displayable & MibetroParcelable> PersistentPickListDialog<ActivityT,
            T> createDialog(int titleId, List<T> items, OnItemClickListener<ActivityT, T> listener) {
        return createDialog(titleId, items, false, listener);
    }

    /**
     * The Serializable listener is wrapped so that the stored listener can be persisted along with
     * the dialog.
     */
    public static <ActivityT extends BaseActivity, T extends Displayable & MibetroParcelable> PersistentPickListDialog<ActivityT,
            T> createDialog(int titleId, List<T> items, boolean addDismissChoice,
                            OnItemClickListener<ActivityT, T> listener) {
        return new PersistentPickListDialog<>(titleId, items, addDismissChoice,
                new OnItemClickListenerParcelableWrapper<>(listener));
    }

    /**
     * The listener is already parcelable, so it is stored without a wrapper.
     */
    public static <ActivityT extends BaseActivity, T extends Displayable & MibetroParcelable>
    PersistentPickListDialog<ActivityT, T> createDialog(int titleId, List<T> items, boolean addDismissChoice,
                                                        ParcelableOnItemClickListener<ActivityT, T> listener) {
        return new PersistentPickListDialog<>(titleId, items, addDismissChoice, listener);
    }


    public static <ActivityT extends BaseActivity, T extends Displayable & MibetroParcelable> PersistentPickListDialog<ActivityT,
            T> createDialog(LS title, List<T> items, OnItemClickListener<ActivityT, T> listener) {
        return createDialog(title, items, false, listener);
    }

    public static <ActivityT extends BaseActivity, T extends Displayable & MibetroParcelable> PersistentPickListDialog<ActivityT,
            T> createDialog(LS title, List<T> items, boolean addDismissChoice, OnItemClickListener<ActivityT, T> listener) {
        return new PersistentPickListDialog<>(title, items, addDismissChoice,
                new OnItemClickListenerParcelableWrapper<>(listener));
    }

    /**
     * Untitled variant: it passes a null LS title and always adds the dismiss row; the cast
     * selects the LS-title overload.
     */
    public static <ActivityT extends BaseActivity, T extends Displayable & MibetroParcelable> PersistentPickListDialog<ActivityT,
            T> createDialog(List<T> items, OnItemClickListener<ActivityT, T> listener) {
        return createDialog((LS) null, items, true, listener);
    }

    // Enum

    public static <ActivityT extends BaseActivity, EnumT extends Enum<EnumT> & Displayable>
    PersistentPickListDialog<ActivityT, ?> createEnumDialog(int titleId, List<EnumT> items,
                                                            OnItemClickListener<ActivityT, EnumT> listener) {
        return createEnumDialog(titleId, items, false, listener);
    }

    public static <ActivityT extends BaseActivity, EnumT extends Enum<EnumT> & Displayable>
    PersistentPickListDialog<ActivityT, ?> createEnumDialog(int titleId, List<EnumT> items, boolean addDismissChoice,
                                                            OnItemClickListener<ActivityT, EnumT> listener) {
        // Items become EnumItem rows, and the listener is wrapped twice. Inside,
        // OnItemClickListenerEnumWrapper unwraps enumValue; outside,
        // OnItemClickListenerParcelableWrapper makes it persistable. The return type uses a
        // wildcard because the row type is EnumItem<EnumT>, not EnumT.
        return new PersistentPickListDialog<>(titleId, convertEnumItems(items), addDismissChoice,
                new OnItemClickListenerParcelableWrapper<>(convertEnumListener(listener)));
    }

    public static <ActivityT extends BaseActivity, EnumT extends Enum<EnumT> & Displayable>
    PersistentPickListDialog<ActivityT, ?> createEnumDialog(int titleId, EnumT[] items,
                                                            OnItemClickListener<ActivityT, EnumT> listener) {
        return createEnumDialog(titleId, items, false, listener);
    }

    public static <ActivityT extends BaseActivity, EnumT extends Enum<EnumT> & Displayable>
    PersistentPickListDialog<ActivityT, ?> createEnumDialog(int titleId, EnumT[] items, boolean addDismissChoice,
                                                            OnItemClickListener<ActivityT, EnumT> listener) {
        return new PersistentPickListDialog<>(titleId, convertEnumItems(items), addDismissChoice,
                new OnItemClickListenerParcelableWrapper<>(convertEnumListener(listener)));
    }

    public static <ActivityT extends BaseActivity, EnumT extends Enum<EnumT> & Displayable>
    PersistentPickListDialog<ActivityT, ?> createEnumDialog(LS title, List<EnumT> items,
                                                            OnItemClickListener<ActivityT, EnumT> listener) {
        return createEnumDialog(title, items, false, listener);
    }

    public static <ActivityT extends BaseActivity, EnumT extends Enum<EnumT> & Displayable>
    PersistentPickListDialog<ActivityT, ?> createEnumDialog(LS title, List<EnumT> items, boolean addDismissChoice,
                                                            OnItemClickListener<ActivityT, EnumT> listener) {
        return new PersistentPickListDialog<>(title, convertEnumItems(items), addDismissChoice,
                new OnItemClickListenerParcelableWrapper<>(convertEnumListener(listener)));
    }

    public static <ActivityT extends BaseActivity, EnumT extends Enum<EnumT> & Displayable>
    PersistentPickListDialog<ActivityT, ?> createEnumDialog(LS title, EnumT[] items,
                                                            OnItemClickListener<ActivityT, EnumT> listener) {
        return createEnumDialog(title, items, false, listener);
    }

    public static <ActivityT extends BaseActivity, EnumT extends Enum<EnumT> & Displayable>
    PersistentPickListDialog<ActivityT, ?> createEnumDialog(LS title, EnumT[] items, boolean addDismissChoice,
                                                            OnItemClickListener<ActivityT, EnumT> listener) {
        return new PersistentPickListDialog<>(title, convertEnumItems(items), addDismissChoice,
                new OnItemClickListenerParcelableWrapper<>(convertEnumListener(listener)));
    }

    // String

    public static <ActivityT extends BaseActivity>
    PersistentPickListDialog<ActivityT, ?> createStringsDialog(int titleId, List<String> items, boolean addDismissChoice,
                                                               OnItemClickListener<ActivityT, String> listener) {
        // Same two-layer listener wrapping as the enum factories, with StringItem rows; the
        // caller's listener still receives plain strings.
        return new PersistentPickListDialog<>(titleId, convertStringItems(items), addDismissChoice,
                new OnItemClickListenerParcelableWrapper<>(convertStringListener(listener)));
    }

    public static <ActivityT extends BaseActivity>
    PersistentPickListDialog<ActivityT, ?> createStringsDialog(int titleId, String[] items, boolean addDismissChoice,
                                                               OnItemClickListener<ActivityT, String> listener) {
        return new PersistentPickListDialog<>(titleId, convertStringItems(items), addDismissChoice,
                new OnItemClickListenerParcelableWrapper<>(convertStringListener(listener)));
    }

    //Miscellaneous

    public static <ActivityT extends BaseActivity>
    PersistentPickListDialog<ActivityT, ?> createYesNoDialog(int titleId, OnItemClickListener<ActivityT, YesNo> listener) {
        // Offers every YesNo constant in declaration order, with no dismiss row.
        return createEnumDialog(titleId, YesNo.values(), false, listener);
    }

    /**
     * Holds one component_pick_list_item row: label, padding and icon all go to the text view
     * found by id, while clicks attach to the whole row view.
     */
    public static class PickListItemViewHolder extends RecyclerView.ViewHolder {

        private final View _root;
        private final TextView _text;

        private PickListItemViewHolder(@NonNull View itemView) {
            super(itemView);
            _root = itemView;
            _text = _root.findViewById(R.id.pick_list_item_text);
        }

        /**
         * Sets the left padding to level times the dp indent and resets the other three paddings
         * to 0; for example, level 3 gives 3 × dp2px(14) pixels.
         */
        public void setIndent(int level) {
            Context context = _text.getContext();
            _text.setPadding(level * Tools.dp2px(context, LEVEL_INDENT_DP), 0, 0, 0);
        }

        public void setLabel(String label) {
            _text.setText(label);
        }

        public void setOnClickListener(View.OnClickListener clickListener) {
            _root.setOnClickListener(clickListener);
        }

        /**
         * Puts the ic_edit_selection drawable at the start of the text, or clears it when show is
         * false; the drawable is fetched on every call and the padding is set either way.
         */
        public void setShowIcon(boolean show) {
            Context context = _text.getContext();
            Drawable subMenuIcon = ContextCompat.getDrawable(context, R.drawable.ic_edit_selection);
            _text.setCompoundDrawablesRelativeWithIntrinsicBounds(!show? null : subMenuIcon , null, null, null);
            _text.setCompoundDrawablePadding(Tools.dp2px(context, LEVEL_ICON_PADDING_DP));
        }

    }

    /**
     * Items that implement this get icon and padding from HierarchicalPickListAdapter; getAdapter
     * checks only the first row for it.
     */
    public interface HierarchicalListItem {
        int getLevel();
    }


    /**
     * hierarchical adapter that supports indentation of items
     */
    public static class HierarchicalPickListAdapter<ActivityT extends BaseActivity, T extends Displayable & MibetroParcelable>
            extends PickListAdapter<ActivityT, T> {

        /**
         * Set by getAdapter when the first item's level is 0; when true, every offset is lowered
         * by one.
         */
        private final boolean _levelStartFromZero;

        public HierarchicalPickListAdapter(MibetroContext context,
                                           PersistentAlertDialogFragment<ActivityT> dialogFragment,
                                           PersistentPickListDialog<ActivityT, T> persistentDialog,
                                           boolean levelStartFromZero) {
            super(context, dialogFragment, persistentDialog);
            _levelStartFromZero = levelStartFromZero;
        }

        @Override
        public void onBindViewHolder(@NonNull PickListItemViewHolder holder, int position) {
            // The base binding sets the label and click handler first; this override only adds the
            // icon and padding.
            super.onBindViewHolder(holder, position);

            PickListItemWrapper<T> currentItem = getItem(position);

            // The dismiss row is ruled out first because getItem throws for it.
            if (!currentItem.isDismissItem() && currentItem.getItem() instanceof HierarchicalListItem) {

                HierarchicalListItem listItem = (HierarchicalListItem) currentItem.getItem();

                // indentation follows the item position
                int offset = currentItem.getItem() instanceof HierarchicalListItem ? position : 0;
                // Example: with zero-based levels, positions 0 and 1 both get offset 0 and
                // position 3 gets 2; otherwise position 3 gets 3. Math.max keeps position 0 from
                // going negative.
                if (_levelStartFromZero) {
                    offset = Math.max(0, offset - 1);
                }

                // The icon shows only for levels above 0, so level-0 rows have none.
                holder.setShowIcon(listItem.getLevel() > 0 ? true : false);
                holder.setIndent(offset);

            }

        }
    }

    /**
     * One adapter row: either a real item with its id, or the dismiss row, which carries no item.
     */
    public static class PickListItemWrapper<T extends Displayable & MibetroParcelable> {
        private final int _id;
        private final T _item;

        private final boolean _isDismissItem;

        public PickListItemWrapper(int id, T item) {
            this(id, item, false);
        }

        private PickListItemWrapper(int id, T item, boolean isDismissItem) {
            _id = id;
            _item = item;
            _isDismissItem = isDismissItem;
        }

        /**
         * Built with id 0 and a null item; only isDismissItem tells it apart from a real row.
         */
        public static <T extends Displayable & MibetroParcelable> PickListItemWrapper<T> createDismissItem() {
            return new PickListItemWrapper(0, null, true);
        }

        /**
         * The dismiss row uses the shared dismiss-button string; other rows defer to the wrapped
         * item.
         */
        public LS getDisplayableName() {
            return _isDismissItem ? LS.fromResId(R.string.Cmn_DlgBtn_Dismiss) : _item.getDisplayableName();
        }

        public int getId() {
            return _id;
        }

        /**
         * Throws for the dismiss row, so callers test isDismissItem first, as both adapters and
         * getAdapter do.
         */
        public T getItem() {
            if (_isDismissItem) {
                throw new IllegalStateException("Dismiss list item has no data assigned");
            }
            return _item;
        }

        public boolean isDismissItem() {
            return _isDismissItem;
        }
    }


    /**
     * general pick list adapter that just supports item selection
     */
    public static class PickListAdapter<ActivityT extends BaseActivity, T extends Displayable & MibetroParcelable>
            extends ListAdapter<PickListItemWrapper<T>, PickListItemViewHolder> {

        private final MibetroContext _context;
        private final PersistentAlertDialogFragment<ActivityT> _dialogFragment;
        private final PersistentPickListDialog<ActivityT, T> _persistentDialog;

        public PickListAdapter(MibetroContext context,
                               PersistentAlertDialogFragment<ActivityT> dialogFragment,
                               PersistentPickListDialog<ActivityT, T> persistentDialog) {
            super(new DiffUtil.ItemCallback<PickListItemWrapper<T>>() {
                @Override
                public boolean areItemsTheSame(@NonNull PickListItemWrapper<T> oldItem, @NonNull PickListItemWrapper<T> newItem) {
                    // Identity is the wrapper id from getWrappedItemsList, which is the item's
                    // list index.
                    return oldItem.getId() == newItem.getId();
                }

                @Override
                public boolean areContentsTheSame(@NonNull PickListItemWrapper<T> oldItem, @NonNull PickListItemWrapper<T> newItem) {
                    // Names are compared after translation through the MibetroContext, so two
                    // different LS values with the same text count as unchanged; a null name
                    // matches only another null name.
                    if (oldItem.getDisplayableName() == null) {
                        return newItem.getDisplayableName() == null;
                    } else {
                        // compare translated values
                        return newItem.getDisplayableName() != null
                                && context.getString(oldItem.getDisplayableName())
                                .equals(context.getString(newItem.getDisplayableName()));
                    }
                }
            });
            _context = context;
            _dialogFragment = dialogFragment;
            _persistentDialog = persistentDialog;
        }

        @NonNull
        @Override
        public PickListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflates without attaching to the parent, so the RecyclerView can attach the row
            // itself.
            View row = inflater.inflate(R.layout.component_pick_list_item, parent, false);
            return new PickListItemViewHolder(row);
        }

        @Override
        public void onBindViewHolder(@NonNull PickListItemViewHolder holder, int position) {
            final PickListItemWrapper<T> item = getItem(position);
            // The label is translated at bind time through the MibetroContext, not the view's
            // context.
            holder.setLabel(_context.getString(item.getDisplayableName()));
            holder.setOnClickListener(new SafeClickListener() {
                @Override
                public void handle() {
                    // getAdapter passes this dialog and the fragment; with this check, a missing
                    // one fails on tap.
                    if (_dialogFragment == null || _persistentDialog == null) {
                        throw new IllegalStateException("Dialog instance must be defined");
                    }
                    // The dialog is dismissed first, then the listener runs with the fragment's
                    // target activity; for the dismiss row, dismissing is the only step.
                    _persistentDialog.dismissPersistentDialog(_dialogFragment);
                    if (!item.isDismissItem()) {
                        _persistentDialog.onItemClick(_dialogFragment.getTargetActivity(), item.getItem());
                    }
                }
            });

        }
    }


    /**
     * Ids run from 0 to n-1 in list order, and the dismiss row, when requested, is appended last;
     * an empty list with the flag set yields only the dismiss row.
     */
    private List<PickListItemWrapper<T>> getWrappedItemsList() {

        List<PickListItemWrapper<T>> listItems = new ArrayList<>(_items.size());

        int id = 0;

        for (int i = 0, n = _items.size(); i < n; i++) {
            T item = _items.get(i);
            listItems.add(new PickListItemWrapper<>(id++, item));
        }

        if (_addDismissChoice) {
            listItems.add(PickListItemWrapper.createDismissItem());
        }

        return listItems;
    }

    /**
     * Called from the adapter's click handler, which can reach this private method because the
     * adapter is nested in this class.
     */
    private void onItemClick(ActivityT activity, T item) {
        _clickListener.onClick(activity, item);
    }

    /**
     * Only the first row decides: if it is a HierarchicalListItem, all rows go to
     * HierarchicalPickListAdapter, which still checks each row itself. An empty list, or one that
     * starts with the dismiss row, gets the plain adapter. Example: a first item on level 0 yields
     * levelStartAtZero true.
     */
    private PickListAdapter<ActivityT, T> getAdapter(MibetroContext context,
                                                     PersistentAlertDialogFragment<ActivityT> dialogFragment,
                                                     List<PickListItemWrapper<T>> listItems) {
        PickListAdapter<ActivityT, T> adapter;

        // determines if list items are hierarchical
        Displayable item = listItems.isEmpty() || listItems.get(0).isDismissItem() ? null : listItems.get(0).getItem();

        if (item instanceof HierarchicalListItem) {
            // levels start at zero when the first item is on level 0
            boolean levelStartAtZero = ((HierarchicalListItem) item).getLevel() == 0;
            adapter = new HierarchicalPickListAdapter<>(context, dialogFragment, this, levelStartAtZero);
        } else {
            adapter = new PickListAdapter<>(context, dialogFragment, this);
        }
        return adapter;
    }


    /**
     * Builds a fresh AlertDialog with a custom title and a list body on every call; the returned
     * wrapper carries the same cancelable flag that the builder got.
     */
    @Override
    public CancellableAlertDialogWrapper createDialogInstance(MibetroContext context,
                                                              final PersistentAlertDialogFragment<ActivityT> dialogFragment) {
        // Inflation and the builder use the fragment's context. The MibetroContext passed in is
        // used for translating text.
        final android.content.Context dialogContext = dialogFragment.requireContext();
        View dialogContent = LayoutInflaterWrapper.getInstance(dialogContext)
                .inflate(R.layout.dialog_pick_list, null);

        View customTitle = LayoutInflaterWrapper.getInstance(dialogContext)
                .inflate(R.layout.component_pick_list_title, null);

        final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
        builder.setCancelable(_isCancelable);
        builder.setView(dialogContent);

        builder.setCustomTitle(customTitle);

        final AlertDialog dialog = builder.create();

        // set up title part
        TextView titleText = customTitle.findViewById(R.id.dialog_pick_list_title);
        // The title comes from the base class, as a resource or LS title, and passes through
        // Tools.nvl before translation; the untitled factory sets it to null.
        titleText.setText(context.getString(Tools.nvl(getTitle())));

        ImageButton closeButton = customTitle.findViewById(R.id.dialog_pick_list_close);
        // When not cancelable, the close button is hidden and its listener cleared, matching
        // builder.setCancelable.
        closeButton.setVisibility(_isCancelable ? View.VISIBLE : View.GONE);
        closeButton.setOnClickListener(_isCancelable ? new SafeClickListener() {
            @Override
            public void handle() {
                dismissPersistentDialog(dialogFragment);
            }
        } : null);

        // setup recycler
        RecyclerView recyclerView = dialogContent.findViewById(R.id.dialog_pick_list_recycler);

        // Rows are rebuilt from _items on every call, so a recreated dialog shows the list read
        // back by the reader constructor.
        List<PickListItemWrapper<T>> listItems = getWrappedItemsList();
        PickListAdapter<ActivityT, T> adapter = getAdapter(context, dialogFragment, listItems);

        LinearLayoutManager layoutManager = new LinearLayoutManager(dialogContext);
        DividerItemDecoration dividerDecoration = new DividerItemDecoration();
        dividerDecoration.setShowDividers(2);
        dividerDecoration.setDrawable(ContextCompat.getDrawable(dialogContext, R.drawable.pin_line_divider_padded));

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(dividerDecoration);

        // Hands the rows to the ListAdapter, which compares them using the DiffUtil callback
        // defined in PickListAdapter.
        adapter.submitList(listItems);

        return new CancellableAlertDialogWrapper(dialog, _isCancelable);
    }


    /**
     * Takes effect the next time createDialogInstance runs, and is kept across persistence by
     * writeToParcel.
     */
    public void setCancelable(boolean isCancelable) {
        _isCancelable = isCancelable;
    }

    @Override
    public void writeToParcel(ParcelWriter writer) {
        super.writeToParcel(writer);
        writer.writeTypedList(_items);
        writer.writeBool(_addDismissChoice);
        writer.writeMibetroParcelable(_clickListener);
        writer.writeBool(_isCancelable);
    }

}
