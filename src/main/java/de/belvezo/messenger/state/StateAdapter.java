/*
 * Binds the status rows. Each CheckState pairs a text with a checked flag, which are shown as the
 * text and a check mark, and only row 0 shows an edit button. Row clicks and edit-button clicks
 * are forwarded with their layout position to the StateAdapterListener. The listener owns the
 * selection logic and mutates these CheckState objects in place.
 */
package de.belvezo.messenger.state;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.vanniktech.emoji.EmojiTextView;

import de.belvezo.messenger.R;
import de.belvezo.messenger.util.list.ListAdapter;

import java.util.List;

public class StateAdapter extends ListAdapter<StateAdapter.ViewHolder, StateAdapter.CheckState> {

    private StateAdapterListener stateAdapterListener;

    public StateAdapter(Context context, List<CheckState> chatStates, StateAdapterListener stateAdapterListener) {
        super(context, chatStates);
        this.stateAdapterListener = stateAdapterListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_state, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CheckState state = getItem(position);
        // INVISIBLE rather than GONE keeps the check mark's space, so the texts stay aligned.
        holder.checkImage.setVisibility(state.isChecked() ? View.VISIBLE : View.INVISIBLE);

        String stateText = state.getName();
        // A null name shows the custom-state hint where the text would be.
        if(stateText == null) {
            holder.stateText.setHint(R.string.custom_state);
        }

        holder.stateText.setText(stateText);
        // Only position 0, the custom slot, gets the edit button; the other rows hide it but keep
        // its space.
        holder.editStateButton.setVisibility(position != 0 ? View.INVISIBLE : View.VISIBLE);
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView editStateButton;
        private ImageView checkImage;
        private EmojiTextView stateText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            checkImage = itemView.findViewById(R.id.checkImage);
            stateText = itemView.findViewById(R.id.stateText);

            editStateButton = itemView.findViewById(R.id.editStateButton);
            // The position is read when the click happens, not when the row is bound, so it
            // matches the row's current place in the layout.
            editStateButton.setOnClickListener(v -> stateAdapterListener.onEditState(v, getLayoutPosition()));
            itemView.setOnClickListener(v -> stateAdapterListener.onClick(v, getLayoutPosition()));
        }
    }

    public static class CheckState {

        private boolean checked;
        private String name;

        public CheckState(boolean checked,  String name) {
            this.checked = checked;
            this.name = name;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * Only null counts as unnamed; an empty string still counts as a name.
         */
        public boolean hasName() {
            return name != null;
        }
    }
}
