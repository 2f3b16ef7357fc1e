/*
 * Data for one app offered by the store. MainActivity treats id as the package name to check and
 * launch, compares version_code with the installed version, downloads from url and names the file
 * after name.
 */
package com.norlabex.cat.store;

import java.io.Serializable;

public class PersonalStore implements Serializable {
    private String id;
    private String name;
    private String version;
    /**
     * An installed copy counts as up to date only when its versionCode is at least this value.
     */
    private int version_code;
    private String size;
    private long added_date;
    private String description;
    private String icon;
    private String url;

    /**
     * Takes every field in declaration order. The no-argument constructor leaves strings null and
     * numbers zero for setters to fill, as fromJSon does.
     */
    public PersonalStore(String id, String name, String version, int version_code, String size, long added_date, String description, String icon, String url) {
        this.id = id;
        this.name = name;
        this.version = version;
        this.version_code = version_code;
        this.size = size;
        this.added_date = added_date;
        this.description = description;
        this.icon = icon;
        this.url = url;
    }

    public PersonalStore() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public void setAdded_date(long added_date) {
        this.added_date = added_date;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getVersion() {
        return version;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getSize() {
        return size;
    }

    public long getAdded_date() {
        return added_date;
    }

    public String getDescription() {
        return description;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        // Null or empty names read as Store, so list rows, the info dialog and the downloaded file
        // name never come out blank.
        if (name == null || name.isEmpty()) return "Store";
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
