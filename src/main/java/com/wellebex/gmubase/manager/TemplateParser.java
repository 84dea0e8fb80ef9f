/*
 * Builds a map from page keys to TemplateItem objects by reading the "template" XML resource once,
 * when the parser is constructed. parse walks the pull-parser events: each "page" tag that has
 * both name and class attributes creates an item under that key, and each later "init-param" tag
 * adds a string to the bundle of the most recent valid page. Lookups by key, by partial class-name
 * match, or as a list all read this one map. addDefaultTemplate only fills keys the XML did not
 * define, so entries from the resource take precedence over defaults.
 */
package com.wellebex.gmubase.manager;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import com.wellebex.gmubase.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 模板解析类.
 *
 * 解析res/xml中的template.xml文件
 *
 */
public class TemplateParser {

    /** The Constant TAG. */
    public static final String TAG = TemplateParser.class.getName();
    /** The templates. */
    private Map<String, TemplateItem> templates;
    
    /**
     * Instantiates a new template parser.
     *
     * @param context the context
     */
    public TemplateParser(Context context) {
        // The map is created before parse runs because parse can return early (null context,
        // missing resource), and the map must then be empty rather than null.
        templates = new HashMap<String, TemplateItem>();
        this.parse(context);
    }
    
    /**
     * Gets the template.
     *
     * @param key the key
     * @return the template
     */
    public TemplateItem getTemplate(String key) {
        return templates.get(key);
    }
    
    /**
     * Returns the key of the first entry whose class name contains the given text as a substring,
     * or null if none does; HashMap iteration order is unspecified, so when several classes match,
     * which key is returned is not fixed.
     */
    public String getTemplateKeyName(String name) {
        Set<Map.Entry<String, TemplateItem>> it = templates.entrySet();
        for (Map.Entry<String, TemplateItem> entry : it) {
            TemplateItem item = entry.getValue();
            if (item.getClassname().contains(name)) {
                return entry.getKey();
            }
        }
        return null;
    }
    
    public ArrayList<TemplateItem> getAllTemplates(){
        // A new list is built on each call, so callers can add or remove elements without touching
        // the map, though the TemplateItem objects themselves are shared.
        ArrayList<TemplateItem> res = new ArrayList<TemplateItem>();
        res.addAll(templates.values());
        return res;
    }
    
    /**
     * Parses template.xml.
     *
     * @param context the context
     */
    private void parse(Context context) {
        if (context == null) {
            LogUtils.i(TAG, "There is no activity. Is this on the lock screen?");
            return;
        }

        Resources res = context.getResources();
        XmlResourceParser xrp = null;

        // The resource is first looked up under the package of the context's class and then under
        // the application package; getIdentifier returns 0 when no resource is found.
        int resourceId = res.getIdentifier("template", "xml", context.getClass().getPackage().getName());
        if(resourceId == 0) {
        	resourceId = res.getIdentifier("template", "xml", context.getPackageName());
        	LogUtils.i(TAG, "template.xml missing. hybrid replace ...");
        }
        
        if (resourceId == 0) {
            LogUtils.d(TAG, "template.xml missing....");
            return;
        }
        xrp = res.getXml(resourceId);

        // Starting at -1 matches no case, so the first pass only calls next() to reach the first
        // real event.
        int event = -1;
        TemplateItem item = null;
        String nodeName = null;
        while (event != XmlPullParser.END_DOCUMENT) {
            switch (event) {
            case XmlPullParser.START_TAG:
                nodeName = xrp.getName();
                if (nodeName.equals("page")) {
                    // Resetting item on every page tag means init-params after an incomplete page
                    // are dropped instead of being attached to the previous page.
                    item = null;
                    String key = xrp.getAttributeValue(null, "name");
                    String className = xrp.getAttributeValue(null, "class");
                    if (key == null || className == null) {
                        // skip incomplete page entries but keep advancing the parser
                        break;
                    }
                    item = new TemplateItem(key, className);
                    // A later page with the same name replaces the earlier entry.
                    templates.put(key, item);
                } else if (nodeName.equals("init-param")) {
                    String paramname = xrp.getAttributeValue(null, "name");
                    String paramvalue = xrp.getAttributeValue(null, "value");
                    if (item != null) {
                        // The name is mapped through checkParamName; if the value attribute is
                        // absent, null is stored.
                        item.getBundle().putString(this.checkParamName(paramname), paramvalue);
                    }
                }
            }
            try {
                event = xrp.next();
            } catch (XmlPullParserException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Check param name.
     *
     * @param paramname the paramname
     * @return the string
     */
    private String checkParamName(String paramname) {
        // Only "header" and "footer" are renamed, to prefixed bundle keys; any other name,
        // including null, is returned as given.
        if ("header".equals(paramname)) {
            paramname = "hl_key_header";
        } else if ("footer".equals(paramname)) {
            paramname = "hl_key_footer";
        }
        return paramname;
    }

    /**
     * 添加默认模板.
     *
     * @param key the key
     * @param className the class name
     */
    public void addDefaultTemplate(String key, String className) {
        // An existing key, whether from the XML or an earlier call, is left untouched.
        if (!templates.containsKey(key)) {
            TemplateItem item = new TemplateItem(key, className);
            templates.put(key, item);
        }
    }

}
