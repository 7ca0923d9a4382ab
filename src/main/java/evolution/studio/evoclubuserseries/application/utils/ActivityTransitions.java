/*
 * Overrides the window animation of the activity's pending transition with one of two paired slide
 * animations; call it right after startActivity or finish so that switch uses it.
 */
package evolution.studio.evoclubuserseries.application.utils;

import android.app.Activity;

import androidx.annotation.NonNull;

import evolution.studio.evoclubuserseries.R;

public final class ActivityTransitions {

    public static void slideInFromLeft(@NonNull Activity activity) {
        activity.overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
    }

    public static void slideInFromRight(@NonNull Activity activity) {
        activity.overridePendingTransition(R.anim.enter_from_right, R.anim.exit_to_left);
    }
}
