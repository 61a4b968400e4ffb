/*
 * Parses an XML stream of ad records into a list of Ad beans using SAX. getArticles configures the
 * parser, runs AdHandler over the stream and then closes the stream. The handler shares two pieces
 * of state across callbacks, the current Ad and the name of the innermost started element. An ad
 * start tag creates a bean, text inside known child elements is appended to the matching field,
 * and the ad end tag adds the bean to the list.
 */
package com.rallario.service;

import com.rallario.bean.Ad;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxService4Ad {

	public  ArrayList<Ad> getArticles(InputStream inStream) throws Throwable{
		// 使用SAX解析输入流中的xml
		
		//1、获取到一个引用  解析工厂的引用
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// Namespace awareness makes the parser report localName, which the handler matches element
		// names against.
		spf.setNamespaceAware(true);
		// These three features stop the parser from loading external entities or an external DTD
		// while it reads the stream.
		spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		
		//2、通过工厂获取到一个 解析器  
		SAXParser sp = spf.newSAXParser();
		
		//4、创建一个处理器  
		AdHandler handler = new AdHandler();
		
		
		// 5、为阅读器设置处理器（相关事件），让阅读器解析他服务
		try {
			// The handler callbacks run inside this call, so the list is complete only once it
			// returns.
			sp.parse(inStream, handler);
		} finally {
			// 6、关闭输入流，解析失败时也关闭
			inStream.close();
		}
		
		// 7、返回解析成功之后的   集合
		return handler.getarticles();

	}

	private class AdHandler extends DefaultHandler {
		private ArrayList<Ad> _AdList;
		private Ad ad;
		/**
		 * Reset to null at every end tag, so text that follows a closing tag is ignored.
		 */
		private String tag = null;

		AdHandler() {
			
		}
		

		@Override
		public void startDocument() throws SAXException {
			_AdList = new ArrayList<Ad>();
		}

		
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if("ad".equals(localName)){
				ad = new Ad();
			}
			tag = localName;
			
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(null != tag){
				String data = new String(ch, start, length);
				if("msg".equals(tag)){
					// One element's text may arrive in several chunks, so each trimmed chunk is
					// appended. Note that img_id fills Ad_id, img_type fills Img_num and img_url
					// fills Website.
					ad.setMsg((ad.getMsg()==null?"":ad.getMsg()) + data.trim());
				}else if("img_index".equals(tag)){
					ad.setImg_index((ad.getImg_index()==null?"":ad.getImg_index()) + data.trim());					
				}else if("img_id".equals(tag)){
					ad.setAd_id((ad.getAd_id()==null?"":ad.getAd_id()) + data.trim());		
				}else if("img_type".equals(tag)){
					ad.setImg_num((ad.getImg_num()==null?"":ad.getImg_num()) + data.trim());	
				}else if("img_path".equals(tag)){
					ad.setImg_path((ad.getImg_path()==null?"":ad.getImg_path()) + data.trim());	
				}else if("img_url".equals(tag)){
					ad.setWebsite((ad.getWebsite()==null?"":ad.getWebsite()) + data.trim());	
				}else if("userid".equals(tag)){
					ad.setUserID((ad.getUserID()==null?"": ad.getUserID()) + data.trim());	
				}else if("username".equals(tag)){
					ad.setUserName((ad.getUserName()==null?"":ad.getUserName())+data.trim());				
				}
					
			}
			
		}



		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if("ad".equals(localName)){
				_AdList.add(ad);
				// Cleared so that the next ad start tag is the only source of a bean.
				ad = null;
			}
			tag = null;
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		//get Data
		public ArrayList<Ad> getarticles(){
			return _AdList;
		}
	}

}
