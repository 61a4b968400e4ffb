/*
 * Reaches the buy request list through the "shangqing" tab of GBTextilleActivity. A click on
 * qiugouinfo starts SearchResult4Shangqing, which is then followed. The list is filled from
 * GBApllication._ShangqingLists and pages on through more(). A list row opens ShangqingDetail.
 * Offline, the list comes from what ShangqingDAO kept.
 */
package com.rallario;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.rallario.db.dao.ShangqingDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ShangqingTest extends AppTest {

	/**
	 * A tab's activity lives inside the activity group, so it is looked up by tab id through the
	 * LocalActivityManager.
	 */
	private Activity tab() {
		return Robolectric.buildActivity(GBTextilleActivity.class).setup().get()
				.getLocalActivityManager().getActivity("shangqing");
	}

	private static SearchResult4Shangqing buyRequests(Activity tab) throws Exception {
		tab.findViewById(R.id.qiugouinfo).performClick();
		SearchResult4Shangqing result = follow(tab, SearchResult4Shangqing.class);
		final ListView list = (ListView) result.findViewById(R.id.listViewOfResult);
		waitFor(() -> list.getAdapter() != null);
		return result;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void buyRequestsPageOnAndOpenTheirDetail() throws Exception {
		SearchResult4Shangqing result = buyRequests(tab());
		final ListView list = (ListView) result.findViewById(R.id.listViewOfResult);
		assertEquals("最新求购信息", text(result, R.id.titleOfheader));
		// The first page shows 6 rows and the next brings it to 8.
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("求购涤纶平纹坯布5万米", GBApllication._ShangqingLists.get(0).getProduct_name());
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 8);
		assertEquals(2, new ShangqingDAO(false, result).getAllData().size());

		list.performItemClick(null, 0, 0);
		ShangqingDetail detail = follow(result, ShangqingDetail.class);
		assertEquals("求购涤纶平纹坯布5万米", text(detail, R.id.nameOfShangqingDetail));
		assertEquals("2026-12-14", text(detail, R.id.publishDateOfShangqingDetai));
		assertEquals("上海服饰贸易公司", text(detail, R.id.publisherOfShangqingDetail));
		assertEquals("021-5800001", text(detail, R.id.telphoneOfShangqingDetail));
		// The detail text is shown without its markup.
		assertEquals("150D*150D，门幅150cm，现货优先。", text(detail, R.id.descOfShangqingDetail));
	}

	@Test
	public void offlineBuyRequestsComeFromTheCache() throws Exception {
		Activity tab = tab();
		// The online visit supplies the rows that the offline visit shows from the cache.
		buyRequests(tab).finish();
		offline();
		SearchResult4Shangqing result = buyRequests(tab);
		assertEquals("网络连接失败,获取本地数据", ShadowToast.getTextOfLatestToast());
		assertEquals(6, ((ListView) result.findViewById(R.id.listViewOfResult)).getAdapter().getCount());
	}

	@Test
	public void marketPricesOnlyToast() {
		Activity tab = tab();
		tab.findViewById(R.id.hangqingfo).performClick();
		assertEquals("暂未开通请到电脑端浏览http://www.clothmarket.example", ShadowToast.getTextOfLatestToast());
		// The market prices button only toasts and starts nothing.
		assertNull(shadowOf(tab).getNextStartedActivity());
	}
}
