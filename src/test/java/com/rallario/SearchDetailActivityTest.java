/*
 * Reaches SearchDetailActivity the way the app does. One path opens a row on a result screen and
 * reuses the intent it starts; the other uses the extras an ad carries. detail() then waits for
 * the asynchronous load before the tests check the company fields, product paging, the copies kept
 * by ProductsDAO and PeibuDAO, and the offline fallback to those copies.
 */
package com.rallario;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rallario.db.dao.PeibuDAO;
import com.rallario.db.dao.ProductsDAO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchDetailActivityTest extends AppTest {

	/**
	 * Searches for key on the result screen cls and opens the row at position.
	 */
	private static Intent row(Class<? extends Activity> cls, String key, int position) throws Exception {
		// setup() drives the activity through create, start and resume. The list adapter is only
		// set once the results arrive, so the code waits for it.
		Activity result = Robolectric.buildActivity(cls, new Intent().putExtra("key", key)).setup().get();
		final ListView list = (ListView) result.findViewById(R.id.listViewOfResult);
		waitFor(() -> list.getAdapter() != null);
		// The row id passed is simply the position.
		list.performItemClick(null, position, position);
		// Robolectric only records started activities, so the intent is returned for the test to
		// launch itself.
		return shadowOf(result).getNextStartedActivity();
	}

	private static SearchDetailActivity detail(Intent intent, final String name) throws Exception {
		final SearchDetailActivity detail = Robolectric.buildActivity(SearchDetailActivity.class, intent).setup().get();
		// The progress bar check matters too: the name can show before loading has finished.
		waitFor(() -> name.equals(text(detail, R.id.nameOfDetail))
				&& detail.findViewById(R.id.progressbarOfResult).getVisibility() == View.GONE);
		return detail;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.listviewOfDetail)).getAdapter().getCount();
	}

	@Test
	public void detailsAndProductsPageOnAndAreCachedForOffline() throws Exception {
		Intent intent = row(SearchResult4Peibu.class, "涤纶", 0);
		SearchDetailActivity detail = detail(intent, "绍兴华纺坯布有限公司");
		assertEquals("www.huafang.example", text(detail, R.id.linkOfDetail));
		assertEquals("0575-8001101", text(detail, R.id.telphoneOfDetail));
		assertEquals("王经理", text(detail, R.id.ownerOfDetail));
		// The first product page holds 7 rows, the next page brings the list to 9, and a further
		// request only toasts that there is no more data.
		assertEquals(7, rows(detail));
		final ListView list = (ListView) detail.findViewById(R.id.listviewOfDetail);
		more(list);
		waitFor(() -> list.getAdapter().getCount() == 9);
		more(list);
		waitFor(() -> "没有更多的数据了".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(7, new ProductsDAO(false, detail).getAllData("101").size());
		assertEquals("0575-8001101", new PeibuDAO(false, detail).getOneData("101").getTel_phone());

		offline();
		// The same intent is reopened after offline(); the details must now come from the stored
		// copy, announced by a toast.
		detail = detail(intent, "绍兴华纺坯布有限公司");
		assertEquals("网络连接失败,获取本地数据", ShadowToast.getTextOfLatestToast());
		assertEquals("王经理", text(detail, R.id.ownerOfDetail));
		assertEquals(9, rows(detail));
	}

	@Test
	public void aProductPageThatFailedIsAskedForAgain() throws Exception {
		final ListView list = (ListView) detail(row(SearchResult4Peibu.class, "涤纶", 0), "绍兴华纺坯布有限公司")
				.findViewById(R.id.listviewOfDetail);
		moreAfterAFailedTry(list);
		waitFor(() -> list.getAdapter().getCount() == 9);
	}

	@Test
	public void withoutProductsTheDescriptionShowsWithoutTags() throws Exception {
		SearchDetailActivity detail = detail(row(SearchResult4Zhengli.class, "印花", 0), "萧山数码印花");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.profireLinearlyoutOfDetail).getVisibility());
		// Without products, the profile layout shows and both the product list and the web layout
		// are hidden. The description is shown with its HTML tags removed.
		assertEquals(View.GONE, detail.findViewById(R.id.listviewOfDetail).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.linearWebOfDetail).getVisibility());
		assertEquals("数码印花、转移印花，小批量快速打样。", text(detail, R.id.descOfDetail));
	}

	@Test
	public void adOpensItsCompanyAndAnUnknownOneFailsPlainly() throws Exception {
		// These extras match the ones in the push notification's content intent.
		Intent ad = new Intent().putExtra("from", "main").putExtra("userid", "102");
		assertEquals(4, rows(detail(ad, "吴江恒达纺织厂")));
		// putExtra changes the same intent, replacing userid with one the backend does not know.
		// That ends in a network error toast.
		Robolectric.buildActivity(SearchDetailActivity.class, ad.putExtra("userid", "999")).setup();
		waitFor(() -> "网络异常!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
