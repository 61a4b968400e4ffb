/*
 * Parses a company-detail XML stream with SAX into Peibu records, one per compdesc element. The
 * handler tracks the name of the current element and appends text chunks to the matching Peibu
 * field. At each compdesc end it strips markup from the description and adds the record to its
 * list. getArticles sets up the parser, runs it, always closes the stream, and returns the
 * handler's list.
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

public class SaxService4CorpDetail {

	/**
	 * Returns an empty list when the document has no compdesc. When parsing fails it throws, and
	 * no partial list is returned.
	 */
	public  ArrayList<Peibu> getArticles(InputStream inStream,String key) throws Throwable{
		// 使用SAX解析输入流中的xml
		
		//1、获取到一个引用  解析工厂的引用
		SAXParserFactory spf = SAXParserFactory.newInstance();
		// With namespace awareness on, localName carries the element name that the handler
		// compares against.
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
		/**
		 * Created in startDocument, so each parse starts with a new list.
		 */
		private ArrayList<Peibu> _ArrangeList;
		/**
		 * The record being filled. It is set at each compdesc start and cleared at its end.
		 */
		private Peibu arrange;
		/**
		 * Name of the most recently opened element. It is null from any closing tag until the next
		 * element opens.
		 */
		private String tag = null;
		private String key = null;

		public PeibuHandler(String key) {
			this.key = key;
		}
		

		@Override
		public void startDocument() throws SAXException {
			_ArrangeList = new ArrayList<Peibu>();
		}

		
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {

			if("compdesc".equals(localName)){
				arrange = new Peibu();
				// Every record carries the key passed to getArticles as its type.
				arrange.setType(key);
			}
			// Also set for compdesc itself, so text directly inside compdesc matches no field and
			// is dropped.
			tag = localName;
			
		}

		/**
		 * Text may arrive in several chunks, so each field appends. Only corp_desc chunks are
		 * trimmed. The other fields keep whitespace exactly as sent.
		 */
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			if(null != tag){
				// Chunks join in order: corp_name text arriving as "ab" then "cd" becomes "abcd".
				String data = new String(ch, start, length);
				if("corp_id".equals(tag)){
					arrange.setCorp_Id((arrange.getCorp_Id()==null?"":arrange.getCorp_Id()) + data);
				}else if("corp_name".equals(tag)){
					arrange.setEnterprise((arrange.getEnterprise()==null?"":arrange.getEnterprise()) + data );					
				}else if("corp_web".equals(tag)){
					arrange.setLink((arrange.getLink()==null?"":arrange.getLink()) + data);		
				}else if("corp_phone".equals(tag)){
					arrange.setTel_phone((arrange.getTel_phone()==null?"":arrange.getTel_phone()) + data);	
				}else if("corp_location".equals(tag)){
					arrange.setAddress((arrange.getAddress()==null?"":arrange.getAddress()) + data);	
				}else if("corp_linker".equals(tag)){
					arrange.setOwner((arrange.getOwner()==null?"": arrange.getOwner()) + data);	
				}else if("corp_desc".equals(tag)){
					// Each chunk is trimmed on its own, so a space at a chunk boundary is lost:
					// "hello " then "world" gives "helloworld".
					arrange.setDesc((arrange.getDesc()==null?"":arrange.getDesc())+data.trim());				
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
			// Tags are stripped once from the fully joined description, so a tag split across two
			// chunks is still removed.
			if("compdesc".equals(localName)){
				
				//去除其中的tag 例如 : <p>	</p>
				if(arrange.getDesc()!=null)
					arrange.setDesc(removeTags(arrange.getDesc()));
				
				// Appended in document order, so the list keeps the order of the compdesc
				// elements.
				_ArrangeList.add(arrange);
				// Cleared so that the next record starts from a new Peibu.
				arrange = null;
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
			// Null before any parse, since startDocument creates the list.
			return _ArrangeList;
		}
	}

}
