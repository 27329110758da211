package app.lorvanix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LorvaNixDbTest {

    @Test
    public void favouriteActorsAreAddedOnceAndRemoved() {
        LorvaNixDb db = LorvaNixDb.getInstance(RuntimeEnvironment.getApplication());
        assertFalse(db.hasRecord("actor-1"));
        db.addRecord("actor-1");
        db.addRecord("actor-1");
        db.addRecord("actor-2");
        assertTrue(db.hasRecord("actor-1"));

        db.removeRecord("actor-1");
        assertFalse(db.hasRecord("actor-1"));
        assertTrue(db.hasRecord("actor-2"));
        db.removeRecord("nobody");
        assertTrue(db.hasRecord("actor-2"));
    }
}
