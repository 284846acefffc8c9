package app.info;

/**
 * The portal's login state for this app: whether a user is logged in, and the user fields the
 * policy watermark shows (filled from the portal's config query or its login broadcast).
 */
public class AppInfo {
    public boolean enabled;
    public String path;
    public String url;
    public String id;
    public String name;

    @Override
    public String toString() {
        return "AppInfo{enabled=" + enabled + ", path=" + path + ", url=" + url + ", id=" + id
                + ", name=" + name + "}";
    }
}
