/*
 * Shows an editable list of port-knocking rules, with a header row, one row per rule and an add
 * row. Each PortRuleItem picks its row type: -1 if it has header text, 0 if it holds a rule, 2
 * otherwise. The adapter keeps the caller's list and reorders it in place during drags. Port,
 * type, add and remove edits are passed to RuleChangeListener with the row's adapter position, and
 * the owner updates the data. Each item gets a stable id from a per-adapter counter the first time
 * it is asked for.
 */
package com.server.auditor.ssh.client.fragments.snippets;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.RecyclerView;

import com.rengwuxian.materialedittext.MaterialEditText;
import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.portknock.CustomKnock;
import com.server.auditor.ssh.client.portknock.KnockProtocol;
import com.server.auditor.ssh.client.utils.dialog.AlertDialogFactory;

import java.util.Collections;
import java.util.List;

public class PortKnockingAdapter extends RecyclerView.Adapter<PortKnockingAdapter.RuleViewHolder> implements ItemMoveCallback {

    /**
     * Spinner labels in index order TCP, UDP, Pause; binding uses the protocol's ordinal as the
     * spinner index, and the spinner listener maps the index back the same way.
     */
    private static final String[] TYPE_LABELS = {KnockProtocol.TCP.name() + " Packet", KnockProtocol.UDP.name() + " Packet", KnockProtocol.Pause.name()};
    private List<PortRuleItem> items;
    /**
     * Package-visible so DragTouchListener can read it; may be null, in which case drag handles do
     * nothing.
     */
    DragStartListener dragStartListener;
    private RuleChangeListener ruleListener;
    /**
     * Last id handed out; the first item that needs an id gets 1.
     */
    private int nextItemId = 0;
    /**
     * When true, empty ports on rule rows are flagged as required at bind time.
     */
    private boolean showErrors = false;

    public PortKnockingAdapter(List<PortRuleItem> items, RuleChangeListener ruleListener, DragStartListener listener) {
        this.items = items;
        this.ruleListener = ruleListener;
        dragStartListener = listener;
        setHasStableIds(true);
    }

    private void attachDragListener(final EditableRuleViewHolder holder) {
        holder.dragAnchor.setOnTouchListener(new DragTouchListener(this, holder));
    }

    @Override
    public long getItemId(int position) {
        // Ids are stored on the item, so a row keeps its id when it is moved. For example, three
        // new items asked in order get ids 1, 2 and 3; asking again returns the same values.
        if (items.get(position).getItemId() < 0) {
            nextItemId++;
            items.get(position).setItemId(nextItemId);
        }

        return items.get(position).getItemId();
    }

    @Override
    public RuleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        // Only editable rows (type 0) get the spinner, port field and drag handle; header and add
        // rows leave those fields null.
        if (viewType == 0) {
            View ruleView = layoutInflater.inflate(R.layout.port_knocking_editable_item_layout, parent, false);
            EditableRuleViewHolder viewHolder = new EditableRuleViewHolder(ruleView, ruleListener);
            attachDragListener(viewHolder);
            return viewHolder;
        } else if (viewType == -1) {
            return new RuleViewHolder(layoutInflater.inflate(R.layout.port_knocking_header_layout, parent, false), ruleListener);
        }

        // Any type other than 0 and -1 falls through to the add-row layout.
        View ruleView = layoutInflater.inflate(R.layout.add_port_knocking_item_layout, parent, false);
        return new RuleViewHolder(ruleView, ruleListener);
    }

    @Override
    public void onBindViewHolder(RuleViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        // Only rule rows bind data; header and add rows have no bound fields.
        if (viewType == 0){
            CustomKnock dataItem = items.get(position).rule;

            // Holders are recycled, so a previous row's error is cleared before deciding on a new
            // one.
            holder.portField.setError(null);
            // A port of 0 means "not set" and is shown as an empty field.
            if (dataItem.getPort() != 0) {
                holder.portField.setText(String.valueOf(dataItem.getPort()));
            } else {
                holder.portField.setText("");
                if (showErrors) {
                    // The last position is excluded, so the trailing row is never flagged.
                    if (position < items.size() - 1) {
                        holder.portField.setError(holder.itemView.getContext().getString(R.string.required_field));
                    }
                }
            }
            holder.typeSpinner.setSelection(dataItem.getType().ordinal());
            // Pause rules reuse the port field for a duration, so the label and hint switch to
            // time wording.
            if (dataItem.getType() != KnockProtocol.Pause) {
                holder.portField.setFloatingLabelText(holder.portField.getContext().getString(R.string.port_knocking_port_title));
                holder.portField.setHint(holder.portField.getContext().getString(R.string.port_knocking_port_title));
            } else {
                holder.portField.setFloatingLabelText(holder.portField.getContext().getString(R.string.port_knocking_time_title));
                holder.portField.setHint(holder.portField.getContext().getString(R.string.port_knocking_duration_text));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    /**
     * Only stores the flag; rows change at their next bind, so the caller must refresh the list to
     * show or hide errors.
     */
    public void setShowErrors(boolean showErrors) {
        this.showErrors = showErrors;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Base holder for every row type. It wires the add button if the layout has one, which only
     * the add row's layout is expected to hold.
     */
    static class RuleViewHolder extends RecyclerView.ViewHolder {
        AppCompatSpinner typeSpinner;
        MaterialEditText portField;
        View removeButton;
        ArrayAdapter<String> typeAdapter;
        RuleChangeListener listener;

        RuleViewHolder(View ruleView, RuleChangeListener listener) {
            super(ruleView);
            View view = ruleView.findViewById(R.id.add_line_button);
            // Layouts without an add_line_button get no click handler.
            if (view != null) {
                view.setOnClickListener(v -> listener.onAddRule());
            }
            this.listener = listener;
        }
    }

    /**
     * Holder for a rule row: type spinner, port or duration field, remove button and drag handle.
     */
    static class EditableRuleViewHolder extends RuleViewHolder {
        View dragAnchor;

        EditableRuleViewHolder(View ruleView, RuleChangeListener listener) {
            super(ruleView, listener);
            typeSpinner = ruleView.findViewById(R.id.typeSpinner);
            portField = ruleView.findViewById(R.id.portValue);
            removeButton = ruleView.findViewById(R.id.removeRule);
            typeAdapter = new ArrayAdapter<>(ruleView.getContext(), R.layout.port_knocking_type_spinner_item, TYPE_LABELS);
            typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            dragAnchor = ruleView.findViewById(R.id.drag_anchor_view);

            typeSpinner.setAdapter(typeAdapter);
            typeSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this));
            removeButton.setOnClickListener(view -> {
                int itemAdapterPosition = getAdapterPosition();
                // NO_POSITION means the holder is not bound to a current adapter row (for example
                // during removal), so the click is ignored.
                if (listener != null && itemAdapterPosition != RecyclerView.NO_POSITION) {
                    listener.onRemoveRule(getAdapterPosition());
                }
            });

            // Tapping the port field opens a dialog pre-filled with the current value instead of
            // editing inline.
            portField.setOnClickListener(view -> {
                // Position is captured when the dialog opens and is the one reported on OK.
                final int position = getAdapterPosition();
				AlertDialog.Builder builder = new AlertDialog.Builder(ruleView.getContext());
        		final AlertDialogFactory dialogFactory = new AlertDialogFactory(builder);
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(ruleView.getContext())
                        .inflate(R.layout.port_knocking_edit_field, null);
                final MaterialEditText editText = linearLayout.findViewById(R.id.text1);
                editText.setText(portField.getText());
                final AlertDialog alertDialog = dialogFactory.getBuilder()
                        .setTitle(portField.getContext().getString(R.string.set_value))
                        .setView(linearLayout)
                        .setPositiveButton(android.R.string.ok, null)
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss())
                        .show();
                // The OK listener is replaced after show() so that invalid input keeps the dialog
                // open with an error instead of dismissing it.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                            editText.setError(null);
                            String editTextValue = editText.getText().toString();
                            if (TextUtils.isEmpty(editTextValue)) {
                                editText.setError(editText.getContext().getString(R.string.required_field));
                            } else if (!(editTextValue.length() <= 5 && TextUtils.isDigitsOnly(editTextValue)
                                    && Integer.valueOf(editTextValue) <= 65535)) {
                                editText.setError(editText.getContext().getString(R.string.port_knocking_item_error_text));
                            } else {
                                portField.setText(editText.getText());
                                listener.onPortChanged(position, Integer.valueOf(editText.getText().toString()));
                                alertDialog.dismiss();
                            }
                        });

                // Focus goes to the dialog's field before the keyboard is forced open, so typing
                // goes there.
                editText.requestFocus();
                // "input_method" is the standard input-method service name
                // (Context.INPUT_METHOD_SERVICE).
                InputMethodManager inputMethodManager = (InputMethodManager) ruleView.getContext().getSystemService("input_method");
                if (inputMethodManager != null) {
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                }
            });
        }
    }

    /**
     * Moves an item by adjacent swaps, which shifts the items in between by one.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        boolean result = false;
        // the first and the last positions stay fixed
        if (toPosition > 0 && toPosition < items.size() - 1) {
            // Example: moving 1 to 3 swaps (1,2) and then (2,3). The moved item lands at 3, and
            // the former items 2 and 3 shift to 1 and 2.
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(items, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(items, i, i - 1);
                }
            }

            notifyItemMoved(fromPosition, toPosition);
            result = true;
        }

        // False when the target is the first or last position; the list is then unchanged and no
        // move is reported.
        return result;
    }

    /**
     * Receives row edits keyed by adapter position; the adapter does not change the CustomKnock
     * objects itself.
     */
    public interface RuleChangeListener {
        void onAddRule();

        void onRemoveRule(int position);

        void onTypeChanged(int position, KnockProtocol protocol);

        void onPortChanged(int position, int port);
    }

    /**
     * One list row. Header text takes precedence over a rule when choosing the row type.
     */
    static class PortRuleItem {
        String headerText;
        CustomKnock rule;
        /**
         * -1 marks an id that is not assigned yet; getItemId assigns one on first use.
         */
        int itemId = -1;

        public PortRuleItem(CustomKnock rule) {
            this.rule = rule;
        }

        public PortRuleItem(String headerText) {
            this.headerText = headerText;
        }

        public PortRuleItem() {
        }

        public void setItemId(int id) {
            itemId = id;
        }

        int getViewType() {
            if (!TextUtils.isEmpty(headerText))
                return -1;

            return rule == null ? 2 : 0;
        }

        public int getItemId() {
            return itemId;
        }
    }

}
