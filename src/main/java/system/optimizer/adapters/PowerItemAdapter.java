/*
 * Shows a list of TextValue entries as single-text rows in a RecyclerView. Each power_itemlist row
 * holds one text view, filled with the entry's text when RecyclerView binds the row to a position.
 */
package system.optimizer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import system.optimizer.R;
import system.optimizer.model.TextValue;

public class PowerItemAdapter extends RecyclerView.Adapter<PowerItemAdapter.PowerItemViewHolder> {
    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so changes need an
     * adapter notification.
     */
    public List<TextValue> items;

    public class PowerItemViewHolder extends RecyclerView.ViewHolder {
        public TextView text;

        public PowerItemViewHolder(View itemview) {
            super(itemview);
            // Looked up once per row here so that binding only sets text.
            this.text = itemview.findViewById(R.id.items);
        }
    }

    public PowerItemAdapter(List<TextValue> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(PowerItemAdapter.PowerItemViewHolder holder, int position) {

        TextValue item = this.items.get(position);


        // Only the text part of the entry is shown.
        holder.text.setText(item.getText());

    }

    @Override
    public PowerItemAdapter.PowerItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.power_itemlist, parent, false);

        return new PowerItemAdapter.PowerItemViewHolder(view);
    }
}
