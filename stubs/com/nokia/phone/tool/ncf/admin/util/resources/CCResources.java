/* Stand-in for the host framework: the admin window's icons. The host's images are not
 * here: each key gets a blank placeholder image. */
package com.nokia.phone.tool.ncf.admin.util.resources;

import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;

public class CCResources {
    public static ImageIcon getIconResource(String key) {
        return new ImageIcon(new BufferedImage(12, 12, BufferedImage.TYPE_INT_ARGB), key);
    }
}
