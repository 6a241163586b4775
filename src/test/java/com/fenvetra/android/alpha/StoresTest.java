package com.fenvetra.android.alpha;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvetra.android.alpha.favorites.Favorites;
import com.fenvetra.android.alpha.history.History;
import com.fenvetra.android.alpha.history.HistoryRecord;
import com.fenvetra.android.alphalibrary.WolframAlphaApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataOutputStream;
import java.io.FileOutputStream;

/** The history and favorites stores' rules: days roll over into the history file, the limits, file versions. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {
	private final WolframAlphaApplication app = (WolframAlphaApplication) RuntimeEnvironment.getApplication();

	@Before
	public void storesLoaded() throws Exception {
		// The application's StartupTask loads both stores in the background.
		for (int i = 0; i < 500 && (app.historyManager == null || app.favoritesManager == null); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void earlierDaysRollOverIntoTheHistoryFileWithinTheLimits() {
		app.maxHistoryQueries = 100;
		app.maxHistoryDays = 100000;
		// Eleven queries of ten days from 2009 on; each new day moves the day before into the file.
		History.testHistory();
		History history = app.historyManager;
		HistoryRecord[] records = history.readFullHistoryFromFile();
		assertEquals(10, records.length);
		assertEquals("January 1, 2010", records[0].input);
		assertEquals("January 10, 2009", records[9].input);

		// Today's query rolls the last of those days over too; a restart reads all of them back.
		history.add(null, app.getEngine().createQuery("pi"));
		records = new History(app).readFullHistoryFromFile();
		assertEquals(11, records.length);
		assertEquals("pi", records[0].input);

		app.maxHistoryQueries = 3;
		assertEquals(3, history.readFullHistoryFromFile().length);
		app.maxHistoryQueries = 50;
		app.maxHistoryDays = 30;
		assertEquals(1, history.readFullHistoryFromFile().length);
	}

	@Test
	public void aFavoritesFileOfAnotherVersionIsNotRead() throws Exception {
		app.favoritesManager.add(app.getEngine().createQuery("pi"));
		app.favoritesManager.write();
		assertEquals("pi", new Favorites(app).get(0).input);

		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(app.getFileStreamPath("favorites")))) {
			out.writeByte(1);
			out.writeInt(1);
			out.writeUTF("pi");
		}
		assertEquals(0, new Favorites(app).numFavorites());
	}
}
