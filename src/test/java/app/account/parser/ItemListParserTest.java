package app.account.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.alvilin.common.api.impl.types.Item;
import com.alvilin.common.api.impl.types.ItemList;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.account.error.ValidationException;

@RunWith(RobolectricTestRunner.class)
public class ItemListParserTest {

    static class Named implements Item {
        final String name;

        Named(String name) {
            this.name = name;
        }
    }

    /** Objects with a name become items; anything else yields null. */
    static class NamedParser extends JsonParser2<Named> {
        @Override
        public Named parse(Object json) {
            JSONObject object = (JSONObject) json;
            return object == null || !object.has("name") ? null : new Named(object.optString("name"));
        }
    }

    @Test
    public void arraysOfServerObjectsBecomeItemListsAndOtherInputIsRejected() throws Exception {
        ItemList<? extends Item> list = new ItemListParser(new NamedParser())
                .parse(JsonParser2.parseJson("[{\"name\":\"a\"},3,{\"id\":1},{\"name\":\"b\"}]"));
        assertEquals(2, list.size());
        assertEquals("b", ((Named) list.get(1)).name);

        assertEquals(Arrays.asList(1, -1, 7),
                new NamedParser().parseIntList(new org.json.JSONArray("[1,\"x\",\"7\"]")));
        assertEquals(Arrays.asList("a", "2"),
                new NamedParser().parseStringList(new org.json.JSONArray("[\"a\",2]")));

        try {
            new ItemListParser(new NamedParser()).parse(JsonParser2.parseJson("{\"name\":\"a\"}"));
            fail("an object is not a list");
        } catch (ValidationException expected) {
        }
        try {
            JsonParser2.parseJson("{broken");
            fail("syntax errors are rejected");
        } catch (ValidationException expected) {
        }
    }
}
