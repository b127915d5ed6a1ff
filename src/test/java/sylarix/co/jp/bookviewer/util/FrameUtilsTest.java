/*
 * Checks three helpers of the util package: that ApplicationUtils and PreferenceUtils read and
 * write one preference store, that Base64.decode throws on input outside the Base64 alphabet, and
 * that FileUtils.mediaType picks a type from the file extension.
 */
package sylarix.co.jp.bookviewer.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FrameUtilsTest {

	@Test
	public void appPreferencesShareThePreferenceUtilsStore() {
		PreferenceUtils.writeStringPreference("total_update_data_date", "2026/12/16");
		// Each key is written through one class and read through the other, so a store shared in
		// only one direction fails.
		ApplicationUtils.writeAppPreference(RuntimeEnvironment.getApplication(), "total_your_position", "3");

		assertEquals("2026/12/16", ApplicationUtils.readAppPreference(RuntimeEnvironment.getApplication(), "total_update_data_date", null));
		assertEquals("3", PreferenceUtils.readStringPreference("total_your_position", null));
	}

	@Test(expected = Base64DecoderException.class)
	public void base64RejectsWhatIsNotBase64() throws Exception {
		// The '*' and '!' are not Base64 characters, so decode throws Base64DecoderException.
		Base64.decode("not*base64!");
	}

	@Test
	public void mediaTypeFollowsTheExtension() {
		// Upper-case MP3 still gives audio, and the folders in the path do not change the result.
		assertEquals(MediaType.AudioType, FileUtils.mediaType("a/b/Sound.MP3"));
		assertEquals(MediaType.VideoType, FileUtils.mediaType("clip.mp4"));
		assertEquals(MediaType.UnknownType, FileUtils.mediaType("page.html"));
	}
}
