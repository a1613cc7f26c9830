/*
 * Inflates the actions layout into an AlertDialog and wires its three buttons to three listener
 * interfaces, one per fix. The listeners must be set before show(), because the taps call them
 * with no null check. Each show() builds a new dialog, so the listeners can be changed between
 * showings.
 */
package system.optimizer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The quick fixes offered from the reminder notification: boost, cool down and clean junk. A tap
 * closes the dialog and hands the fix to its listener.
 */
public class ActionsDialog {

    /**
     * Three separate one-method interfaces, so a caller can pass a different lambda or method
     * reference for each fix.
     */
    public interface BoostListener {
        void onFixRequested();
    }

    public interface CooldownListener {
        void onFixRequested();
    }

    public interface JunkListener {
        void onFixRequested();
    }

    private final Context context;
    private BoostListener boostListener;
    private CooldownListener cooldownListener;
    private JunkListener junkListener;

    public ActionsDialog(Context context) {
        this.context = context;
    }

    public void setBoostListener(BoostListener listener) {
        boostListener = listener;
    }

    public void setCooldownListener(CooldownListener listener) {
        cooldownListener = listener;
    }

    public void setJunkListener(JunkListener listener) {
        junkListener = listener;
    }

    public void show() {
        View view = LayoutInflater.from(context).inflate(R.layout.actions_dialog, null);
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.actions_title)
                .setView(view)
                .create();
        // Dismissing first means the dialog is gone before the listener starts another screen or
        // other work.
        view.findViewById(R.id.action_boost).setOnClickListener(v -> {
            dialog.dismiss();
            boostListener.onFixRequested();
        });
        view.findViewById(R.id.action_cooldown).setOnClickListener(v -> {
            dialog.dismiss();
            cooldownListener.onFixRequested();
        });
        view.findViewById(R.id.action_junk).setOnClickListener(v -> {
            dialog.dismiss();
            junkListener.onFixRequested();
        });
        dialog.show();
    }
}
