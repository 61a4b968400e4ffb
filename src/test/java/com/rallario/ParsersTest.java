/*
 * Checks that the SAX parsers turn feed XML into bean lists. Each test wraps record elements with
 * xml() and reads the beans back through their getters. Together the asserts pin down four rules:
 * element text is trimmed, several element names feed differently named fields, records without a
 * name or title are dropped, and description HTML loses its tags.
 */
package com.rallario;

import static org.junit.Assert.assertEquals;

import com.rallario.bean.Ad;
import com.rallario.bean.Peibu;
import com.rallario.bean.Product;
import com.rallario.bean.Shangqing;
import com.rallario.service.SaxService4Ad;
import com.rallario.service.SaxService4CorpDetail;
import com.rallario.service.SaxService4CorpList;
import com.rallario.service.SaxService4ProductList;
import com.rallario.service.SaxService4Shangqing;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;

public class ParsersTest {

	/**
	 * Adds a UTF-8 declaration and a root element r around body and encodes it as UTF-8, so the
	 * declared encoding matches the bytes and the Chinese text survives.
	 */
	private static InputStream xml(String body) {
		return new ByteArrayInputStream(("<?xml version=\"1.0\" encoding=\"UTF-8\"?><r>" + body + "</r>")
				.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void adXmlIsParsedIntoItsFields() throws Throwable {
		List<Ad> ads = new SaxService4Ad().getArticles(xml("<ad><msg> 新品 </msg><img_index>3</img_index>"
				+ "<img_id>9</img_id><img_type>2</img_type><img_path>http://h/a.png</img_path>"
				+ "<img_url>www.a.example</img_url><userid>201</userid><username>柯桥</username></ad><ad></ad>"));
		assertEquals(2, ads.size());
		Ad ad = ads.get(0);
		// The surrounding spaces in the msg element are trimmed away.
		assertEquals("新品", ad.getMsg());
		assertEquals("3", ad.getImg_index());
		// Names do not map one to one: img_id is read through getAd_id, img_type through
		// getImg_num and img_url through getWebsite.
		assertEquals("9", ad.getAd_id());
		assertEquals("2", ad.getImg_num());
		assertEquals("http://h/a.png", ad.getImg_path());
		assertEquals("www.a.example", ad.getWebsite());
		assertEquals("201", ad.getUserID());
		assertEquals("柯桥", ad.getUserName());
		// An empty ad element still yields an Ad, but its fields stay null rather than empty.
		assertEquals(null, ads.get(1).getMsg());
	}

	@Test
	public void recordsWithoutANameAreDropped() throws Throwable {
		// The second argument "k" is stored as each company's type. The second company has no
		// corp_name, so it is dropped.
		List<Peibu> companies = new SaxService4CorpList().getArticles(xml("<company><corp_id>1</corp_id>"
				+ "<corp_name>甲</corp_name><total>2</total></company><company><corp_id>2</corp_id></company>"), "k");
		assertEquals(1, companies.size());
		assertEquals("k", companies.get(0).getType());
		assertEquals("2", companies.get(0).getTotal());
		// Here "7" becomes every product's corp_id, and the product without pro_name is dropped.
		List<Product> products = new SaxService4ProductList().getArticles(xml("<product><pro_name>布</pro_name>"
				+ "</product><product><pro_type>t</pro_type></product>"), "7");
		assertEquals(1, products.size());
		assertEquals("7", products.get(0).getCorp_id());
		// The escapes decode to the text "<p>a&nbsp;b</p>". The tags and the nbsp entity are
		// removed without leaving a space, which gives "ab". A buy with an empty title is dropped
		// just like a missing one.
		List<Shangqing> buys = new SaxService4Shangqing().getArticles(xml("<buy><title>求购</title>"
				+ "<buy_desc>&lt;p&gt;a&amp;nbsp;b&lt;/p&gt;</buy_desc></buy><buy><title></title></buy>"));
		assertEquals(1, buys.size());
		assertEquals("ab", buys.get(0).getDesc());
	}

	@Test
	public void detailDescriptionLosesItsTags() throws Throwable {
		// A null second argument is accepted by the detail parser.
		List<Peibu> detail = new SaxService4CorpDetail().getArticles(xml("<compdesc><corp_id>5</corp_id>"
				+ "<corp_desc>&lt;p&gt;染色&lt;br/&gt;整理&lt;/p&gt;</corp_desc></compdesc>"), null);
		assertEquals("5", detail.get(0).getCorp_Id());
		assertEquals("染色整理", detail.get(0).getDesc());
	}
}
