/*
 * Runnable that builds the panel's item list in one pass and hands it back on the main thread. It
 * queries every launcher activity and, when any info entry names a package, narrows the list to
 * those packages. It then looks up replacement icons in the chosen icon pack's appfilter and
 * appends one item per widget entry. The finished list is posted to TaskExecutor's handler and
 * stored as the callback's iconItems, so callback must be a MainService.
 */
package com.example.xf.negativeonescreen.pro;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import com.example.xf.negativeonescreen.pro.service.MainService;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the panel's apps off the main thread: those listed in "info", in that order, or every
 * launchable app when none is; with the icon pack of "iconpack" where it has an icon for the app.
 * The widgets of "info" follow, as items holding their widget id. The list is handed to the
 * callback, the service, on the main thread.
 */
public class IconLoadTask implements Runnable {
    public TaskCallback callback;
    /** What is loaded: 1, the panel's apps. */
    public int type;

    @Override
    public void run() {
        PackageManager pm = MyAppliciation.app.getPackageManager();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // Flag 0 returns every launcher activity, so an app with several launcher activities gives
        // several items.
        List<ResolveInfo> apps = pm.queryIntentActivities(launcher, 0);
        List<JSONObject> info = AppWatcher.readInfo();
        List<ResolveInfo> chosen = new ArrayList<>();
        boolean listsApps = false;
        // Matches are added entry by entry, so the panel follows the order of info, and a
        // duplicated entry adds the app twice.
        for (JSONObject entry : info) {
            // Turns true as soon as any entry has a package key, even one no longer installed; an
            // info holding only uninstalled apps therefore gives no apps rather than every app.
            listsApps |= entry.has("package");
            String packageName = entry.optString("package");
            for (ResolveInfo app : apps) {
                if (app.activityInfo.packageName.equals(packageName)) {
                    chosen.add(app);
                }
            }
        }
        if (listsApps) {
            apps = chosen;
        }
        // With no iconpack preference, appFilter stays empty and every app keeps its own icon.
        String pack = DensityUtil.getPreferences().getString("iconpack", null);
        Resources packResources = null;
        Map<String, String> appFilter = new HashMap<>();
        if (pack != null) {
            try {
                packResources = pm.getResourcesForApplication(pack);
                readAppFilter(packResources.getXml(packResources.getIdentifier("appfilter", "xml", pack)), appFilter);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final List<IconItem<?>> items = new ArrayList<>();
        for (ResolveInfo app : apps) {
            ComponentName component = new ComponentName(app.activityInfo.packageName, app.activityInfo.name);
            Drawable icon = null;
            // Appfilter keys look like ComponentInfo{pkg/pkg.Main}; flattenToString gives the
            // class name in full to match that form.
            String drawable = appFilter.get("ComponentInfo{" + component.flattenToString() + "}");
            if (drawable != null) {
                int id = packResources.getIdentifier(drawable, "drawable", pack);
                // A drawable name the pack lacks gives id 0, and the app's own icon is used
                // instead.
                icon = id == 0 ? null : packResources.getDrawable(id, null);
            }
            items.add(new IconItem<>(app.loadLabel(pm), icon != null ? icon : app.loadIcon(pm),
                    new Intent(launcher).setComponent(component)));
        }
        for (JSONObject entry : info) {
            // Widget items come after all apps, wherever they sit in info; their payload is the
            // widget id, with no title or icon.
            if (entry.has("widget")) {
                items.add(new IconItem<>(null, null, entry.optInt("widget")));
            }
        }
        // The list is built on this thread and only assigned on the main thread, so the service
        // never holds a half-built list.
        TaskExecutor.getInstance().handler.post(new Runnable() {
            @Override
            public void run() {
                ((MainService) callback).iconItems = items;
            }
        });
    }

    /** An icon pack's appfilter: component → drawable name. */
    public static void readAppFilter(XmlResourceParser parser, Map<String, String> appFilter) throws Exception {
        // Reads every event up to the end; only item start tags are recorded, and a later item for
        // the same component replaces the earlier drawable.
        while (parser.next() != XmlResourceParser.END_DOCUMENT) {
            if (parser.getEventType() == XmlResourceParser.START_TAG && "item".equals(parser.getName())) {
                appFilter.put(parser.getAttributeValue(null, "component"), parser.getAttributeValue(null, "drawable"));
            }
        }
    }

    /** Whoever asked for the icons: the service, which takes them as its iconItems. */
    public interface TaskCallback {
    }
}
