package system.optimizer.problem.contract;

import android.content.Context;
import android.widget.ImageView;

/**
 * Told which problem was selected (a tapped row, with its icon view).
 */
public interface ProblemIconLoader {

    void onProblemSelected(Problem problem, ImageView imageView, Context context);
}
