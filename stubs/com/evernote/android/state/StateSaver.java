// Stand-in for the android-state library (its maker's, not fetched): saves the instance state of
// activities and support fragments, through the class's "$$StateSaver" when one is written, else
// through its fields marked @State, and restores it when they are created again.
package com.evernote.android.state;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Saves and restores the state of objects into bundles. */
public final class StateSaver {

    static final String SAVER_SUFFIX = "$$StateSaver";

    private StateSaver() {
    }

    /** Saves the target's state into the bundle. */
    @SuppressWarnings("unchecked")
    public static void saveInstanceState(@NonNull Object target, @Nullable Bundle state) {
        if (state == null) {
            return;
        }
        Injector.Object<Object> saver = (Injector.Object<Object>) saverFor(target.getClass());
        if (saver != null) {
            saver.save(target, state);
        } else {
            // Unlike the library, which does nothing for a class that has no generated saver in
            // its line of parents, this stub falls back to saving each non-static field marked
            // @State by reflection, keyed by its declaring class name, a dot and the field name.
            saveFields(target, state);
        }
    }

    /** Restores the target's state from the bundle; nothing happens without one. */
    @SuppressWarnings("unchecked")
    public static void restoreInstanceState(@NonNull Object target, @Nullable Bundle state) {
        if (state == null) {
            return;
        }
        Injector.Object<Object> saver = (Injector.Object<Object>) saverFor(target.getClass());
        if (saver != null) {
            saver.restore(target, state);
        } else {
            // The library likewise restores nothing without a generated saver; this stub sets each
            // marked field whose key is in the bundle, and leaves a primitive field as it is when
            // its stored value is null.
            restoreFields(target, state);
        }
    }

    /** The saver written for the class or the nearest of its parents, or null. */
    static Injector.Object<?> saverFor(Class<?> type) {
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Class<?> saver = Class.forName(c.getName() + SAVER_SUFFIX, true, c.getClassLoader());
                // This stub builds a new saver on every call, where the library keeps the savers
                // it has looked up in a map per class.
                return (Injector.Object<?>) saver.getDeclaredConstructor().newInstance();
            } catch (ClassNotFoundException e) {
                // none for this class: try its parent
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Could not create " + c.getName() + SAVER_SUFFIX, e);
            }
        }
        return null;
    }

    static String keyOf(Field field) {
        return field.getDeclaringClass().getName() + "." + field.getName();
    }

    static void saveFields(Object target, Bundle state) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!field.isAnnotationPresent(State.class) || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    put(state, keyOf(field), field.get(target));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    static void restoreFields(Object target, Bundle state) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                String key = keyOf(field);
                if (!field.isAnnotationPresent(State.class) || !state.containsKey(key)) {
                    continue;
                }
                Object value = state.get(key);
                if (value == null && field.getType().isPrimitive()) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    field.set(target, value);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    static void put(Bundle state, String key, Object value) {
        if (value == null) {
            state.putString(key, null);
        } else if (value instanceof Boolean) {
            state.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            state.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            state.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            state.putFloat(key, (Float) value);
        } else if (value instanceof Double) {
            state.putDouble(key, (Double) value);
        } else if (value instanceof String) {
            state.putString(key, (String) value);
        } else if (value instanceof Bundle) {
            state.putBundle(key, (Bundle) value);
        } else if (value instanceof Parcelable) {
            state.putParcelable(key, (Parcelable) value);
        } else if (value instanceof Serializable) {
            state.putSerializable(key, (Serializable) value);
        } else {
            throw new IllegalArgumentException("Can't save " + key + " of " + value.getClass());
        }
    }

    /**
     * Saves and restores every activity of the application, and every support fragment of those
     * that are fragment activities, as the system saves and restores them.
     */
    public static void setEnabledForAllActivitiesAndSupportFragments(Application application, boolean enabled) {
        if (enabled) {
            application.registerActivityLifecycleCallbacks(LIFECYCLE);
        } else {
            application.unregisterActivityLifecycleCallbacks(LIFECYCLE);
        }
    }

    static final FragmentManager.FragmentLifecycleCallbacks FRAGMENTS = new FragmentManager.FragmentLifecycleCallbacks() {
        @Override
        public void onFragmentCreated(@NonNull FragmentManager fm, @NonNull Fragment f, @Nullable Bundle savedInstanceState) {
            restoreInstanceState(f, savedInstanceState);
        }

        @Override
        public void onFragmentSaveInstanceState(@NonNull FragmentManager fm, @NonNull Fragment f, @NonNull Bundle outState) {
            saveInstanceState(f, outState);
        }
    };

    static final Application.ActivityLifecycleCallbacks LIFECYCLE = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            if (activity instanceof FragmentActivity) {
                ((FragmentActivity) activity).getSupportFragmentManager()
                        .registerFragmentLifecycleCallbacks(FRAGMENTS, true);
            }
            restoreInstanceState(activity, savedInstanceState);
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
            saveInstanceState(activity, outState);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
        }
    };
}
