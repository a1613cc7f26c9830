/*
 * Turns one Problem into a fixed list of warning rows, each with an icon, a title and a detail
 * text, built in the constructor. An app problem yields one row per activity rule, whose
 * permission name picks the icon and texts through three matching helpers. It then adds a row if
 * the app has ads and a row if its source is unknown, in that order. Any other problem yields a
 * single row built from the BaseProblem's own icon, title and message.
 */
package system.optimizer.scan.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import system.optimizer.R;
import system.optimizer.problem.utils.TextStyler;
import system.optimizer.problem.contract.Problem;
import system.optimizer.problem.impl.ActivityRule;
import system.optimizer.problem.impl.AppProblem;
import system.optimizer.problem.impl.BaseProblem;
import system.optimizer.problem.impl.ProblemDisplay;

public class WarningAdapter extends RecyclerView.Adapter<WarningAdapter.WarningViewHolder> {
    /**
     * Filled in the constructor; getItemCount and binding read it by position.
     */
    ArrayList<ProblemDisplay> warnings;
    Context context;

    public WarningAdapter(Context context, Problem problem) {
        warnings  = new ArrayList<>();
        this.context = context;

        // Only the AppProblem type takes the rule path; every other type is cast to BaseProblem in
        // the else branch, which throws ClassCastException if the object is not one.
        if (problem.getType() == Problem.ProblemType.AppProblem) {
            AppProblem appProblem  = (AppProblem)problem;

            // The value of each rule's getPermissionName is the string that is matched against the
            // permission names below.
            for (ActivityRule rule : appProblem.getRules()) {

                ProblemDisplay problemDisplay = new ProblemDisplay();
                // getPermissionIcon returns 0 when no known name matches, and that 0 is passed on
                // as the resource id.
                problemDisplay.icon = ContextCompat.getDrawable(context, getPermissionIcon(rule.getPermissionName()));
                // The title text goes into message and the message text into title;
                // onBindViewHolder shows message in the title view and title in the detail view,
                // so each text lands in the matching view.
                problemDisplay.message = getPermissionTitle(rule.getPermissionName());
                problemDisplay.title = getPermissionMessage(rule.getPermissionName());

                warnings.add(problemDisplay);
            }

            // One ads row is added whatever the number of ads, as long as there is at least one.
            if (appProblem.getAds().size() > 0) {
                ProblemDisplay problemDisplay = new ProblemDisplay();
                problemDisplay.icon = ContextCompat.getDrawable(context, R.mipmap.information);
                problemDisplay.message = context.getResources().getString(R.string.contains_ads_title);
                problemDisplay.title = context.getResources().getString(R.string.contains_ads_message);

                warnings.add(problemDisplay);
            }

            // The ads row and the unknown-source row share the information icon.
            if (!appProblem.isFromKnownSource()) {
                ProblemDisplay problemDisplay = new ProblemDisplay();
                problemDisplay.icon = ContextCompat.getDrawable(context, R.mipmap.information);
                problemDisplay.message = context.getResources().getString(R.string.unknown_sources_title);
                problemDisplay.title = context.getResources().getString(R.string.unknown_sources_message);

                warnings.add(problemDisplay);
            }
        } else {
            // getLargeIcon, getTitle and getMessage supply the single row's icon and texts, stored
            // with the same swap of title and message as the rule rows.
            BaseProblem baseProblem  = (BaseProblem) problem;
            ProblemDisplay problemDisplay = new ProblemDisplay();
            problemDisplay.icon = baseProblem.getLargeIcon(context);
            problemDisplay.message = baseProblem.getTitle(context);
            problemDisplay.title = baseProblem.getMessage(context);

            warnings.add(problemDisplay);
        }
    }

    /**
     * Matches by substring in a fixed order and the first hit wins, so a full name such as
     * android.permission.SEND_SMS skips READ_SMS and WRITE_SMS and maps to the send_sms icon.
     * Several names share an icon: phone state, call phone and outgoing calls use the phone icon,
     * WRITE_SMS and SEND_SMS use the send icon, and both history names use the history icon. No
     * match returns 0.
     */
    public int getPermissionIcon(String permission) {
        int icon = 0;
        if(permission.contains("READ_PHONE_STATE")) {
            icon = R.mipmap.phone_icon;
        } else if(permission.contains("ACCESS_FINE_LOCATION")){
            icon = R.mipmap.fine_location_icon;
        } else if(permission.contains("READ_SMS")){
            icon = R.mipmap.read_sms;
        } else if(permission.contains("WRITE_SMS")){
            icon = R.mipmap.send_sms;
        } else if(permission.contains("SEND_SMS")){
            icon = R.mipmap.send_sms;
        } else if(permission.contains("READ_HISTORY_BOOKMARKS")){
            icon = R.mipmap.history_icon;
        } else if(permission.contains("WRITE_HISTORY_BOOKMARKS")){
            icon = R.mipmap.history_icon;
        } else if(permission.contains("CALL_PHONE")){
            icon = R.mipmap.phone_icon;
        } else if(permission.contains("PROCESS_OUTGOING_CALLS")){
            icon = R.mipmap.phone_icon;
        } else if(permission.contains("RECORD_AUDIO")){
            icon = R.mipmap.record_audio_icon;
        } else if(permission.contains("CAMERA")){
            icon = R.mipmap.camera_icon;
        }

        return icon;
    }

    /**
     * Uses the same match order as getPermissionIcon, so the icon, title and message of one rule
     * agree; no match returns the empty string.
     */
    public String getPermissionMessage(String permission) {
        Resources resources = context.getResources();
        String mssg = "";
        if(permission.contains("READ_PHONE_STATE")) {
            mssg = resources.getString(R.string.read_phone_message);
        } else if(permission.contains("ACCESS_FINE_LOCATION")){
            mssg = resources.getString(R.string.access_fine_message);
        } else if(permission.contains("READ_SMS")){
            mssg = resources.getString(R.string.read_sms_message);
        } else if(permission.contains("WRITE_SMS")){
            mssg = resources.getString(R.string.write_sms_message);
        } else if(permission.contains("SEND_SMS")){
            mssg = resources.getString(R.string.send_sms_message);
        } else if(permission.contains("READ_HISTORY_BOOKMARKS")){
            mssg = resources.getString(R.string.read_history_message);
        } else if(permission.contains("WRITE_HISTORY_BOOKMARKS")){
            mssg = resources.getString(R.string.write_history_message);
        } else if(permission.contains("CALL_PHONE")){
            mssg = resources.getString(R.string.call_phone_message);
        } else if(permission.contains("PROCESS_OUTGOING_CALLS")){
            mssg = resources.getString(R.string.outgoing_phone_message);
        } else if(permission.contains("RECORD_AUDIO")){
            mssg = resources.getString(R.string.record_audio_message);
        } else if(permission.contains("CAMERA")){
            mssg = resources.getString(R.string.access_camera_message);
        }

        return mssg;
    }

    /**
     * The same chain again, for titles; ACCESS_FINE_LOCATION maps to the location_shared string,
     * and no match returns the empty string.
     */
    public String getPermissionTitle(String permission) {
        Resources resources = context.getResources();

        String title = "";
        if(permission.contains("READ_PHONE_STATE")) {
            title = resources.getString(R.string.read_phone_title);
        } else if(permission.contains("ACCESS_FINE_LOCATION")){
            title = resources.getString(R.string.location_shared);
        } else if(permission.contains("READ_SMS")){
            title = resources.getString(R.string.read_sms_title);
        } else if(permission.contains("WRITE_SMS")){
            title = resources.getString(R.string.write_sms_title);
        } else if(permission.contains("SEND_SMS")){
            title = resources.getString(R.string.send_sms_title);
        } else if(permission.contains("READ_HISTORY_BOOKMARKS")){
            title = resources.getString(R.string.read_history_title);
        } else if(permission.contains("WRITE_HISTORY_BOOKMARKS")){
            title = resources.getString(R.string.write_history_title);
        } else if(permission.contains("CALL_PHONE")){
            title = resources.getString(R.string.call_phone_title);
        } else if(permission.contains("PROCESS_OUTGOING_CALLS")){
            title = resources.getString(R.string.outgoing_calls_title);
        } else if(permission.contains("RECORD_AUDIO")){
            title = resources.getString(R.string.record_audio_title);
        } else if(permission.contains("CAMERA")){
            title = resources.getString(R.string.access_camera_title);
        }

        return title;
    }

    /**
     * Styling is applied to the title and detail views once, when each holder is created.
     */
    public class WarningViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title, detail;
        public WarningViewHolder(View view) {
            super(view);

            icon = view.findViewById(R.id.iv_warning_icon);
            title = view.findViewById(R.id.tv_warning_title);
            detail = view.findViewById(R.id.tv_warning_detail);

            TextStyler.applyStyle(context, title);
            TextStyler.applyStyle(context, detail);
        }
    }

    @Override
    public int getItemCount() {
        // Counts the rows built by the constructor.
        return warnings.size();
    }

    @Override
    public void onBindViewHolder(@NonNull WarningViewHolder holder, int position) {
        // Rows appear in the order the constructor added them: rule rows, then ads, then unknown
        // source.
        ProblemDisplay problemDisplay = warnings.get(position);
        holder.icon.setImageDrawable(problemDisplay.icon);
        holder.title.setText(problemDisplay.message);
        holder.detail.setText(problemDisplay.title);
    }

    @NonNull
    @Override
    public WarningViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_warning, parent, false);
        return new WarningViewHolder(view);
    }
}
