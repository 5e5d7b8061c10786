/*
 * Shows one invoice line as a row of four label/value pairs: description, unit cost, quantity and
 * amount. The constructor finds each LabelValueLayout once and sets its fixed label text. After
 * that the setters only replace the value text, so a row can be refilled many times with no
 * further lookups. setOnClickListener attaches to the whole row view rather than to a single
 * field.
 */
package com.mibetro.customerportal.ui.wo.invoice;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mibetro.customerportal.R;
import com.mibetro.customerportal.ui.controls.LabelValueLayout;

class InvoiceItemViewHolder extends RecyclerView.ViewHolder {
	private final View _root;
	private final LabelValueLayout _description;
	private final LabelValueLayout _unitCost;
	private final LabelValueLayout _quantity;
	private final LabelValueLayout _amount;

	/**
	 * The inflated row must contain all four ids; if one is missing, findViewById returns null and
	 * the label setup throws.
	 */
	public InvoiceItemViewHolder(View view) {
		super(view);
		_root = view;
		_description = view.findViewById(R.id.invoice_item_description);
		_description.getLabelView().setText(R.string.Wo_CellTitle_Description);
		_unitCost = view.findViewById(R.id.invoice_item_unit_cost);
		_unitCost.getLabelView().setText(R.string.Wo_CellTitle_Price);
		_quantity = view.findViewById(R.id.invoice_item_quantity);
		_quantity.getLabelView().setText(R.string.Wo_CellTitle_Quantity);
		_amount = view.findViewById(R.id.invoice_item_amount);
		_amount.getLabelView().setText(R.string.Wo_CellTitle_Amount);
	}

	public void setAmount(String value) {
		_amount.getValueView().setText(value);
	}

	public void setDescription(String description) {
		_description.getValueView().setText(description);
	}

	public void setOnClickListener(View.OnClickListener onClickListener) {
		_root.setOnClickListener(onClickListener);
	}

	public void setQuantity(String value) {
		_quantity.getValueView().setText(value);
	}

	public void setUnitCost(String value) {
		_unitCost.getValueView().setText(value);
	}
}
