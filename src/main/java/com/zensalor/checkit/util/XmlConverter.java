package com.zensalor.checkit.util;

import java.io.StringReader;
import java.util.Stack;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class XmlConverter {

	/**
	 * Nested elements become nested JSON objects. Attributes are ignored and text is kept
	 * untrimmed. Any failure returns null, including a root element that holds only text.
	 */
	public static JSONObject parseXmlToJson(String xml) {
		try {
			XmlPullParser xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
			xmlPullParser.setInput(new StringReader(xml));
			int eventType = xmlPullParser.getEventType();
			// These are parallel stacks: each completed element leaves its name on
			// xmlElementNameStack and its value on values.
			Stack values = new Stack();
			Stack xmlElementNameStack = new Stack();
			// The size of values when each open element started: its children are the values
			// above that size.
			Stack<Integer> childValuesStart = new Stack<Integer>();
			boolean justPushedXmlElementName = false;
			boolean justPushedPairObject = false;
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_DOCUMENT) {
					
				}
				else if (eventType == XmlPullParser.START_TAG) {
					justPushedXmlElementName = true;
					justPushedPairObject = false;
					xmlElementNameStack.push(xmlPullParser.getName());
					childValuesStart.push(values.size());
				}
				else if (eventType == XmlPullParser.END_TAG) {
					int firstChildValue = childValuesStart.pop();
					// For a tag with children, this pops its children's name and value pairs down
					// to this element's own start name, then pushes that name back with the
					// collected object. A child may have the element's own name.
					if (!justPushedXmlElementName) {
						JSONObject pairs = new JSONObject();
						
						String xmlElementKey = (String) xmlElementNameStack.pop();
						
						while (values.size() > firstChildValue) {
							pairs.put(xmlElementKey, values.pop());
							
							xmlElementKey = (String) xmlElementNameStack.pop();
							
							//If we have an XML collections, make the keys unique.
							//EG input <exampleId>3</exampleId><exampleId>67</exampleId>
							//Output {exampleId: 67, exampleId1: 3}.
							int collectionCounter = 0;
							while (pairs.has(xmlElementKey)) {
								collectionCounter++;
								if (!pairs.has(xmlElementKey + collectionCounter)) {
									xmlElementKey = xmlElementKey + collectionCounter;
									break;
								}
							}
						}
						
						xmlElementNameStack.push(xmlPullParser.getName());
						values.push(pairs);
						justPushedPairObject = true;
					}
					
					// An empty element pushes "" so that names and values stay paired.
					if (!justPushedPairObject) {
						values.push("");
					}
					
					justPushedXmlElementName = false;
				}
				else if (eventType == XmlPullParser.TEXT) {
					// Whitespace-only text between tags is skipped so it never reaches the values
					// stack.
					String value = xmlPullParser.getText().trim();
					if (!value.equals("")) {
						values.push(xmlPullParser.getText());
						justPushedPairObject = true;
					}
				}
				eventType = xmlPullParser.next();
			}
			
			return (JSONObject) values.pop();
		}
		catch (Exception e) {
			return null;
		}
	}
}
