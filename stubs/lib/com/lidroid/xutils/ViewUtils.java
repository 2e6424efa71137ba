/*
 * Stands in for the xUtils library (com.lidroid.xutils), which no registry serves: only what this app calls.
 */
package com.lidroid.xutils;

import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemSelected;
import com.lidroid.xutils.view.annotation.event.OnKey;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Sets the target's @ViewInject fields to the views of that id under root, and makes the views named
 * by its event annotations call the annotated methods. Ids not found under root are skipped.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    public static void inject(Object target, View root) {
        for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                ViewInject viewInject = field.getAnnotation(ViewInject.class);
                if (viewInject != null) {
                    field.setAccessible(true);
                    try {
                        // This stub writes null into the field when the id is not found under
                        // root, while xUtils leaves the field unchanged in that case. It also
                        // rethrows an access failure as a RuntimeException, while xUtils catches
                        // the failure and logs it.
                        field.set(target, root.findViewById(viewInject.value()));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
            }
            for (Method method : c.getDeclaredMethods()) {
                method.setAccessible(true);
                OnClick onClick = method.getAnnotation(OnClick.class);
                if (onClick != null) {
                    for (int id : onClick.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            view.setOnClickListener(v -> invoke(target, method, v));
                        }
                    }
                }
                OnKey onKey = method.getAnnotation(OnKey.class);
                if (onKey != null) {
                    for (int id : onKey.value()) {
                        View view = root.findViewById(id);
                        if (view != null) {
                            view.setOnKeyListener((v, keyCode, event) ->
                                    Boolean.TRUE.equals(invoke(target, method, v, keyCode, event)));
                        }
                    }
                }
                OnItemClick onItemClick = method.getAnnotation(OnItemClick.class);
                if (onItemClick != null) {
                    for (int id : onItemClick.value()) {
                        View view = root.findViewById(id);
                        if (view instanceof AdapterView) {
                            ((AdapterView<?>) view).setOnItemClickListener((parent, v, position, rowId) ->
                                    invoke(target, method, parent, v, position, rowId));
                        }
                    }
                }
                OnItemSelected onItemSelected = method.getAnnotation(OnItemSelected.class);
                if (onItemSelected != null) {
                    for (int id : onItemSelected.value()) {
                        View view = root.findViewById(id);
                        if (view instanceof AdapterView) {
                            ((AdapterView<?>) view).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View v, int position, long rowId) {
                                    invoke(target, method, parent, v, position, rowId);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {
                                }
                            });
                        }
                    }
                }
            }
        }
    }

    private static Object invoke(Object target, Method method, Object... args) {
        try {
            return method.invoke(target, args);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        }
    }
}
