package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

/** The ad server's location load (`/tads/lview`), computed from the catalogue's `ads.standby` slots. */
final class AdApi {
    private AdApi() {
    }

    /**
     * The posted parameters are [{"loid":"19"}]; the answer is
     * {"channels":[{"channel","loid","oids":[...],"reqId"}],"orders":[{"oid","image","url"}]}: every
     * standby slot's id in order, and an order for each slot that holds an image (a slot without one is
     * answered empty). Any other location gets no channel.
     */
    static JsonObject lview(JsonObject catalogue, byte[] body, String posId, String base) {
        JsonArray params = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonArray();
        int loid = params.get(0).getAsJsonObject().get("loid").getAsInt();
        JsonArray channels = new JsonArray();
        JsonArray orders = new JsonArray();
        if (loid == 19) {
            JsonArray oids = new JsonArray();
            for (JsonElement e : catalogue.getAsJsonObject("ads").getAsJsonArray("standby")) {
                JsonObject slot = e.getAsJsonObject();
                oids.add(slot.get("oid"));
                if (slot.has("image")) {
                    orders.add(AppServer.obj("oid", slot.get("oid"),
                            "image", base + "/img/" + slot.get("image").getAsString() + ".png?w=1280&h=720",
                            "url", base + "/page/" + slot.get("page").getAsString()));
                }
            }
            channels.add(AppServer.obj("channel", posId, "loid", loid, "oids", oids, "reqId", posId + "-" + oids.size()));
        }
        return AppServer.obj("channels", channels, "orders", orders);
    }
}
