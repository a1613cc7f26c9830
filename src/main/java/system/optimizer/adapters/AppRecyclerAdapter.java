/*
 * Binds a list of NamedIcon entries to recycler_apps rows, putting each entry's name in the text
 * view and its icon in the image view. RecyclerView inflates rows through onCreateViewHolder and
 * reuses them through onBindViewHolder, and the view lookups are done once per row in the holder.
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
 * Adapter for a list of apps with name and icon
 */
public class AppRecyclerAdapter extends RecyclerView.Adapter<AppRecyclerAdapter.AppRecyclerViewHolder> {

    /**
     * The adapter keeps this list rather than a copy, so the caller must notify the adapter after
     * changing it.
     */
    public List<NamedIcon> items;

    public AppRecyclerAdapter(List<NamedIcon> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(AppRecyclerViewHolder holder, int position) {
        // A recycled row is fully overwritten here, so no name or icon carries over from a
        // previous position.
        NamedIcon item=this.items.get(position);
        holder.text.setText(item.getName());
        holder.image.setImageDrawable(item.getIcon());
    }

    @Override
    public AppRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false gives the row correct layout params without
        // adding it twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_apps, parent, false);
        return new AppRecyclerViewHolder(view);
    }

    public class AppRecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        ImageView image;

        public AppRecyclerViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.apptext);
            image = itemView.findViewById(R.id.appimage);
        }
    }
}
