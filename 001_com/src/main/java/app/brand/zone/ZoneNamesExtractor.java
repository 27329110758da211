package app.brand.zone;

import app.zone.model.ItemList;

import java.util.ArrayList;
import java.util.List;

class ZoneNamesExtractor implements f.c.e_2 {
    ZoneNamesExtractor(ZoneFetcher owner) {
    }

    @Override
    public Object a(Object value) {
        // Keeps item order and duplicates, one programId per item.
        List<String> result = new ArrayList();
        for (ItemList.Item item : ((ItemList) value).items) {
            result.add(item.programId);
        }
        return result;
    }
}
