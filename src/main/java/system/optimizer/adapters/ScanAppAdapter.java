/*
 * Shows app icons in scan_cpu_apps rows while a scan runs. Rows are built by onCreateViewHolder
 * and filled by onBindViewHolder, which puts the icon of the NamedIcon entry at that position in
 * the image view and leaves the text blank.
 */
package system.optimizer.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import system.optimizer.R;
import system.optimizer.model.NamedIcon;

/**
 * Adapter for the app icons shown while scanning
 */
public class ScanAppAdapter extends RecyclerView.Adapter<ScanAppAdapter.ScanAppViewHolder> {

    /**
     * The adapter reads this list directly, so items added during a scan show only after the
     * adapter is notified.
     */
    public List<NamedIcon> items;

    public ScanAppAdapter(List<NamedIcon> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ScanAppViewHolder holder, int position) {
        NamedIcon item=this.items.get(position);
        // The text is cleared on every bind so a recycled row shows only the icon.
        holder.text.setText("");
        holder.image.setImageDrawable(item.getIcon());
    }

    @Override
    public ScanAppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.scan_cpu_apps, parent, false);
        return new ScanAppViewHolder(view);
    }

    public class ScanAppViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        ImageView image;

        public ScanAppViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.apptext);
            image = itemView.findViewById(R.id.appimage);
        }
    }
}
