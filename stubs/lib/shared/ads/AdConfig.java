// Stand-in for the promo feed library's settings, written for this app from its callers: where
// the promo feed and its images are served. Set by the system properties promo.dataUrl and
// promo.imageBaseUrl; by default the local promo stand-in (stubs/promo, served on port 8089).
package lib.shared.ads;

public final class AdConfig {
    public static String dataUrl = System.getProperty("promo.dataUrl", "http://localhost:8089/feed.json");
    public static String imageBaseUrl = System.getProperty("promo.imageBaseUrl", "http://localhost:8089/images/");

    private AdConfig() {
    }
}
