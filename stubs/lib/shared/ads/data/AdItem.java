// Stand-in for the promo feed library's item, written for this app from its callers: one promoted
// app (its package, whether it is shown, and its image's name under AdConfig.imageBaseUrl).
package lib.shared.ads.data;

public class AdItem {
    private final String packageName;
    private final boolean enabled;
    private final String image;

    public AdItem(String packageName, boolean enabled, String image) {
        this.packageName = packageName;
        this.enabled = enabled;
        this.image = image;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getImage() {
        return image;
    }
}
