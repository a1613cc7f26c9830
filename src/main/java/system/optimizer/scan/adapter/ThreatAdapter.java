/*
 * Feeds a sticky-header list with two fixed sections: app problems in section 0 and system
 * problems in section 1, each under its own header. The constructor splits the given problems into
 * the two lists once. Binding reads those lists by section and position, casts each entry through
 * ThreatWrapper, and shows a label, an icon and a high- or medium-risk line. A row tap goes to the
 * ProblemIconLoader, if one is set, together with the problem and the row's icon view.
 * removeProblem drops an entry from its list and notifies the matching section.
 */
package system.optimizer.scan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.zakariya.stickyheaders.SectioningAdapter;

import java.util.ArrayList;

import system.optimizer.R;
import system.optimizer.problem.util.AppLabels;
import system.optimizer.problem.util.MenaceListHelper;
import system.optimizer.problem.utils.TextStyler;
import system.optimizer.problem.contract.Problem;
import system.optimizer.problem.contract.ProblemIconLoader;
import system.optimizer.problem.impl.AppProblem;
import system.optimizer.problem.impl.BaseProblem;

public class ThreatAdapter extends SectioningAdapter {
    Context context;
    ArrayList<Problem> systemProblems;
    ArrayList<Problem> appProblems;

    /**
     * Null until setListener is called; taps on rows are ignored while it is null.
     */
    private ProblemIconLoader listener = null;
    /**
     * Replaced on each section-0 bind, so it holds only the wrapper of the last app problem bound.
     */
    ThreatWrapper wrapper;

    public ThreatAdapter(Context context, ArrayList<Problem> problems) {
        this.context = context;

        // Both lists start empty and are new to the adapter; the caller's list is only passed to
        // the helper calls below.
        appProblems  = new ArrayList<>();
        systemProblems  = new ArrayList<>();

        MenaceListHelper.collectAppProblems(problems, appProblems);
        MenaceListHelper.collectSystemProblems(problems, systemProblems);
    }

    @Override
    public int getNumberOfSections() {
        // Two sections always exist, and doesSectionHaveHeader makes both show a header even when
        // a section has no items.
        return 2;
    }

    @Override
    public int getNumberOfItemsInSection(int section) {
        switch (section) {
            case 0:
                return appProblems.size();
            case 1:
                return systemProblems.size();

        }
        // Any section other than 0 or 1 has no items.
        return 0;
    }

    @Override
    public boolean doesSectionHaveHeader(int section) {
        return true;
    }

    @Override
    public void onBindHeaderViewHolder(SectioningAdapter.HeaderViewHolder viewHolder, int section, int headerUserType) {
            // The cast holds because onCreateHeaderViewHolder only creates this class's
            // HeaderViewHolder.
            HeaderViewHolder headerViewHolder = (HeaderViewHolder)viewHolder;
            switch (section) {
                case 0:

                    headerViewHolder.header.setText(context.getString(R.string.application));

                    break;
                case 1:

                    headerViewHolder.header.setText(context.getString(R.string.system));

                    break;

            }
    }

    @Override
    public void onBindItemViewHolder(SectioningAdapter.ItemViewHolder viewHolder, final int section, int itemPosition, int itemUserType) {
        // Every item holder comes from onCreateItemViewHolder, which only creates
        // ThreatViewHolder.
        ThreatViewHolder mItemViewHolder = (ThreatViewHolder)viewHolder;

        switch (section) {
            case 0:
                // asAppProblem throws ClassCastException if the stored problem is not an
                // AppProblem; the new wrapper is also kept in the wrapper field.
                AppProblem appProblem  = (wrapper = new ThreatWrapper(appProblems.get(itemPosition))).asAppProblem();

                // Label and icon are looked up from the package name on every bind.
                mItemViewHolder.title.setText(AppLabels.getLabel(context, appProblem.getPackageName()));
                mItemViewHolder.icon.setImageDrawable(AppLabels.getIcon(context, appProblem.getPackageName()));

                // An ignored problem shows the high-risk text and color and any other problem
                // shows the medium-risk pair; section 1 applies the same rule.
                if(appProblem.isIgnored()) {
                    mItemViewHolder.detail.setTextColor(ContextCompat.getColor(context, R.color.HighRiskColor));
                    mItemViewHolder.detail.setText(R.string.high_risk);
                } else {
                    mItemViewHolder.detail.setTextColor(ContextCompat.getColor(context, R.color.MediumRiskColor));
                    mItemViewHolder.detail.setText(R.string.medium_risk);
                }

                // A new click listener replaces the old one on each bind and captures this row's
                // problem. The listener field is read at tap time, so a later setListener also
                // reaches rows that are already bound.
                mItemViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onProblemSelected(appProblem, mItemViewHolder.icon, context);
                        }
                    }
                });
                break;
            case 1:
                // asSystemProblem throws ClassCastException unless the problem is a BaseProblem or
                // a subclass of it; title and icon come from the problem itself.
                final BaseProblem problem = new ThreatWrapper(systemProblems.get(itemPosition)).asSystemProblem();
                mItemViewHolder.title.setText(problem.getMenaceTitle(context));
                mItemViewHolder.icon.setImageDrawable(problem.getIcon(context));

                if(problem.isIgnored()) {
                    mItemViewHolder.detail.setTextColor(ContextCompat.getColor(context, R.color.HighRiskColor));
                    mItemViewHolder.detail.setText(R.string.high_risk);
                } else {
                    mItemViewHolder.detail.setTextColor(ContextCompat.getColor(context, R.color.MediumRiskColor));
                    mItemViewHolder.detail.setText(R.string.medium_risk);
                }

                mItemViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener != null) {
                            listener.onProblemSelected(problem, mItemViewHolder.icon, context);
                        }
                    }
                });

                break;
        }
    }

    @Override
    public SectioningAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View header = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_threats_header, parent, false);
        return new ThreatAdapter.HeaderViewHolder(header);
    }

    @Override
    public SectioningAdapter.ItemViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_scan_result, parent, false);
        return new ThreatAdapter.ThreatViewHolder(item);
    }

    public class HeaderViewHolder extends SectioningAdapter.HeaderViewHolder {
        TextView header;
        public HeaderViewHolder(View view) {
            super(view);

            header = view.findViewById(R.id.tv_header);
            // Styling is applied once, when each holder is created, not on each bind.
            TextStyler.applyStyle(context, header);
        }
    }

    public class ThreatViewHolder extends SectioningAdapter.ItemViewHolder {
        public ImageView icon;
        public TextView title, detail;
        public LinearLayout container;
        public ThreatViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.iv_item_icon_app);
            title = view.findViewById(R.id.tv_item_result_title);
            detail = view.findViewById(R.id.tv_item_result_detail);
            container = view.findViewById(R.id.rl_item_view);

            TextStyler.applyStyle(context, title);
            TextStyler.applyStyle(context, detail);
            TextStyler.applyStyle(context, detail);
        }
    }

    /**
     * Each index is read before removal, while the problem is still in its list. A problem that is
     * not found gives index -1 and leaves the list unchanged. That section number and index are
     * then passed to notifySectionItemRemoved.
     */
    public void removeProblem(Problem problem) {
        // A problem whose type is neither AppProblem nor SystemProblem changes nothing; indexOf
        // and remove both match by the problem's equals.
        if (problem.getType() == Problem.ProblemType.AppProblem) {
            int index = appProblems.indexOf(problem);
            appProblems.remove(problem);
            notifySectionItemRemoved(0, index);
        }

        if (problem.getType() == Problem.ProblemType.SystemProblem) {
            int index = systemProblems.indexOf(problem);
            systemProblems.remove(problem);
            notifySectionItemRemoved(1, index);
        }
    }

    public void setListener(ProblemIconLoader listener) {
        this.listener = listener;
    }
}
