/*
 * Feeds a list of NamedIcon entries into a RecyclerView, showing each entry's name and icon in a
 * row. RecyclerView calls onCreateViewHolder to inflate a junk_recycler_apps row, then
 * onBindViewHolder to fill or refill that row for a position.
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

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.AppViewHolder> {
    /**
     * Read on every getItemCount and bind call, so edits to this list appear only after the
     * adapter is notified of the change.
     */
    public List<NamedIcon> items;

    public class AppViewHolder extends RecyclerView.ViewHolder {
        public TextView text;
        ImageView image;

        public AppViewHolder(View itemview) {
            super(itemview);
            this.text = itemview.findViewById(R.id.apptext);
            this.image = itemview.findViewById(R.id.appimage);
        }
    }

    public AppListAdapter(List<NamedIcon> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {

        NamedIcon item = this.items.get(position);


        holder.text.setText(item.getName());
        holder.image.setImageDrawable(item.getIcon());
    }



    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.junk_recycler_apps, parent, false);

        return new AppViewHolder(view);
    }
}
