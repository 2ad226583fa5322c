package com.dravivik.util.login;

import java.net.URL;
import java.util.LinkedList;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * <p>
 * LoginIconProvider implementation using a hash value to select an icon.
 * </p>
 */
public class DefaultLoginIconProvider implements LoginIconProvider {
    
    /**
     * Icon resource prefix. 
     */
    private static final String RESOURCE_PREFIX = "/com/dravivik/util/login/icons/login-icon-";

    /**
     * Icon resource suffix.
     */
    private static final String RESOURCE_SUFFIX = ".png";
    
    /**
     * The number of icons to choose from.
     */
    private static final int RESOURCE_COUNT = 15;
    
    /**
     * The default login icons.
     */
	private Icon icons[];
	
	
	/**
	 * Create a new LoginIconProvider that obtains the default login icons from classpath
	 * resources at /com/dravivik/util/login/icons/login-icon-[n].png, where "n" is the
	 * zero-based number of the login icon.  
	 */
	public DefaultLoginIconProvider() {
		LinkedList<Icon> list = new LinkedList<>();
		for (int i = 0; i < RESOURCE_COUNT; i++) {
            try {
                URL iconUrl = getClass().getResource(RESOURCE_PREFIX + i + RESOURCE_SUFFIX);
                if (iconUrl != null) {
                	ImageIcon icon = new ImageIcon(iconUrl);
                	list.add(icon);
                }
            } catch (Exception e) {
                /* ignore */
            }
        }
		// If no icon resource is found, one null entry keeps the array non-empty, so getLoginIcon
		// never divides by zero and returns null instead.
		if(list.isEmpty()) list.add(null);
		icons = list.toArray(new Icon[list.size()]);
	}
	
	/**
	 * Create a new login icon provider using the argument icon list.
	 * The passed array is not cloned and should not be modified afterwards.
	 * 
	 * @param icons The icon list.
	 */
	public DefaultLoginIconProvider(Icon icons[]) {
		this.icons = icons;
	}
	
	public Icon getLoginIcon(int hash) {
		// The remainder keeps the sign of hash, so abs is applied afterwards. For example, hash
		// -17 with 15 icons gives -2, which becomes index 2.
		int index = Math.abs(hash % icons.length);
		return icons[index];
	}
}
