/*
 * Holds one customer's store configuration: status, background colour, RSS address, version, APK
 * link, logo and background image URLs, and the list of offered apps. fromJSon fills it from a
 * JSONObject and returns an empty instance if any required key or number is missing or malformed.
 * Once icons is set, setupBackgroundActivity and setUpIconActivity load those two images with
 * Glide and place them as backgrounds on views of the given activity, whose layout must contain
 * fullContainer and image_logo.
 */
package com.norlabex.cat.store;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppInfoModel {
    private String status;
    private String backgroundColor;
    private String rss;
    private Icons icons;
    private String version;
    private String apk;

    /**
     * Read from the JSON key apps and exposed through getPersonalStores/setPersonalStores;
     * toString labels it personalStores.
     */
    private List<PersonalStore> apps;

    @Override
    public String toString() {
        return "AppInfoModel{" +
                "status='" + status + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", rss='" + rss + '\'' +
                ", icons='" + icons + '\'' +
                ", version='" + version + '\'' +
                ", apk='" + apk + '\'' +
                ", personalStores='" + apps + '\'' +
                '}';
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getApk() {
        return apk;
    }

    public void setApk(String apk) {
        this.apk = apk;
    }

    public String getRss() {
        return rss;
    }

    public void setRss(String rss) {
        this.rss = rss;
    }

    public Icons getIcons() {
        return icons;
    }

    public void setIcons(Icons icons) {
        this.icons = icons;
    }

    public List<PersonalStore> getPersonalStores() {
        return apps;
    }

    public void setPersonalStores(List<PersonalStore> apps) {
        this.apps = apps;
    }

    /**
     * Starts an asynchronous Glide load of the background URL and returns at once. Disk and memory
     * caches are both bypassed, so every call downloads the image again. If icons is null, the
     * NullPointerException is caught and printed, and no background is applied.
     */
    public void setupBackgroundActivity(Activity activity) {
        try {
            Glide.with(activity)
                    .load(getIcons().getBackground()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The view is looked up only when the image arrives, after this method
                            // has returned, and the drawable becomes its background.
                            activity.findViewById(R.id.fullContainer).setBackground(resource);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Same flow as setupBackgroundActivity but with the logo URL; the result becomes the
     * background of image_logo rather than its image content.
     */
    public void setUpIconActivity(Activity activity) {
        try {
            Glide.with(activity)
                    .load(getIcons().getLogo()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .into(new CustomTarget<Drawable>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            activity.findViewById(R.id.image_logo).setBackground(resource);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every top-level field is read with getString, getJSONObject or getJSONArray, which throw
     * when the key is absent. A missing status, backgroundColor, version, rss, icons or apps entry
     * therefore drops the whole result. The apk field is not read here and stays null.
     */
    public static AppInfoModel fromJSon(JSONObject object) {
        AppInfoModel appInfoModel;

        try {
            appInfoModel = new AppInfoModel();
            appInfoModel.setStatus(object.getString("status"));
            appInfoModel.setBackgroundColor(object.getString("backgroundColor"));
            appInfoModel.setVersion(object.getString("version"));
            appInfoModel.setRss(object.getString("rss"));

            JSONObject jsonObjectIcons = object.getJSONObject("icons");
            Icons icons = new Icons();
            // Icon URLs are optional: a missing key is swallowed here and the parse goes on.
            // Because logo is read first, a missing logo also leaves background unset even when
            // background is present.
            try {
                icons.setLogo(jsonObjectIcons.getString("logo"));
                icons.setBackground(jsonObjectIcons.getString("background"));
            } catch (Exception e) {
            }
            appInfoModel.setIcons(icons);
            JSONArray jsonAppsArray = object.getJSONArray("apps");
            List<PersonalStore> personalStores = new ArrayList<>();
            // Each app entry needs all eight keys. added_date and version_code are read as text
            // and parsed, so "42" becomes 42, while "4.2" throws NumberFormatException and
            // discards every app already parsed along with the rest of the model.
            for (int i = 0; i < jsonAppsArray.length(); i++) {
                JSONObject jsonAppObject = jsonAppsArray.getJSONObject(i);
                PersonalStore personalStore = new PersonalStore();
                personalStore.setName(jsonAppObject.getString("name"));
                personalStore.setAdded_date(Long.parseLong(jsonAppObject.getString("added_date")));
                personalStore.setDescription(jsonAppObject.getString("description"));
                personalStore.setIcon(jsonAppObject.getString("icon"));
                personalStore.setId(jsonAppObject.getString("id"));
                personalStore.setUrl(jsonAppObject.getString("url"));
                personalStore.setVersion(jsonAppObject.getString("version"));
                personalStore.setVersion_code(Integer.parseInt(jsonAppObject.getString("version_code")));
                personalStores.add(personalStore);
            }
            appInfoModel.setPersonalStores(personalStores);
        } catch (Exception e) {
            // Any failure yields a fresh model whose fields are all null, including the app list,
            // instead of a partly filled one.
            appInfoModel = new AppInfoModel();
        }
        return appInfoModel;
    }

}
