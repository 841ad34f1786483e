/*
 * Robolectric tests of the encrypted storage layer. EncryptedContentValues encrypts values before
 * insert, DecrypterCursor decrypts them on read, and DBManager's save methods report rows they
 * could not save as FishesException. Each test gets its own in-memory database with a Fish table
 * whose columns are all TEXT or BLOB, so they can hold the encrypted forms.
 */
package com.melviren.rpg.dto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.melviren.rpg.bo.GiftInfo;
import com.melviren.rpg.bo.TankInfo;
import com.melviren.rpg.exception.FishesException;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Device;

@RunWith(RobolectricTestRunner.class)
public class EncryptedDatabaseTest {
	private SQLiteDatabase db;

	@Before
	public void setUp() {
		Device.setUp();
		// A null path opens an in-memory database, so nothing persists between tests.
		db = SQLiteDatabase.create(null);
		// _id is UNIQUE, so a second insert with the same stored id would fail.
		db.execSQL("CREATE TABLE Fish (_id TEXT UNIQUE, name TEXT, matureTime TEXT, version TEXT, isActive TEXT, staticImage BLOB)");
	}

	@Test
	public void valuesWrittenEncryptedAreReadBackAndFoundByHexId() {
		EncryptedContentValues values = new EncryptedContentValues();
		// Covers one value of each kind the cursor reads back: int, string, float, boolean and
		// blob.
		values.put("_id", 7);
		values.put("name", "Goldie");
		values.put("matureTime", 1440);
		values.put("version", 3.0f);
		values.put("isActive", true);
		values.put("staticImage", new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 });
		db.insertOrThrow("Fish", null, values.getEncryptedContentValues());

		// A plain cursor skips decryption, so it shows what the table actually holds.
		Cursor raw = db.rawQuery("SELECT name FROM Fish", null);
		raw.moveToFirst();
		assertFalse("stored in the clear", raw.getString(0).contains("Goldie"));
		// The stored name is expected to be uppercase hex only.
		assertTrue(raw.getString(0).matches("[0-9A-F]+"));
		raw.close();

		// The where argument is getHexId(7), the id's stored form, not 7 itself.
		DecrypterCursor cursor = new DecrypterCursor(db.query("Fish", null, "_id=?",
				new String[] { EncrypterDecrypter.getHexId(7) }, null, null, null));
		assertEquals(1, cursor.getCount());
		cursor.moveToFirst();
		assertEquals(7, cursor.getInt(cursor.getcolumnIndex("_id")));
		assertEquals("Goldie", cursor.getString(cursor.getcolumnIndex("name")));
		assertEquals(1440, cursor.getInt(cursor.getcolumnIndex("matureTime")));
		assertEquals(3.0f, cursor.getFloat(cursor.getcolumnIndex("version")), 0f);
		assertTrue(cursor.getBoolean(cursor.getcolumnIndex("isActive")));
		assertArrayEquals(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9 }, cursor.getBlob(cursor.getcolumnIndex("staticImage")));
		cursor.close();

		// The hex form of a different id finds no row, so the match is on the exact id.
		Cursor other = db.query("Fish", null, "_id=?", new String[] { EncrypterDecrypter.getHexId(8) }, null, null, null);
		assertEquals(0, other.getCount());
		other.close();
	}

	@Test
	public void emptyColumnsAndDoublesReadAsAPlainCursorWould() {
		// Only _id and a double are set; every other column stays NULL.
		EncryptedContentValues values = new EncryptedContentValues();
		values.put("_id", 9);
		values.put("version", 2.5d);
		db.insertOrThrow("Fish", null, values.getEncryptedContentValues());

		DecrypterCursor cursor = new DecrypterCursor(db.query("Fish", null, null, null, null, null, null));
		cursor.moveToFirst();
		assertEquals(2.5d, cursor.getDouble(cursor.getcolumnIndex("version")), 0d);
		assertEquals(9L, cursor.getLong(cursor.getcolumnIndex("_id")));
		// For NULL columns the decrypting cursor must give what a plain Cursor gives: null for
		// strings and blobs, 0 for numbers and false for booleans.
		assertNull(cursor.getString(cursor.getcolumnIndex("name")));
		assertEquals(0, cursor.getInt(cursor.getcolumnIndex("matureTime")));
		assertFalse(cursor.getBoolean(cursor.getcolumnIndex("isActive")));
		assertNull(cursor.getBlob(cursor.getcolumnIndex("staticImage")));
		cursor.close();
	}

	@Test
	public void giftsOrTanksThatCannotBeSavedReachTheCallerAsAFailure() throws Exception {
		// Builds DBManager on the Robolectric application and creates its database before saving.
		DBManager manager = new DBManager(RuntimeEnvironment.getApplication());
		manager.createDataBase();
		GiftInfo gift = new GiftInfo();
		gift.setGiftIdPK(1);
		gift.setGiftItemId(2);
		gift.setGiftItemType("2");
		try {
			// A gift with no sender name cannot be saved, and the caller must see that as a
			// FishesException rather than silent success.
			manager.saveGiftToDB(Arrays.asList(gift));
			fail("a gift with no sender name was not saved, yet no failure was reported");
		} catch (FishesException expected) {
		}
		TankInfo tank = new TankInfo();
		tank.setId(1);
		// A null tank name must likewise end in FishesException.
		tank.setName(null);
		try {
			manager.saveTankToDB(Arrays.asList(tank));
			fail("a tank with no name was not saved, yet no failure was reported");
		} catch (FishesException expected) {
		}
	}
}
