// Stand-in for the promo feed library's parser, written for this app from its callers. The feed:
// {"apps":[{"packageName":"a.b.c","enabled":true,"image":"c.png"}, ...]}; a missing "apps" gives
// an empty list, a missing field "" (or false for "enabled").
package lib.shared.ads.data;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public final class AdParser {
    private AdParser() {
    }

    public static List<AdItem> parse(JSONObject feed) {
        List<AdItem> items = new ArrayList<>();
        JSONArray apps = feed.optJSONArray("apps");
        if (apps == null) return items;
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.optJSONObject(i);
            if (app == null) continue;
            items.add(new AdItem(app.optString("packageName"), app.optBoolean("enabled", false),
                    app.optString("image")));
        }
        return items;
    }
}
