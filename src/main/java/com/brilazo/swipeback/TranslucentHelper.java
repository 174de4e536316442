/*
 * Makes an activity's window translucent at runtime by calling Activity's hidden
 * convertToTranslucent method through reflection. makeActivityTranslucent uses the two-argument
 * form on Lollipop and later, passing the result of the hidden getActivityOptions, and the
 * one-argument form on older versions. Both paths find the listener parameter type by scanning
 * Activity's nested classes, pass a null listener, and catch every Throwable, so a failed lookup
 * or call leaves the activity as it was.
 */
package com.brilazo.swipeback;

import android.app.Activity;
import android.app.ActivityOptions;
import android.os.Build;

import java.lang.reflect.Method;

public class TranslucentHelper {
    public static void makeActivityTranslucent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            convertTranslucentWithOptions(activity);
        } else {
            convertTranslucentLegacy(activity);
        }
    }

    public static void convertTranslucentLegacy(Activity activity) {
        try {
            Class<?> translucentConversionListenerClazz = null;
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            // The loop keeps the last nested class whose simple name contains the text. If none
            // matches, the lookup below gets a null parameter type, and any resulting exception is
            // caught.
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method method = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz);
            method.setAccessible(true);
            method.invoke(activity, new Object[] {
                    null
            });
        } catch (Throwable t) {
            // hidden API unavailable on this platform; ignored
        }
    }

    private static void convertTranslucentWithOptions(Activity activity) {
        try {
            Method getActivityOptions = Activity.class.getDeclaredMethod("getActivityOptions");
            getActivityOptions.setAccessible(true);
            Object options = getActivityOptions.invoke(activity);
            Class<?> translucentConversionListenerClazz = null;
            Class<?>[] classes = Activity.class.getDeclaredClasses();
            for (Class<?> clazz : classes) {
                if (clazz.getSimpleName().contains("TranslucentConversionListener")) {
                    translucentConversionListenerClazz = clazz;
                }
            }
            Method convertToTranslucent = Activity.class.getDeclaredMethod("convertToTranslucent", translucentConversionListenerClazz, ActivityOptions.class);
            convertToTranslucent.setAccessible(true);
            // The null listener means no callback is requested when the conversion completes.
            convertToTranslucent.invoke(activity, null, options);
        } catch (Throwable t) {
            // hidden API unavailable on this platform; ignored
        }
    }
}
