/*
 * Builds the app's prompts: plain OK errors and messages, a feedback text entry, a language
 * picker, and dialogs whose buttons or dismissal call back into the caller. Most OK buttons only
 * dismiss. The memory, offline, auth and feedback dialogs instead finish the activity, clear a
 * loading flag, notify an AuthCallback or pass the text field to a listener. The language picker
 * reads the stored language from SettingsStore to pre-check a button, and a choice restarts
 * MainActivity through restartWithLanguage.
 */
package evolution.studio.evoclubuserseries.application.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import evolution.studio.evoclubuserseries.R;
import evolution.studio.evoclubuserseries.presentation.screen.ui.activity.impl.MainActivity;

import app.callbacks2.SettingsCallbacks;
import app.settings.AppSettings;
import app.settings.SettingsStore;
import app.auth.AuthCallback;

public final class DialogHelper {

    public static void showOrderError(@NonNull Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.order_error)
                .setMessage(R.string.order_overcrowded)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public static void showMessage(@NonNull Context context, @NonNull String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The listener receives the EditText itself as its View, so the caller reads the entered text
     * from it. Tapping the layout's parent container hides the keyboard.
     */
    public static void showFeedbackDialog(@NonNull Context context, @NonNull View.OnClickListener listener) {
        final View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_feedback, null);
        final EditText editText = dialogView.findViewById(R.id.message_enter);
        dialogView.findViewById(R.id.parent_container).setOnClickListener(v -> {
            AndroidUtilsKt.hideKeyboardFromView(editText);
        });
        new AlertDialog.Builder(context, R.style.AlertDialogTheme_FullWidth)
                .setView(dialogView)
                .setPositiveButton(R.string.button_send, (dialog, which) -> listener.onClick(editText))
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.cancel())
                .show();
        // The 100 ms delay lets the keyboard request run after show() has returned and the dialog
        // is on screen.
        editText.postDelayed(() -> {
            AndroidUtilsKt.showKeyboard(editText);
        }, 100);
    }

    /**
     * Uses a plain titleless Dialog over the radio layout, not an AlertDialog.
     */
    public static void showLanguageDialog(@NonNull Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_settings_language);

        final RadioButton radRuButton = dialog.findViewById(R.id.ru_radio);
        final RadioButton radEnButton = dialog.findViewById(R.id.en_radio);
        final RadioButton radUaButton = dialog.findViewById(R.id.uk_radio);

        // Any stored value other than "en" or "uk", including "ru", checks the Russian button.
        switch (SettingsStore.FACTORY.get(activity).getAppLanguage()) {
            case "en":
                radEnButton.setChecked(true);
                break;
            case "uk":
                radUaButton.setChecked(true);
                break;
            case "ru":
            default:
                radRuButton.setChecked(true);
                break;
        }
        // Each button applies its language and starts the new MainActivity before dismissing this
        // dialog.
        radRuButton.setOnClickListener(v -> {
            restartWithLanguage(activity, "ru");
            dialog.dismiss();
        });
        radEnButton.setOnClickListener(v -> {
            restartWithLanguage(activity, "en");
            dialog.dismiss();
        });
        radUaButton.setOnClickListener(v -> {
            restartWithLanguage(activity, "uk");
            dialog.dismiss();
        });
        dialog.show();
    }

    /**
     * Sets the app locale, then starts MainActivity with an empty string, the current login state
     * and false. The calling activity is not finished here.
     */
    private static void restartWithLanguage(@NonNull Activity activity, @NonNull String language) {
        AndroidUtilsKt.setAppLocale(activity, language);
        AppSettings settings = SettingsStore.FACTORY.get(activity);
        settings.setToken(language);
        activity.startActivity(MainActivity.newIntent(activity, "", settings.isLoggedIn(), false));
    }

    /**
     * The callback is tied to dismissal, not to the button, so it fires whether OK, back or an
     * outside tap closes the dialog.
     */
    public static void showFirstRunAuthError(@NonNull Context context, @NonNull final AuthCallback callback) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.first_run_auth_error_title)
                .setMessage(R.string.first_run_auth_error_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .setOnDismissListener(dialog -> callback.onAuthErrorClosed())
                .show();
    }

    /**
     * OK finishes the activity instead of only closing the dialog.
     */
    public static void showMemoryError(@NonNull Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.memory_error)
                .setMessage(R.string.memory_error_message)
                .setPositiveButton(R.string.ok, (dialog, which) -> activity.finish())
                .show();
    }

    public static void showNoInternetError(@NonNull Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.order_error)
                .setMessage(R.string.error_no_internet)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

    /**
     * The context must implement SettingsCallbacks, or a ClassCastException is thrown before any
     * dialog appears. OK turns loading off through it.
     */
    public static void showOfflineFirstRun(@NonNull Context context) {
        final SettingsCallbacks callbacks = context instanceof SettingsCallbacks ? (SettingsCallbacks) context : null;
        if (callbacks == null) {
            throw new ClassCastException(context.toString() + " must implement " + SettingsCallbacks.class.getSimpleName());
        }
        new AlertDialog.Builder(context)
                .setMessage(R.string.first_run_offline)
                .setPositiveButton(R.string.ok, (dialog, which) -> callbacks.setLoading(false))
                .show();
    }

    public static void showWrongPinError(@NonNull Context context) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.order_wrong_pin)
                .setMessage(R.string.order_pin_now)
                .setPositiveButton(R.string.ok, (dialog, which) -> dialog.dismiss())
                .show();
    }

}
