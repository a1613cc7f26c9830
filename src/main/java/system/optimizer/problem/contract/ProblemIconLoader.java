package system.optimizer.problem.contract;

import android.content.Context;
import android.widget.ImageView;

/**
 * Fills an ImageView with the icon for a given problem.
 */
public interface ProblemIconLoader {

    void loadIcon(Problem problem, ImageView imageView, Context context);
}
