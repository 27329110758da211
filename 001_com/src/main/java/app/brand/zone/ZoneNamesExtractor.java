/*
 * Maps an ItemList to the programId of each item, in item order with duplicates kept; an empty
 * item list gives an empty list.
 */
package app.brand.zone;

import rx.functions.Func1;

import app.zone.model.ItemList;

import java.util.ArrayList;
import java.util.List;

class ZoneNamesExtractor implements Func1 {
    ZoneNamesExtractor(ZoneFetcher owner) {
    }

    @Override
    public Object call(Object value) {
        List<String> result = new ArrayList();
        for (ItemList.Item item : ((ItemList) value).items) {
            result.add(item.programId);
        }
        return result;
    }
}
