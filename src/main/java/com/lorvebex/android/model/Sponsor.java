/*
 * Holds a sponsor's id, name, description and logo links, with value equality over all five
 * fields. getLogo_thumbnail is the only getter that rewrites its field, turning a path relative to
 * the server into an absolute link.
 */
package com.lorvebex.android.model;

import api.client.ApiUrls;

public class Sponsor {

    private long id;
    private String logo, logo_thumbnail;
    private String name, description;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Sponsor sponsor = (Sponsor) o;

        if (id != sponsor.id) return false;
        if (name != null ? !name.equals(sponsor.name) : sponsor.name != null) return false;
        if (logo != null ? !logo.equals(sponsor.logo) : sponsor.logo != null) return false;
        // Compares the stored thumbnail text, not the expanded link that getLogo_thumbnail
        // returns.
        if (logo_thumbnail != null ? !logo_thumbnail.equals(sponsor.logo_thumbnail) : sponsor.logo_thumbnail != null)
            return false;
        return description != null ? description.equals(sponsor.description) : sponsor.description == null;

    }

    public String getLogo_thumbnail() {
        // A leading "/" marks a server path: "/media/a.png" becomes ApiUrls.getHostOrigin()
        // followed by "/media/a.png". Full links and null pass through unchanged.
        if (logo_thumbnail != null && logo_thumbnail.startsWith("/")) {
            return ApiUrls.getHostOrigin() + logo_thumbnail;
        }
        return logo_thumbnail;
    }

    @Override
    public int hashCode() {
        // Folds id and the four texts with the 31-multiplier scheme over the same fields equals
        // compares, so equal sponsors hash alike.
        int result = (int) (id ^ (id >>> 32));
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (logo != null ? logo.hashCode() : 0);
        result = 31 * result + (logo_thumbnail != null ? logo_thumbnail.hashCode() : 0);
        result = 31 * result + (description != null ? description.hashCode() : 0);
        return result;
    }

    public String getDescription() {
        return description;
    }

    public long getId() {
        return id;
    }

    /**
     * Returned as stored, without the origin prefix that the thumbnail getter applies.
     */
    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setLogo_thumbnail(String logo_thumbnail) {
        this.logo_thumbnail = logo_thumbnail;
    }

    public void setName(String name) {
        this.name = name;
    }
}
