/*
 * Queries the sample database through MyDatabase with the Robolectric application context.
 * getBeginnersx gives a cursor over the three level-one categories with "Daily Life" first, and
 * getDataField reads one column of one row picked by its id.
 */
package prinonix.learnenglishspeaking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import prinonix.learnenglishspeaking.data.MyDatabase;

@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {
    private final MyDatabase db = new MyDatabase(RuntimeEnvironment.getApplication());

    @Test
    public void beginnersCursorHoldsTheLevelOneCategoryNames() {
        Cursor c = db.getBeginnersx();
        assertEquals(3, c.getCount());
        // Reading without moveToFirst relies on getBeginnersx returning the cursor already on its
        // first row.
        assertEquals("Daily Life", c.getString(c.getColumnIndex("Category1Name")));
        c.close();
    }

    @Test
    public void dataFieldReadsAConversationByItsId() {
        // Conversation id 3 is the first conversation of "Asking the Time".
        assertTrue(db.getDataField("Conversations", "Content", "3").contains("what time is it?"));
    }
}
