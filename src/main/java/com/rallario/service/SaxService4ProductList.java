/*
 * Parses an XML stream of product records into Product beans using SAX, and stamps each bean with
 * the corp_id the caller passes in. getArticles sets up the parser the same way as the ad service
 * and runs ProductHandler over the stream. It closes the stream even when parsing fails. The
 * handler tracks the current Product and the innermost started element. Text in pro_name, pro_type
 * and pro_width is appended to name, standards and width control, and a product end tag keeps the
 * bean only if it has a name.
 */
package com.rallario.service;

import com.rallario.bean.Product;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxService4ProductList {

	public  ArrayList<Product> getArticles(InputStream inStream,String corp_id) throws Throwable{
		// 使用SAX解析输入流中的xml
		
		//1、获取到一个引用  解析工厂的引用
		SAXParserFactory spf = SAXParserFactory.newInstance();
		spf.setNamespaceAware(true);
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		//2、通过工厂获取到一个 解析器  
		SAXParser sp = spf.newSAXParser();
		
		//4、创建一个处理器  
		ProductHandler handler = new ProductHandler(corp_id);
		
		
		// 5、为阅读器设置处理器（相关事件），让阅读器解析他服务
		try {
			sp.parse(inStream, handler);
		} finally {
			// 6、关闭输入流，解析失败时也关闭
			inStream.close();
		}
		
		// 7、返回解析成功之后的   集合
		return handler.getarticles();

	}

		
	private class ProductHandler extends DefaultHandler {
		private ArrayList<Product> _ProductList;
		private Product product;
		private String tag = null;
		/**
		 * Comes from getArticles. The handler reads no corp value from the XML itself.
		 */
		private String corp_id = null;

		public ProductHandler(String corp_id) {
			this.corp_id = corp_id;
		}
		

		@Override
		public void startDocument() throws SAXException {
			_ProductList = new ArrayList<Product>();
		}

		
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if("product".equals(localName)){
				product = new Product();
				product.setCorp_id(corp_id);
			}
			tag = localName;
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(null != tag){
				String data = new String(ch, start, length);
				if("pro_name".equals(tag)){
					// Unlike the ad handler, the chunks are appended untrimmed, so whitespace
					// inside pro_name stays in the name.
					product.setName((product.getName()==null?"":product.getName()) + data);
				}else if("pro_type".equals(tag)){
					product.setStandards((product.getStandards()==null?"":product.getStandards()) + data);					
				}else if("pro_width".equals(tag)){
					product.setWidth_control((product.getWidth_control()==null?"":product.getWidth_control()) + data);
				}else if("index".equals(tag)){
					
				}else if("msg".equals(tag)){
										
				}
					
			}
			
		}



		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// A product whose pro_name produced no text is not added to the list.
			if("product".equals(localName)&&product.getName()!=null){
				_ProductList.add(product);
				product = null;
			}
			tag = null;
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		//get Data
		public ArrayList<Product> getarticles(){
			return _ProductList;
		}
	}

}
