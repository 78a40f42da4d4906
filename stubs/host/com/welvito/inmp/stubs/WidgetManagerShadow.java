// Stand-in shadow for AppWidgetManager: Robolectric's ShadowAppWidgetManager ignores updateAppWidget(ComponentName, RemoteViews), which pushWidgetUpdate uses.
package com.welvito.inmp.stubs;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.widget.RemoteViews;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

/** Use with {@code @Config(shadows = WidgetManagerShadow.class)}. */
@Implements(AppWidgetManager.class)
public class WidgetManagerShadow extends ShadowAppWidgetManager {

    /** Applies the views to every widget of the provider, as the per-id overload does for one. */
    @Implementation
    public void updateAppWidget(ComponentName provider, RemoteViews views) {
        for (int id : getAppWidgetIds(provider)) {
            updateAppWidget(id, views);
        }
    }
}
