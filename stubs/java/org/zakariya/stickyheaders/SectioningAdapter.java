// Stands in for StickyHeaders' SectioningAdapter (org.zakariya.stickyheaders), a library no
// registry here serves: a RecyclerView.Adapter over sections, each an optional header then its
// items, mapping adapter positions to (section, item).
package org.zakariya.stickyheaders;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class SectioningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_HEADER = 0, TYPE_ITEM = 1;

    public abstract int getNumberOfSections();

    public abstract int getNumberOfItemsInSection(int sectionIndex);

    public abstract boolean doesSectionHaveHeader(int sectionIndex);

    public abstract ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int itemUserType);

    public abstract HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerUserType);

    public abstract void onBindItemViewHolder(ItemViewHolder viewHolder, int sectionIndex, int itemIndex, int itemUserType);

    public abstract void onBindHeaderViewHolder(HeaderViewHolder viewHolder, int sectionIndex, int headerUserType);

    /** Tells the RecyclerView that the item at itemIndex of the section was removed. */
    public void notifySectionItemRemoved(int sectionIndex, int itemIndex) {
        notifyItemRemoved(sectionStart(sectionIndex) + (doesSectionHaveHeader(sectionIndex) ? 1 : 0) + itemIndex);
    }

    private int sectionStart(int sectionIndex) {
        int position = 0;
        for (int s = 0; s < sectionIndex; s++) {
            position += (doesSectionHaveHeader(s) ? 1 : 0) + getNumberOfItemsInSection(s);
        }
        return position;
    }

    @Override
    public int getItemCount() {
        return sectionStart(getNumberOfSections());
    }

    /** {section, item}, item -1 for the section's header. */
    private int[] locate(int position) {
        for (int s = 0; ; s++) {
            // Sections have no footers here, unlike the library, which adds one where
            // doesSectionHaveFooter is true.
            int header = doesSectionHaveHeader(s) ? 1 : 0, size = header + getNumberOfItemsInSection(s);
            if (position < size) return new int[]{s, position - header};
            position -= size;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The user type is always 0 here; the library passes the type from getSectionItemUserType
        // or getSectionHeaderUserType, which this stub lacks.
        return viewType == TYPE_HEADER ? onCreateHeaderViewHolder(parent, 0) : onCreateItemViewHolder(parent, 0);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] at = locate(position);
        if (at[1] < 0) {
            onBindHeaderViewHolder((HeaderViewHolder) holder, at[0], 0);
        } else {
            onBindItemViewHolder((ItemViewHolder) holder, at[0], at[1], 0);
        }
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }
}
