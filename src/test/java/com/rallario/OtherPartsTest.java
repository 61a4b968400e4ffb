/*
 * Covers three smaller pieces: the browser intent from GoToUrl, the extra more row in
 * ArrangeAdapter, and MarketDAO keeping each inserted key once.
 */
package com.rallario;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rallario.adapter.ArrangeAdapter;
import com.rallario.bean.Peibu;
import com.rallario.db.dao.MarketDAO;

import org.junit.Test;
import org.robolectric.Robolectric;

public class OtherPartsTest extends AppTest {

	@Test
	public void goToUrlOpensTheBrowserWithAScheme() {
		// Uses a real Zhaopeibu screen so the started activity can be read from its shadow.
		Zhaopeibu screen = Robolectric.buildActivity(Zhaopeibu.class).setup().get();
		screen.GoToUrl("www.huafang.example");
		Intent browse = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://www.huafang.example", browse.getDataString());
		screen.GoToUrl("https://www.kqyr.example");
		assertEquals("https://www.kqyr.example", shadowOf(screen).getNextStartedActivity().getDataString());
	}

	@Test
	public void arrangeAdapterOffersMorePastTenRows() {
		Zhaopeibu screen = Robolectric.buildActivity(Zhaopeibu.class).setup().get();
		for (int i = 0; i < 9; i++) {
			Peibu p = new Peibu();
			p.setEnterprise("公司" + i);
			p.setAddress("绍兴");
			GBApllication._PeibuLists.add(p);
		}
		ArrangeAdapter adapter = new ArrangeAdapter(screen);
		FrameLayout parent = new FrameLayout(screen);
		// Nine entries still report ten rows, and row 9 has no moreText view.
		assertEquals(10, adapter.getCount());
		assertEquals("公司0", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.companyNameOfResultItem)).getText().toString());
		assertEquals("地址  ： 绍兴", ((TextView) adapter.getView(0, null, parent).findViewById(R.id.addressOfResultItem)).getText().toString());
		assertTrue(adapter.getView(9, null, parent).findViewById(R.id.moreText) == null);
		// A tenth entry turns index 10 into the more row, with id -1 and the text 更多.
		GBApllication._PeibuLists.add(new Peibu());
		assertEquals(-1, adapter.getItemId(10));
		assertEquals("更多", ((TextView) adapter.getView(10, null, parent).findViewById(R.id.moreText)).getText().toString());
	}

	@Test
	public void marketDaoKeepsEachKeyOnce() {
		Zhaopeibu screen = Robolectric.buildActivity(Zhaopeibu.class).setup().get();
		// The second insert of 涤纶 must leave one copy, and getAllData returns the keys in the
		// order they were first inserted.
		for (String key : new String[] { "涤纶", "全棉", "涤纶" })
			new MarketDAO(true, screen).insert(key);
		assertArrayEquals(new String[] { "涤纶", "全棉" }, new MarketDAO(false, screen).getAllData());
	}
}
