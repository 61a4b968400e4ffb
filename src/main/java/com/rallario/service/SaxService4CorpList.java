/*
 * Parses a company-list XML stream with SAX into Peibu records, one for each company element that
 * has a name. The handler remembers the current element, appends text chunks to the matching
 * field, and adds the record when its company element ends. The fields read here are id, name,
 * location, total and msg, and no text is trimmed or stripped of markup.
 */
package com.rallario.service;

import com.rallario.bean.Peibu;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxService4CorpList {
	
	/**
	 * Throws when parsing fails. Otherwise it returns the kept companies in document order, or an
	 * empty list when there are none.
	 */
	public  ArrayList<Peibu> getArticles(InputStream inStream,String key) throws Throwable{
		// 使用SAX解析输入流中的xml
		
		//1、获取到一个引用  解析工厂的引用
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// With namespace awareness on, localName holds the element names that the handler compares
		// against.
		spf.setNamespaceAware(true);
		// Turn off external entities and external DTD loading so parsing never pulls in outside
		// resources. setFeature throws on an unrecognized feature, so the parse never starts then.
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		//2、通过工厂获取到一个 解析器  
		SAXParser sp = spf.newSAXParser();
		
		//4、创建一个处理器  
		PeibuHandler handler = new PeibuHandler(key);
		
		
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

	private class PeibuHandler extends DefaultHandler {
		private ArrayList<Peibu> _PeibuList;
		/**
		 * The company being filled. A new one is made at each company start.
		 */
		private Peibu peibu;
		private String tag = null;
		private String key = null;

		public PeibuHandler(String key) {
			this.key = key;
		}
		

		@Override
		public void startDocument() throws SAXException {
			_PeibuList = new ArrayList<Peibu>();
		}

		
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if("company".equals(localName)){
				peibu = new Peibu();
				// Every record carries the key passed to getArticles as its type.
				peibu.setType(key);
			}
			// Also set for company itself, so text directly inside company reaches no field.
			tag = localName;
			
		}

		/**
		 * Text may arrive in several chunks, so each field appends, untrimmed.
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(null != tag){
				String data = new String(ch, start, length);
				if("corp_id".equals(tag)){
					peibu.setCorp_Id((peibu.getCorp_Id()==null?"":peibu.getCorp_Id()) + data);
				}else if("corp_name".equals(tag)){
					peibu.setEnterprise((peibu.getEnterprise()==null?"":peibu.getEnterprise()) + data );					
				}else if("corp_location".equals(tag)){
					peibu.setAddress((peibu.getAddress()==null?"":peibu.getAddress()) + data);	
				}else if("total".equals(tag)){
					peibu.setTotal((peibu.getTotal()==null?"":peibu.getTotal()) + data);	
				}else if("msg".equals(tag)){
					peibu.setError_msg((peibu.getError_msg()==null?"":peibu.getError_msg())+data);				
				}
				
			}
			
		}


		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if("company".equals(localName)){
				
				// Enterprise stays null when corp_name produced no text, for example <corp_name/>.
				// The record is then left in peibu until the next company start replaces it.
				if(peibu.getEnterprise()!=null){
					//企业名为空的条目不加入列表
					_PeibuList.add(peibu);
					peibu = null;
				}
			}
			// Clearing the tag on every closing element keeps the whitespace between elements out
			// of the fields.
			tag = null;
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		//get Data
		public ArrayList<Peibu> getarticles(){
			// Empty after a parse that finds no named company, and null before any parse.
			return _PeibuList;
		}
	}

}
