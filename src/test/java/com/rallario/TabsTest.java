/*
 * Works on the tabs of GBTextilleActivity, found by the ids zhaopeibu, shouzhengli and shangqing.
 * search() types a keyword, presses the tab's button and returns the intent that gets started.
 * Keywords are kept once each, in GrayClothDAO or ArrangeDAO, and offered back as suggestions. The
 * ad slots show ads from GBApllication._AdList and open the company given by their userid.
 */
package com.rallario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;

import com.rallario.bean.Ad;
import com.rallario.db.dao.ArrangeDAO;
import com.rallario.db.dao.GrayClothDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class TabsTest extends AppTest {

	private GBTextilleActivity main;

	private Activity tab(String id) {
		// The main activity is built on first use and shared by all tab lookups within one test.
		if (main == null)
			main = Robolectric.buildActivity(GBTextilleActivity.class).setup().get();
		return main.getLocalActivityManager().getActivity(id);
	}

	private Intent search(Activity tab, int field, int button, String keyword) {
		((AutoCompleteTextView) tab.findViewById(field)).setText(keyword);
		tab.findViewById(button).performClick();
		// The result is null when nothing was started, as with an empty keyword.
		return shadowOf(tab).getNextStartedActivity();
	}

	@Test
	public void grayClothSearchKeepsEachKeywordOnce() {
		Activity tab = tab("zhaopeibu");
		for (int i = 0; i < 2; i++) {
			Intent next = search(tab, R.id.autocompleteTextViewOfzhaopeibu, R.id.imagebuttonOfzhaopeibu, "涤纶");
			assertEquals(SearchResult4Peibu.class.getName(), next.getComponent().getClassName());
			assertEquals("涤纶", next.getStringExtra("key"));
		}
		// Two searches for the same keyword store it only once, and the suggestion adapter offers
		// it back.
		assertArrayEquals(new String[] { "涤纶" }, new GrayClothDAO(false, tab).getAllData());
		AutoCompleteTextView field = (AutoCompleteTextView) tab.findViewById(R.id.autocompleteTextViewOfzhaopeibu);
		assertEquals("涤纶", field.getAdapter().getItem(0));
		assertNull(search(tab, R.id.autocompleteTextViewOfzhaopeibu, R.id.imagebuttonOfzhaopeibu, ""));
		assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishingSearchKeepsEachKeywordOnce() {
		Activity tab = tab("shouzhengli");
		search(tab, R.id.autocompleteTextViewOfhouzhengli, R.id.imagebuttonOfhouzhengli, "染色");
		Intent next = search(tab, R.id.autocompleteTextViewOfhouzhengli, R.id.imagebuttonOfhouzhengli, "定型");
		assertEquals(SearchResult4Zhengli.class.getName(), next.getComponent().getClassName());
		assertEquals("定型", next.getStringExtra("key"));
		search(tab, R.id.autocompleteTextViewOfhouzhengli, R.id.imagebuttonOfhouzhengli, "染色");
		// Repeating "染色" after "定型" keeps the first insertion order; the keyword is not moved to
		// the end.
		assertArrayEquals(new String[] { "染色", "定型" }, new ArrangeDAO(false, tab).getAllData());
	}

	private void assertSlotOpens(final Activity tab, int slot, String userid) throws Exception {
		final ImageView view = (ImageView) tab.findViewById(slot);
		waitFor(() -> view.getDrawable() != null);
		view.performClick();
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(SearchDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(userid, next.getStringExtra("userid"));
		assertEquals("main", next.getStringExtra("from"));
	}

	@Test
	public void anAdPastTheLastSlotIsLeftOut() {
		Ad ad = new Ad();
		ad.setImg_num("2");
		ad.setImg_index("9");
		ad.setImg_path("http://localhost:8765/img/ad1.png");
		// Index 9 lies past every slot. Building the tab must still succeed, with that ad left
		// out.
		GBApllication._AdList.add(ad);
		assertNotNull(tab("shouzhengli"));
	}

	@Test
	public void eachTabShowsItsAdsInTheirSlots() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// The splash runs first so that _AdList is filled before the main screen builds its tabs.
		waitFor(() -> splash.isFinishing());
		main = follow(splash, GBTextilleActivity.class);
		assertSlotOpens(tab("zhaopeibu"), R.id.ad0OfZhaopeibu, "101");
		assertSlotOpens(tab("zhaopeibu"), R.id.ad2OfZhaopeibu, "104");
		assertSlotOpens(tab("shouzhengli"), R.id.ad1OfHouzhengli, "202");
		assertSlotOpens(tab("shangqing"), R.id.ad0OfShangqing, "107");
		assertSlotOpens(tab("shangqing"), R.id.ad1OfShangqing, "203");
		ImageView empty = (ImageView) tab("zhaopeibu").findViewById(R.id.ad3OfZhaopeibu);
		// ad3 has no ad, so it has no drawable, and clicking it starts nothing.
		assertNull(empty.getDrawable());
		empty.performClick();
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
