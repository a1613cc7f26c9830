/*
 * Shows a list of AppItem rows in a RecyclerView, each with an icon, a truncated name, a formatted
 * size, a version and a checkbox. Checking or unchecking a row flips the item's checked flag,
 * colors the row's texts red or back, and reports the package name to the PackageListener. Tapping
 * the card asks the listener to clear and then uninstall. The adapter keeps the caller's ArrayList
 * reference, so positions match that list. The highlighted flag makes newly created rows start
 * checked and red.
 */
package system.optimizer.scan.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import system.optimizer.R;
import system.optimizer.problem.contract.PackageListener;

public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
    /**
     * Shared with the caller; getItemCount and every position lookup read it as it is at that
     * moment.
     */
    ArrayList<AppItem> items;
    /**
     * Default text colors, taken from the title view of the most recently created holder and used
     * to restore rows that are unchecked.
     */
    ColorStateList textColors;
    private Activity activity;
    private boolean highlighted = false;
    private PackageListener listener;

    public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView title;
        private TextView size;
        private TextView version;
        private CheckBox checkBox;
        private CardView cardView;

        public AppViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(R.id.imageView);
            this.title = itemView.findViewById(R.id.title);
            this.size = itemView.findViewById(R.id.size);
            this.version = itemView.findViewById(R.id.version);
            this.checkBox = itemView.findViewById(R.id.checkbox);
            this.cardView = itemView.findViewById(R.id.card_view);

            cardView.setOnClickListener(this);
            textColors = title.getTextColors();

            // Holders are created before binding, so in highlighted mode the checkbox is set while
            // no change listener is attached, and the item's own checked flag is not touched here.
            if (highlighted) {
                checkBox.setChecked(true);
                title.setTextColor(Color.RED);
                size.setTextColor(Color.RED);
                version.setTextColor(Color.RED);
            }

            // Non-recyclable holders are not returned to RecyclerView's pool, so the constructor's
            // highlighted setup is not handed on to another position through reuse.
            setIsRecyclable(false);

        }

        @Override
        public void onClick(View view) {

            // A card click calls onClear and then uninstallPackage for this row's package, in that
            // order.
            final int adapterPosition = getAdapterPosition();
            // A row being removed or relaid out has no position and is not clicked.
            if (adapterPosition == RecyclerView.NO_POSITION)
                return;
            final AppItem item = items.get(adapterPosition);

            // Only the card has this holder as its click listener, so card_view is the single id
            // handled.
            switch (view.getId()) {
                case R.id.card_view:
                    listener.onClear();
                    listener.uninstallPackage(item.getPackageName());
                    break;
            }
        }
    }

    public AppAdapter(PackageListener listener, Activity activity, ArrayList<AppItem> items, boolean highlighted) {
        this.listener = listener;
        this.items = items;
        this.activity = activity;
        this.highlighted = highlighted;
    }

    @Override
    public void onBindViewHolder(@NonNull final AppViewHolder holder, int position) {
        final AppItem item = items.get(position);
        holder.icon.setImageDrawable(item.getIcon());
        // Names of 24 characters or more are cut to their first 24; for example, a 30-character
        // name shows characters 0 to 23.
        holder.title.setText(item.getName().length() < 24 ? item.getName() : item.getName().substring(0, 24));
        // The size is a byte count, turned into a short human-readable string using the activity's
        // resources.
        holder.size.setText(Formatter.formatShortFileSize(activity, item.size));
        holder.version.setText(item.getVersion());

        // The old listener is removed first, so the setChecked calls below do not report a change
        // that only comes from binding. An unchecked item resets a rebound row, except in
        // highlighted mode, where every row starts checked.
        holder.checkBox.setOnCheckedChangeListener(null);

        if(item.getChecked()){
            holder.checkBox.setChecked(true);
            holder.title.setTextColor(Color.RED);
            holder.size.setTextColor(Color.RED);
            holder.version.setTextColor(Color.RED);
        }
        else if (!highlighted) {
            holder.checkBox.setChecked(false);
            holder.title.setTextColor(textColors);
            holder.size.setTextColor(textColors);
            holder.version.setTextColor(textColors);
        }

        // A fresh listener is made on each bind and captures this item and holder, so a toggle
        // always updates the item currently shown in the row.
        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {

            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking marks the item and reports onPackageChanged. Unchecking reports
                // onPackageRemoved and restores the saved text colors.
                if(isChecked){
                    item.setChecked(true);
                    listener.onPackageChanged(item.getPackageName());
                    holder.title.setTextColor(Color.RED);
                    holder.size.setTextColor(Color.RED);
                    holder.version.setTextColor(Color.RED);
                }
                else{
                    item.setChecked(false);
                    listener.onPackageRemoved(item.getPackageName());
                    holder.title.setTextColor(textColors);
                    holder.size.setTextColor(textColors);
                    holder.version.setTextColor(textColors);
                }

            }
        });

    }

    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the view itself; parent only supplies
        // the layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app_view, parent, false);
        return new AppViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
