/*
 * RecyclerView list adapter for one category's invoice lines. Each row is inflated from
 * activity_invoice_item and bound with the description, plus unit cost, amount and quantity
 * formatted through LS and resolved to strings by the Mibetro context. The activity keeps one
 * instance per category and submits a fresh list on every fill.
 */
package com.mibetro.customerportal.ui.wo.invoice;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.ListAdapter;

import com.mibetro.common.localization.LS;
import com.mibetro.corrigonet.MibetroContext;
import com.mibetro.corrigonet.locale.currency.CurrencyContext;
import com.mibetro.customerportal.R;

class InvoiceItemAdapter extends ListAdapter<InvoiceItem, InvoiceItemViewHolder> {

    private final MibetroContext _context;
    private final CurrencyContext _currencyContext;
    private final BaseInvoiceActivity _activity;

    public InvoiceItemAdapter(BaseInvoiceActivity activity, MibetroContext context, CurrencyContext currencyContext) {
        // With both callbacks returning false, DiffUtil never matches an old item to a new one, so
        // each submitList rebinds all rows instead of keeping unchanged ones.
        super(new DiffUtil.ItemCallback<InvoiceItem>() {
            @Override
            public boolean areItemsTheSame(InvoiceItem oldItem, InvoiceItem newItem) {
                return false; // every item is treated as changed
            }

            @Override
            public boolean areContentsTheSame(InvoiceItem oldItem, InvoiceItem newItem) {
                return false; // every item is treated as changed
            }
        });
        _activity = activity;
        _context = context;
        _currencyContext = currencyContext;
    }

    @Override
    public final InvoiceItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new InvoiceItemViewHolder(inflater.inflate(R.layout.activity_invoice_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(InvoiceItemViewHolder holder, int position) {
        InvoiceItem item = getItem(position);
        holder.setDescription(item.getDescription());
        // Unit cost and amount use the currency context passed at construction, which is the work
        // order's; quantity is formatted as a plain decimal with no currency.
        holder.setUnitCost(_context.getString(LS.formatMoney(item.getUnitCost(), _currencyContext)));
        holder.setAmount(_context.getString(LS.formatMoney(item.getAmount(), _currencyContext)));
        holder.setQuantity(_context.getString(LS.formatDecimalQuantity(item.getQuantity())));
    }
}
