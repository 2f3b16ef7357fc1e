/*
 * Holds the two image URLs from the configuration's icons object; AppInfoModel loads logo into the
 * image_logo view and background into the full-screen container.
 */
package com.norlabex.cat.store;

public class Icons {
    private String logo;
    private String background;

    @Override
    public String toString() {
        return "Icons{" +
                "logo='" + logo + '\'' +
                ", background='" + background + '\'' +
                '}';
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getLogo() {
        return logo;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }
}
