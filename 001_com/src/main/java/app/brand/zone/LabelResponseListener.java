/*
 * Handles the answer to a label request: a parsable ItemList is saved under the zone taken from
 * the request, then emitted with completion, while a missing, non-String, empty or unparsable body
 * hands the owner's stored ItemList to emitLocalLabels with the same subscriber.
 */
package app.brand.zone;

import rx.Subscriber;

import android.text.TextUtils;

import app.zone.model.ItemList;

import com.alvilin.critical.http.OnRequestListener;
import com.alvilin.critical.http.Request;
import com.alvilin.critical.http.Response;

import org.json.JSONObject;

class LabelResponseListener implements OnRequestListener {
    final Subscriber callback;
    final LabelRequestTask owner;

    LabelResponseListener(LabelRequestTask owner, Subscriber callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public void onResponse(Request request, int requestId, Response response) {
        ItemList itemList = null;
        // A bad response falls back to emitLocalLabels with the owner's stored response.
        if (request == null || response == null || !(response.getResultData() instanceof String)) {
            this.owner.repository.emitLocalLabels(this.owner.zoneResponse, this.callback);
            return;
        }
        String data = (String) response.getResultData();
        System.out.println(new StringBuilder("filter label datas : ").append(data).toString());
        if (!TextUtils.isEmpty(data)) {
            // Parse errors are only logged; itemList stays null and the code below takes the
            // fallback path.
            try {
                itemList = ItemList.parse(new JSONObject(data));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (itemList != null) {
            // The zone comes from the first URI parameter of the request; if it is absent or
            // saving throws, the error is logged and the list is still emitted.
            try {
                String zone = request.getUriParam().get(0).getValue();
                this.owner.repository.saveZoneLabels(zone, itemList.raw);
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.callback.onNext(itemList);
            this.callback.onCompleted();
            return;
        }
        // Empty or unparsable data falls back to emitLocalLabels with the owner's stored
        // response.
        this.owner.repository.emitLocalLabels(this.owner.zoneResponse, this.callback);
    }
}
