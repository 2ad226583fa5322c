package com.dravivik.util.login;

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
    
    private static DefaultLoginIcons INSTANCE = new DefaultLoginIcons();
    
    private Map iconMap = new HashMap();
    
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
    
    /**
     * Only these keys can be returned by getLoginIcon. Each is loaded once per instance from a
     * classpath resource.
     */
    protected void initDefaultLoginIcons() {
    	initDefaultLoginIcon("nameIcon", "/com/dravivik/util/login/icons/callback-nameIcon.png");
    	initDefaultLoginIcon("passIcon", "/com/dravivik/util/login/icons/callback-passIcon.png");
    	initDefaultLoginIcon("textIcon", "/com/dravivik/util/login/icons/callback-textIcon.png");
    	initDefaultLoginIcon("infoIcon", "/com/dravivik/util/login/icons/callback-infoIcon.png");
    	initDefaultLoginIcon("warnIcon", "/com/dravivik/util/login/icons/callback-warnIcon.png");
    	initDefaultLoginIcon("errorIcon", "/com/dravivik/util/login/icons/callback-errorIcon.png");
    }
    
    protected void initDefaultLoginIcon(String key, String resource) {
        URL url = getClass().getResource(resource);
        // A missing resource leaves its key unmapped, so getLoginIcon returns null for it rather
        // than failing here.
        if (url == null) return;
        ImageIcon icon = new ImageIcon(url);
        iconMap.put(key, icon);
    }
    
    public Icon getLoginIcon(String key) {
        return (Icon)iconMap.get(key);
    }
}
