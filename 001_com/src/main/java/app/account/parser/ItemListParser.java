/*
 * Parses a JSON array into an ItemList by handing each element to the item parser given at
 * construction.
 */
package app.account.parser;

import com.alvilin.common.api.impl.types.Item;
import com.alvilin.common.api.impl.types.ItemList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.account.error.ParseException2;
import app.account.error.ValidationException;

public class ItemListParser extends JsonParser2<ItemList<? extends Item>> {
    private JsonParser2<? extends Item> itemParser;

    public ItemListParser(JsonParser2<? extends Item> object){
        itemParser = object;
    }
    
    @Override
    public ItemList<? extends Item> parse(Object jsonObject)
            throws ParseException2, ValidationException {
        // Anything other than a JSONArray, including null, is rejected with ValidationException.
        if (jsonObject instanceof JSONArray) {
            JSONArray jsonArray = (JSONArray) jsonObject;
            ItemList<Item> arrays = new ItemList<Item>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Non-object elements reach the item parser as null. Elements it maps to null are
                // left out, so the result can be shorter than the array.
                JSONObject object = jsonArray.optJSONObject(i);
                Item data = null;
                data = (Item) itemParser.parse(object);
                if (data == null) continue;
                arrays.add(data);
            }
            return arrays;
        } else {
            throw new ValidationException("not JSONArray instance");
        }
    }
}
