/*
 * Checks the shipped login icons. The default provider must give fifteen distinct icons for
 * indices 0 to 14, and a negative index must be brought into range. The six callback icon keys
 * must load images with a positive width, and every public field of Resources must name a resource
 * on the classpath.
 */
package com.dravivik.util.login;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

import com.dravivik.util.login.icons.Resources;

class LoginIconsTest {

    @Test
    void defaultProviderLoadsItsFifteenImages() {
        DefaultLoginIconProvider provider = new DefaultLoginIconProvider();
        // An identity set counts distinct instances regardless of equals. The null is then removed
        // so that a missing image lowers the count.
        Set<Icon> icons = Collections.newSetFromMap(new IdentityHashMap<>());
        for (int i = 0; i < 15; i++) {
            icons.add(provider.getLoginIcon(i));
        }
        icons.remove(null);
        assertEquals(15, icons.size());
    }

    @Test
    void negativeHashPicksTheRemainderWithoutItsSign() {
        Icon[] icons = new Icon[15];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = new ImageIcon();
        }
        // In Java, -17 % 15 is -2; dropping the sign gives 2, so slot 2 is expected.
        assertSame(icons[2], new DefaultLoginIconProvider(icons).getLoginIcon(-17));
    }

    @Test
    void callbackIconsAndResourcePathsAreShipped() throws Exception {
        for (String key : new String[] {"nameIcon", "passIcon", "textIcon", "infoIcon", "warnIcon", "errorIcon"}) {
            Icon icon = DefaultLoginIcons.getInstance().getLoginIcon(key);
            assertNotNull(icon, key);
            assertTrue(icon.getIconWidth() > 0, key);
        }
        for (Field field : Resources.class.getFields()) {
            // Each public field is read as a static String path and resolved with
            // Class.getResource, relative to the Resources package unless the path starts with
            // '/'.
            assertNotNull(Resources.class.getResource((String) field.get(null)), field.getName());
        }
    }
}
