/*
 * Parses an XML stream of buy requests into Shangqing beans using SAX. getArticles sets up a
 * namespace-aware parser that loads no external entities or DTD, runs ShangqingHandler over the
 * stream, and closes the stream once parsing ends or fails. Each buy element starts one bean. Text
 * from title, buy_date, deadline, createuser, buy_desc and telephone is appended to product name,
 * publish time, deadline, publisher, description and phone. At a buy end tag the bean is kept only
 * if its product name is non-empty, and its description is first stripped of markup by removeTags.
 */
package com.rallario.service;

import com.rallario.bean.Shangqing;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SaxService4Shangqing {
	
	public  ArrayList<Shangqing> getArticles(InputStream inStream) throws Throwable{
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
		ShangqingHandler handler = new ShangqingHandler();
		
		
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

	private class ShangqingHandler extends DefaultHandler {
		private ArrayList<Shangqing> _ShangqingList;
		private Shangqing shangqing;
		/**
		 * Holds the name of the innermost started element. It is null between an end tag and the
		 * next start tag, which makes characters skip that text.
		 */
		private String tag = null;

		ShangqingHandler() {
			
		}
		

		@Override
		public void startDocument() throws SAXException {
			_ShangqingList = new ArrayList<Shangqing>();
		}

		
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if("buy".equals(localName)){
				shangqing = new Shangqing();
			}
			tag = localName;
			
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(null != tag){
				String data = new String(ch, start, length);
				if("title".equals(tag)){
					// The chunks are appended untrimmed, so text that is split across several
					// characters calls is rebuilt whole, spaces included.
					shangqing.setProduct_name((shangqing.getProduct_name()==null?"":shangqing.getProduct_name()) + data);
				}else if("buy_date".equals(tag)){
					shangqing.setPublish_datetime((shangqing.getPublish_datetime()==null?"":shangqing.getPublish_datetime()) + data );					
				}else if("deadline".equals(tag)){
					shangqing.setDeadline((shangqing.getDeadline()==null?"":shangqing.getDeadline()) + data);		
				}else if("createuser".equals(tag)){
					shangqing.setPublisher((shangqing.getPublisher()==null?"":shangqing.getPublisher()) + data);	
				}else if("buy_desc".equals(tag)){
					// buy_desc may carry markup. It is collected raw here and cleaned only when
					// the buy closes.
					shangqing.setDesc((shangqing.getDesc()==null?"":shangqing.getDesc())+data);				
				}else if("telephone".equals(tag)){
					shangqing.setTel_phone((shangqing.getTel_phone()==null?"":shangqing.getTel_phone()) + data);
				}else if("phone".equals(tag)){
										
				}
					
			}
			
		}
		
		//用正则表达式去除所有tag
		 public String removeTags(String data){  
		        // [.[^<]] is the union of '.' and [^<], which is any char but '<'. Tags and &word;
		        // entities are removed, not replaced, so "<p>Hello&nbsp;world</p>" becomes
		        // "Helloworld".
		        data=data.replaceAll("<[.[^<]]*>|&\\w+;", ""); 
		        return data;   
		    }  


		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// A buy is kept only if its title produced text. Tag stripping then runs only when a
			// description was read, for example a desc "<p>Hi</p>" is stored as "Hi".
			if("buy".equals(localName)&&shangqing.getProduct_name()!=null&&!"".equals(shangqing.getProduct_name())){
				
				//去除其中的tag 例如 : <p>	</p>
				if(shangqing.getDesc()!=null)
					shangqing.setDesc(removeTags(shangqing.getDesc()));
				
				_ShangqingList.add(shangqing);
				shangqing = null;
			}
			tag = null;
		}

		@Override
		public void endDocument() throws SAXException {
			super.endDocument();
		}

		//get Data
		public ArrayList<Shangqing> getarticles(){
			// Returns null if parsing never reached startDocument.
			return _ShangqingList;
		}
	}

}
