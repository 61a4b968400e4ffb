/*
 * Covers the result screens SearchResult4Peibu and SearchResult4Zhengli, which receive the search
 * keyword as the "key" extra. Loaded records go into the static GBApllication._PeibuLists, which
 * ResultAdapter reads to build rows. Each further page comes from more(list), and records are kept
 * by keyword in PeibuDAO or HouZhengLiDAO. Clicking a row starts SearchDetailActivity and records
 * the position in GBApllication.chooseItem. After a row has been opened and the screen resumes, an
 * ad image appears and opens its company.
 */
package com.rallario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rallario.adapter.ResultAdapter;
import com.rallario.bean.Peibu;
import com.rallario.db.dao.HouZhengLiDAO;
import com.rallario.db.dao.PeibuDAO;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SearchResultTest extends AppTest {

	private static <T extends Activity> ActivityController<T> open(Class<T> cls, String key) throws Exception {
		// Results arrive asynchronously, so the helper waits until the list has an adapter.
		ActivityController<T> controller = Robolectric.buildActivity(cls, new Intent().putExtra("key", key)).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.listViewOfResult);
		waitFor(() -> list.getAdapter() != null);
		return controller;
	}

	private static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.listViewOfResult);
	}

	private static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.countOfheader)).getText().toString();
	}

	@Test
	public void grayClothResultsPageOnAndAreCached() throws Exception {
		Activity result = open(SearchResult4Peibu.class, "涤纶").get();
		final ListView list = list(result);
		assertEquals("涤纶", ((TextView) result.findViewById(R.id.titleOfheader)).getText().toString());
		assertEquals("12", count(result));
		// The adapter counts one row more than the records loaded. Ten records give 11, and after
		// more() twelve records give 13. The extra row is the last one, which the offline test
		// clicks at position 10.
		assertEquals(11, list.getAdapter().getCount());
		assertEquals("绍兴华纺坯布有限公司", GBApllication._PeibuLists.get(0).getEnterprise());
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 13);
		assertEquals("江阴华联纺织", GBApllication._PeibuLists.get(11).getEnterprise());
		more(list);
		// A page with nothing in it only toasts; the count stays at 13.
		waitFor(() -> "没有数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(13, list.getAdapter().getCount());
		assertEquals(2, new PeibuDAO(false, result).getAllData("涤纶").size());

		list.performItemClick(null, 1, list.getAdapter().getItemId(1));
		Intent detail = shadowOf(result).getNextStartedActivity();
		assertEquals(SearchDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("zhaopeibu", detail.getStringExtra("from"));
		// chooseItem holds the clicked position, here 1.
		assertEquals(1, GBApllication.chooseItem);
	}

	@Test
	public void aPageThatFailedIsAskedForAgain() throws Exception {
		final ListView list = list(open(SearchResult4Peibu.class, "涤纶").get());
		moreAfterAFailedTry(list);
		waitFor(() -> list.getAdapter().getCount() == 13);
	}

	@Test
	public void aRecycledRowShowsNothingOfTheCompanyBefore() {
		Peibu named = new Peibu();
		named.setEnterprise("绍兴华纺坯布有限公司");
		named.setAddress("绍兴");
		GBApllication._PeibuLists.add(named);
		GBApllication._PeibuLists.add(new Peibu());
		Context app = RuntimeEnvironment.getApplication();
		ResultAdapter adapter = new ResultAdapter(app);
		FrameLayout parent = new FrameLayout(app);
		// Row 1 is built from the view made for row 0, as ListView recycles rows. Its Peibu has no
		// name or address, so the reused row must clear the first company's texts.
		View row = adapter.getView(1, adapter.getView(0, null, parent), parent);
		assertEquals("", ((TextView) row.findViewById(R.id.companyNameOfResultItem)).getText().toString());
		assertEquals("", ((TextView) row.findViewById(R.id.addressOfResultItem)).getText().toString());
	}

	@Test
	public void theCacheReadsBackOnTheDaoThatWroteIt() {
		Peibu row = new Peibu();
		row.setType("涤纶");
		List<Peibu> rows = Collections.singletonList(row);
		PeibuDAO peibu = new PeibuDAO(true, RuntimeEnvironment.getApplication());
		// A Peibu whose type is the keyword is found by getAllData with that keyword, both on the
		// DAO that wrote it and on HouZhengLiDAO.
		peibu.insert(rows);
		assertEquals(1, peibu.getAllData("涤纶").size());
		HouZhengLiDAO houZhengLi = new HouZhengLiDAO(true, RuntimeEnvironment.getApplication());
		houZhengLi.insert(rows);
		assertEquals(1, houZhengLi.getAllData("涤纶").size());
	}

	@Test
	public void offlineResultsComeFromTheCacheOfTheKey() throws Exception {
		open(SearchResult4Peibu.class, "涤纶").destroy();
		// Two keywords are stored before going offline. The offline screen for "涤纶" must show only
		// that keyword's 10 records, not those of the other one.
		open(SearchResult4Peibu.class, "锦纶").destroy();
		offline();
		Activity result = open(SearchResult4Peibu.class, "涤纶").get();
		assertEquals("网络连接失败,获取本地数据", ShadowToast.getTextOfLatestToast());
		assertEquals("10", count(result));
		assertEquals(11, list(result).getAdapter().getCount());
		// Offline, a click on the extra last row with id -1 only toasts.
		list(result).performItemClick(null, 10, -1);
		assertEquals("请联网再尝试！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void finishingResultsHoldOnlyFinishingCompanies() throws Exception {
		Activity result = open(SearchResult4Zhengli.class, "整理").get();
		assertEquals("2", count(result));
		// The finishing companies keep their server order, 201 then 202.
		assertEquals("201", GBApllication._PeibuLists.get(0).getCorp_Id());
		assertEquals("202", GBApllication._PeibuLists.get(1).getCorp_Id());
		assertEquals(2, new HouZhengLiDAO(false, result).getAllData("整理").size());
		list(result).performItemClick(null, 0, 0);
		assertEquals("houzhengli", shadowOf(result).getNextStartedActivity().getStringExtra("from"));
	}

	/**
	 * Opens a row, comes back, and taps the ad that then shows; the detail that opens.
	 */
	private static Intent adAfterARow(Class<? extends Activity> cls, String key) throws Exception {
		ActivityController<? extends Activity> controller = open(cls, key);
		Activity result = controller.get();
		final ImageView ad = (ImageView) result.findViewById(R.id.imgAdOfResult);
		// The ad stays hidden on first display. It only shows once a row has been opened and the
		// screen paused and resumed; tapping it then starts a detail.
		assertEquals(View.GONE, ad.getVisibility());
		list(result).performItemClick(null, 0, 0);
		shadowOf(result).getNextStartedActivity();
		controller.pause().resume();
		waitFor(() -> ad.getVisibility() == View.VISIBLE && ad.getDrawable() != null);
		ad.performClick();
		return shadowOf(result).getNextStartedActivity();
	}

	@Test
	public void grayClothAdOpensTheCompanyItShows() throws Exception {
		Intent detail = adAfterARow(SearchResult4Peibu.class, "涤纶");
		assertEquals("103", detail.getStringExtra("userid"));
		assertEquals("main", detail.getStringExtra("from"));
		assertEquals(2, GBApllication.count);
	}

	@Test
	public void finishingAdOpensTheCompanyItShows() throws Exception {
		assertEquals("202", adAfterARow(SearchResult4Zhengli.class, "整理").getStringExtra("userid"));
	}
}
