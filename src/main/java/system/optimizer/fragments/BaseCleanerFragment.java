/*
 * Base fragment that writes its subclass's title into MainActivity's static nameView while the
 * fragment is visible, whether visibility is reported before or after it attaches.
 * setUserVisibleHint stores the flag and sets the title right away if an activity and nameView
 * exist. onAttach repeats the update for a hint that arrived earlier. Subclasses must override
 * getTitle and getLogTag, which both callbacks use. It also gives subclasses the application
 * object and the ad-free status.
 */
package system.optimizer.fragments;

import android.content.Context;
import android.util.Log;

import androidx.fragment.app.Fragment;

import system.optimizer.CleanerApplication;
import system.optimizer.activities.MainActivity;
import system.optimizer.billing.AdFreePrefs;

public class BaseCleanerFragment extends Fragment {

    /**
     * Remembers the last visibility hint so that onAttach can set the title for a hint that came
     * before attachment.
     */
    private boolean visibleToUser = false;

    /**
     * The default throws, so a subclass that does not override this fails at the first log call in
     * onAttach.
     */
    protected String getLogTag() {
        throw new RuntimeException("TAG not implemented for " + getClass().getSimpleName());
    }

    protected String getTitle() {
        throw new RuntimeException("Title not implemented for " + getClass().getSimpleName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (visibleToUser && MainActivity.nameView != null) {
            MainActivity.nameView.setText(getTitle());
            Log.d(getLogTag(), "onAttach title updated");
        } else {
            Log.d(getLogTag(), "onAttach visible " + visibleToUser + " main activity " + (MainActivity.nameView != null));
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        visibleToUser = isVisibleToUser;
        if (isVisibleToUser && getActivity() != null && MainActivity.nameView != null) {
            MainActivity.nameView.setText(getTitle());
            Log.d(getLogTag(), "setUserVisibleHint title updated");
        } else {
            Log.d(getLogTag(), "setUserVisibleHint visible " + isVisibleToUser + " main activity " + (getActivity() != null) + " title " + (MainActivity.nameView != null));
        }
    }

    /**
     * The cast needs an attached activity whose application object is a CleanerApplication.
     */
    protected CleanerApplication getCleanerApp() {
        return (CleanerApplication) getActivity().getApplication();
    }

    /**
     * Returns false while detached instead of reading ad-free prefs without an activity.
     */
    protected boolean isPremium() {
        return getActivity() != null && AdFreePrefs.isAdFree(getActivity());
    }
}
