/*
 * Resets by reflection rather than by calling into each class, so it reaches private statics as
 * well.
 */
package com.dalnora.sdk;

import com.brivozo.ad.game.GGame;
import com.dalnora.sdk.admob.AdmobLoader;
import com.dalnora.sdk.ironsource.IronsourceLoader;
import com.ironsource.mediationsdk.IronSource;
import com.mopub.common.MoPub;

import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The static state that the loaders and the stand-ins keep lives on between tests in one Robolectric
 * sandbox; reset() clears it, as a fresh start of the game would. logged(tag) gives what a tag logged.
 */
public final class TestState {

    public static void reset() throws Exception {
        // Only these classes are reset; a static elsewhere, such as FirebaseAnalytics.instance,
        // lives on between tests.
        Class<?>[] types = {GGame.class, BaseLoader.class, IronsourceLoader.class, AdmobLoader.class, IronSource.class, MoPub.class};
        for (Class<?> type : types) {
            for (Field field : type.getDeclaredFields()) {
                // Instance fields and synthetic fields are left alone.
                if (!Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                // A null receiver reads the static value.
                Object value = field.get(null);
                // Collections are emptied in place, which works even for final fields; other final
                // fields, such as TAG or LOAD_MILLIS, keep their values.
                if (value instanceof Collection) {
                    ((Collection<?>) value).clear();
                } else if (!Modifier.isFinal(field.getModifiers())) {
                    // A boolean gets false because a primitive can't take null; a non-final static
                    // of any other primitive type would make set throw, so the listed classes may
                    // hold no such fields.
                    field.set(null, field.getType() == boolean.class ? Boolean.FALSE : null);
                }
            }
        }
    }

    public static List<String> logged(String tag) {
        List<String> messages = new ArrayList<>();
        // Only the message of each item is kept, in log order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }
}
