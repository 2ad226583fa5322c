/*
 * Loads six callback icons from classpath resources into a map keyed by short names, and shares
 * one instance through getInstance. Each constructor call loads the icons again into a new map.
 */
package com.dravivik.util.login;

import com.dravivik.util.login.icons.Resources;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * <p>
 * A singleton providing access to the default icons.
 * </p>
 */
public class DefaultLoginIcons {
    
    /**
     * Created when the class loads, so getInstance normally returns this instance without entering
     * the lock.
     */
    private static DefaultLoginIcons INSTANCE = new DefaultLoginIcons();
    
    private Map<String, Icon> iconMap = new HashMap<>();
    
	public DefaultLoginIcons() {
		initDefaultLoginIcons();
	}
	
    public static DefaultLoginIcons getInstance() {
    	if(INSTANCE == null) {
			synchronized(DefaultLoginIcons.class) {
				if(INSTANCE == null) {
					INSTANCE = new DefaultLoginIcons();
				}
			}
    	}
    	return INSTANCE;
    }
    
    protected void initDefaultLoginIcons() {
    	initDefaultLoginIcon("nameIcon", Resources.CALLBACK_NAMEICON_PNG);
    	initDefaultLoginIcon("passIcon", Resources.CALLBACK_PASSICON_PNG);
    	initDefaultLoginIcon("textIcon", Resources.CALLBACK_TEXTICON_PNG);
    	initDefaultLoginIcon("infoIcon", Resources.CALLBACK_INFOICON_PNG);
    	initDefaultLoginIcon("warnIcon", Resources.CALLBACK_WARNICON_PNG);
    	initDefaultLoginIcon("errorIcon", Resources.CALLBACK_ERRORICON_PNG);
    }
    
    protected void initDefaultLoginIcon(String key, String resource) {
        URL url = getClass().getResource(resource);
        // A missing resource is skipped, so getLoginIcon returns null for its key.
        if (url == null) return;
        ImageIcon icon = new ImageIcon(url);
        iconMap.put(key, icon);
    }
    
    /**
     * Keys are the names registered in initDefaultLoginIcons, such as "nameIcon"; an unknown key
     * also yields null.
     */
    public Icon getLoginIcon(String key) {
        return iconMap.get(key);
    }
}
