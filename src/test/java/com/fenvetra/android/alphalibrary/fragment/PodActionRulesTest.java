/*
 * Unit checks of three helpers, with no server or activity. `SubpodView.inputOf` pulls the input
 * parameter out of a percent-encoded query string. `MapFragment.parseMapData` reads the centre and
 * zoom from two styles of map link. The app's `FileProvider` maps a saved image file to a content
 * URI.
 */
package com.fenvetra.android.alphalibrary.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Environment;
import androidx.core.content.FileProvider;
import com.fenvetra.android.alpha.R;
import com.fenvetra.android.alphalibrary.view.SubpodView;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the pod actions rest on: an image-map link's input, a map link's place, a sent image's address. */
@RunWith(RobolectricTestRunner.class)
public class PodActionRulesTest {

	@Test
	public void anImageMapLinkRunsTheInputOfItsQueryString() {
		// `%3D` decodes to `=`. So the input is taken from after `input=`, and a string without
		// that parameter comes back unchanged.
		assertEquals("sin", SubpodView.inputOf("input%3Dsin"));
		// `%26` is `&`, so `input` is the second parameter here. Its `+` decodes to a space, which
		// gives `sqrt x`.
		assertEquals("sqrt x", SubpodView.inputOf("assumption%3D*C.x-_*Variable-%26input%3Dsqrt+x"));
		assertEquals("sin", SubpodView.inputOf("sin"));
	}

	@Test
	public void aMapLinkGivesItsCentreAndZoom() {
		// The first style is `cp=lat~lon` with zoom `lvl`. The second is `ll=lat%2Clon`, with
		// `%2C` being a comma, and zoom `z`. A trailing parameter without a value, `&x`, does not
		// disturb parsing.
		MapData bing = MapFragment.parseMapData("Satellite image", "https://www.bing.com/maps/?cp=-33.9249~18.4241&lvl=12");
		assertEquals("-33.9249", bing.latitude);
		assertEquals("18.4241", bing.longitude);
		assertEquals("12", bing.zoomLevel);
		MapData other = MapFragment.parseMapData("Map", "https://maps.example/?ll=48.8566%2C2.3522&z=9&x");
		assertEquals("48.8566", other.latitude);
		assertEquals("2.3522", other.longitude);
		assertEquals("9", other.zoomLevel);
		// A link with no query parameters yields null fields, not an exception.
		assertNull(MapFragment.parseMapData("Map", "https://maps.example/").latitude);
	}

	@Test
	public void aSavedImageIsSentThroughTheAppsFileProvider() {
		File saved = new File(new File(Environment.getExternalStorageDirectory(), "WolframAlpha"), "Result.png");
		String authority = RuntimeEnvironment.getApplication().getString(R.string.file_provider_authority);
		// The authority comes from the app's string resource. The file in the app's
		// external-storage folder maps to the `saved_images` path segment plus its file name.
		assertEquals("content://com.fenvetra.android.alpha.fileprovider/saved_images/Result.png",
				FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), authority, saved).toString());
	}
}
