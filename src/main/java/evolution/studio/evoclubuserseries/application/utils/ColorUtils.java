/*
 * Colour helpers for views: a pressed/normal tint list, scaling a colour's alpha, touch listeners
 * that dim views while pressed, and tinting drawables loaded by resource id.
 * applyPressedBackground feeds withAlpha into applyTintBackground, which builds its tint from
 * createPressedColorStateList.
 */
package evolution.studio.evoclubuserseries.application.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.FloatRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.graphics.drawable.DrawableCompat;

public final class ColorUtils {

    /**
     * A state list uses the first entry that matches. The empty state set matches everything, so
     * it must stay last or the pressed colour would never show.
     */
    public static ColorStateList createPressedColorStateList(@ColorInt int colorPressed, @ColorInt int colorNormal) {
        return new ColorStateList(new int[][]{{android.R.attr.state_pressed}, new int[0]},
                new int[]{colorPressed, colorNormal});
    }

    /**
     * Scales the colour's existing alpha instead of replacing it: alpha 200 with factor 0.5 gives
     * 100, and RGB stays the same.
     */
    public static int withAlpha(@ColorInt int color, @FloatRange(from = 0, to = 1) float alpha) {
        int a = Math.round(Color.alpha(color) * alpha);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a, r, g, b);
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void setPressAlphaListeners(final float pressedAlpha, @Nullable View... views) {
        if (views != null) {
            for (View view : views) {
                if (view != null) {
                    view.setOnTouchListener((v, event) -> {
                        if (event.getActionMasked() != MotionEvent.ACTION_MOVE) {
                            v.setAlpha(event.getActionMasked() == MotionEvent.ACTION_DOWN ? pressedAlpha : 1.0F);
                        }
                        return false;
                    });
                }
            }
        }
    }

    /**
     * The pressed colour is the same colour at 70% of its alpha.
     */
    public static void applyPressedBackground(@NonNull View view, @DrawableRes int drawableRes, @ColorInt int color) {
        applyTintBackground(view, drawableRes, withAlpha(color, 0.7F), color);
    }

    public static void applyTintBackground(@NonNull View view, @DrawableRes int drawableRes, @ColorInt int colorPressed, @ColorInt int colorNormal) {
        final Drawable drawable = AndroidUtilsKt.getDrawableCompat(view.getContext(), drawableRes);
        if (drawable != null) {
            final Drawable wrapDrawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTintList(wrapDrawable, createPressedColorStateList(colorPressed, colorNormal));
            view.setBackground(wrapDrawable);
        }
    }

    /**
     * mutate() keeps the filter from spreading to other drawables that share this resource's
     * state. Returns null when the drawable can't be loaded.
     */
    public static Drawable getTintedDrawable(@NonNull Context context, @ColorInt int color, @DrawableRes int drawableRes) {
        final Drawable drawable = AndroidUtilsKt.getDrawableCompat(context, drawableRes);
        if (drawable != null) {
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        }
        return drawable;
    }
}
