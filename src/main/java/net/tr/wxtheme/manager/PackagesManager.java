/*
 * Finds one package's entry in a package-list XML file and reports a code path and a timestamp for
 * it. parse streams the file with a pull parser and walks the elements below the root. It stops at
 * the first element whose tag and name attribute match, where the tag and attribute names come
 * from CC.get lookups. The result is a PackageParse holder, or null when nothing matches.
 */
package net.tr.wxtheme.manager;

import android.os.Build;
import android.text.TextUtils;
import android.util.Xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import net.tr.wxtheme.common.CC;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PackagesManager {
	static PackagesManager mPackagesManager;
	
	private PackagesManager() {
		
	}
	
	/**
	 * Holder filled by parse, which sets codePath and ts. The other fields keep their Java
	 * defaults.
	 */
	class PackageParse {
		String name;
		long ut;
		long it;
		int version;
		String codePath;
		long ts;
		final PackagesManager owner;
		
		PackageParse(PackagesManager owner){
			this.owner = owner;
		}
		public String getName() {
			return name;
		}
		public long getUt() {
			return ut;
		}
		public long getIt() {
			return it;
		}
		public int getVersion() {
			return version;
		}
		public String getCodePath() {
			return codePath;
		}
		public long getTs() {
			return ts;
		}
		
	}

	
	public static PackagesManager get() {
		if(mPackagesManager == null)
			mPackagesManager = new PackagesManager();
		
		return mPackagesManager;
	}
	
	/**
	 * Returns null for a null or missing file, a file with no start tag, or no matching entry.
	 * IOException from opening or reading, and XmlPullParserException from parsing, propagate to
	 * the caller.
	 */
	public PackageParse parse(File packageXml, String packageName) throws IOException, XmlPullParserException {
		PackageParse pp = null;
		if(packageXml == null || !packageXml.exists())
			return pp;
		
		// Opened before the try, so the finally closes it on every later path, including the early
		// return. Close errors are ignored.
		FileInputStream is = new FileInputStream(packageXml);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, null);
			int type;
	        // Skips prolog events until the root element's start tag or the end of the document.
	        while ((type = parser.next()) != XmlPullParser.START_TAG
	                   && type != XmlPullParser.END_DOCUMENT) {
	              ;
	           }
	    
	        if (type != XmlPullParser.START_TAG) {
	           return pp;
	        }
	     
	        String path = null;
	        long timestamp = 0L;
	        // Records the root's depth. The loop stops only at the root's END_TAG, so matching
	        // elements at any deeper level are examined, not just direct children.
	        int depth = parser.getDepth();
	        while((type = parser.next())!= XmlPullParser.END_DOCUMENT && 
	        		(type!=XmlPullParser.END_TAG || parser.getDepth()>depth)) {
	        	// TEXT and END_TAG events are excluded so that only start tags are compared by
	        	// name.
	        	if(type!=XmlPullParser.END_TAG && type!=XmlPullParser.TEXT && 
	        				parser.getName().equals(CC.get(1, 0))) {
	        		String tmpName = parser.getAttributeValue(null, CC.get(1, 1));
	        				if(!TextUtils.isEmpty(tmpName)) {
	        					if(tmpName.equals(packageName)) {
	        						path = parser.getAttributeValue(null, CC.get(1, 2));
	        						
	        						// The first attribute is read as hex, so "1a" becomes 26. Only
	        						// when it is absent is the second attribute read as decimal,
	        						// so "26" becomes 26. A malformed value leaves timestamp at 0,
	        						// and the entry is still returned.
	        						String value = parser.getAttributeValue(null, CC.get(1, 3)); 
	        								
	        						if(value != null) {
	        							try {
											timestamp = Long.parseLong(value, 16);
										} catch (NumberFormatException e) {
										}
	        						} else {
	        							value= parser.getAttributeValue(null, CC.get(1, 4)); 
	        							
	        							if(value != null) {
	            							try {
	    										timestamp = Long.parseLong(value);
	    									} catch (NumberFormatException e) {
	    									}
	            						} 
	        						}
	        						
	        						pp = new PackageParse(this);
	        						// SDK_INT > 20 means API 21 and later. There the path is
	        						// treated as a directory and "/base.apk" is appended; on older
	        						// releases the path is used as is.
	        						if(Build.VERSION.SDK_INT > 20) {
	        							pp.codePath = path+"/base.apk";
	        						} else {
	        							pp.codePath = path;
	        						}
	        						
	        						pp.ts = timestamp;
	        						// Stops at the first match, so a later entry for the same
	        						// package is ignored.
	        						break;
	        					}
	        				}
	        			}
	        		}
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		
		return pp;
	}
}
