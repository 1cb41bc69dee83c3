/*
 * Reads the XML resource named express into an ExpressConfig with a pull parser, walking start and
 * end tags in a single loop. Handler class names are taken straight from their tags. Page entries
 * are gathered into a map that is created on a pages start tag and handed to the config on the
 * pages end tag. A parse or I/O error is logged and yields null, and the parser is closed in every
 * case.
 */
package com.sybero.core.config;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.sybero.utils.Log;
import com.sybero.utils.ResourceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 用来解析Express.xml
 * 
 */
public class  ExpressConfigHelper {
	
	private static final String TAG = ExpressConfigHelper.class.getSimpleName();
	
	private static final String EXPRESS_CONFIG_NAME = "express";
	
	private Context context;

	public ExpressConfigHelper(Context context) {
		this.context = context;
	}

	/**
	 * 解析Express.xml，出错时返回null
	 */
	public ExpressConfig parseExpressConfig() {
		
		Resources resources = context.getResources();
		
		int expressConfigResId = ResourceUtils.getResourceId(context, EXPRESS_CONFIG_NAME, "xml");
		
		ExpressConfig expressConfig = new ExpressConfig();
		
		// The resource is opened before the try block, so a failure here reaches the caller
		// instead of turning into a null result.
		XmlResourceParser xmlParser = resources.getXml(expressConfigResId);
		
		String eventName = "";
		
		try {
			Map<String,String> pageIds = null;
			int eventType = xmlParser.getEventType();
			while(eventType != XmlPullParser.END_DOCUMENT){
				
				switch(eventType){
				case XmlPullParser.START_DOCUMENT:
					Log.d(TAG, "开始解析express.xml文件！");
					break;
				case XmlPullParser.START_TAG:
					//给事件名赋值
					eventName = xmlParser.getName();
					// Tag names match case-insensitively; an absent or empty class attribute
					// leaves any earlier value in place.
					if(eventName.equalsIgnoreCase("default-handler")){
						String defaultClassName = xmlParser.getAttributeValue(null, "class");
						if(defaultClassName != null && !"".equals(defaultClassName))
							expressConfig.setChangePageDefaultClassName(defaultClassName.trim());
					}else if(eventName.equalsIgnoreCase("handler")){
						String className = xmlParser.getAttributeValue(null, "class");
						if(className != null && !"".equals(className))
							expressConfig.setChangePageClassName(className.trim());
					}else if(eventName.equalsIgnoreCase("pages")){
						// Each pages element starts a new map and its end tag replaces the
						// config's map, so with two pages elements only the second one's entries
						// remain.
						pageIds = new HashMap<String,String>();
					}else if(eventName.equalsIgnoreCase("page")){
						String id = xmlParser.getAttributeValue(null, "id");
						String pageClassName = xmlParser.getAttributeValue(null, "class");
						
						// Id and class are trimmed, and a later page with the same id overwrites
						// the earlier one; for example id " home " with class "a.B" stores home
						// mapped to a.B.
						if(id != null && !"".equals(id.trim()) && pageClassName != null){
							pageIds.put(id.trim(), pageClassName.trim());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					eventName = xmlParser.getName();
					if(eventName.equalsIgnoreCase("pages")){
						expressConfig.setPageIds(pageIds);
					}
					eventName = "";
					break;
				}
				eventType = xmlParser.next();
			}

			Log.d(TAG, "完成解析express.xml文件！");
			
			return expressConfig;
		} catch (XmlPullParserException e) {
			Log.d(TAG, "解析Express.xml出错: " + e.getMessage(), e);
		} catch (IOException e) {
			Log.d(TAG, "解析Express.xml出错: " + e.getMessage(), e);
		} finally {
			xmlParser.close();
		}
		
		return null;
	}

	
}
