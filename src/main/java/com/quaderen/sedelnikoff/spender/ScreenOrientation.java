/*
 * Static helpers used around child activities: disableRotation pins the activity to its current
 * physical orientation, and enableRotation releases it. Callers lock before startActivityForResult
 * and unlock in onActivityResult, so the screen is not recreated while waiting.
 * getScreenOrientation reports "P" or "L", and the empty string when the configuration is neither,
 * which the activities treat as not matching their close condition.
 */
package com.quaderen.sedelnikoff.spender;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

import java.util.Objects;

/**
 * Класс поддержки операций ориентации экрана
 */
public class ScreenOrientation
{
    /**
     * Запрет на поворот экрана. Фиксируем текущий режим
     * @param activity - текущее activity
     */
    static void disableRotation (Activity activity)
    {
        WindowManager wm = (WindowManager) activity.getSystemService (Context.WINDOW_SERVICE);
        Configuration config = activity.getResources ().getConfiguration ();
        int rotation = Objects.requireNonNull (wm).getDefaultDisplay ().getRotation ();
        // A landscape configuration at rotation 0 or 180, or a portrait configuration at 90 or
        // 270, means the device's natural orientation is landscape. The first switch maps
        // rotations for such devices. The second switch is for devices whose natural orientation
        // is portrait.
        if (((config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180))
                ||
                ((config.orientation == Configuration.ORIENTATION_PORTRAIT)
                        && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)))
        {
            switch (rotation)
            {
                case Surface.ROTATION_0:
                    // On a natural-landscape device, rotation 0 is plain landscape, 90 is reverse
                    // portrait, 180 is reverse landscape and 270 is portrait.
                    activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                default:
                    break;
            }
        }
        else
        {
            switch (rotation)
            {
                case Surface.ROTATION_0:
                    // On a natural-portrait device, a phone turned to rotation 90 reports a
                    // landscape configuration, skips the first branch and is locked to
                    // SCREEN_ORIENTATION_LANDSCAPE.
                    activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Разрешить поворты экрана
     * @param activity - текущее activity
     */
    static void enableRotation (Activity activity)
    {
        // Unspecified hands the orientation choice back to the system, undoing the lock set by
        // disableRotation.
        activity.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Получить текущий режим экрана
     * @param activity - текущее activity
     * @return - вернуть режим
     */
    static String getScreenOrientation (Activity activity)
    {
        // Stays empty when the configuration is neither portrait nor landscape.
        String str = "";
        if (activity.getResources ().getConfiguration ().orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            str = "P";
        }
        if (activity.getResources ().getConfiguration ().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            str = "L";
        }
        return str;
    }
}
