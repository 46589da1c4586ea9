/*
 * Loads each UiImage from the classpath on first use and caches it. A second cache holds gray
 * variants for disabled buttons, made from the cached colour icon. Both caches are concurrent
 * maps, so lookups from several threads share one cached copy.
 */
package com.jalvelio.ui.images;

import java.awt.Image;
import java.net.URL;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;

import org.springframework.stereotype.Component;

@Component
public class UiImages {

    private final Map<UiImage, ImageIcon> icons = new ConcurrentHashMap<>();
    private final Map<UiImage, ImageIcon> grayIcons = new ConcurrentHashMap<>();

    public ImageIcon getIcon(UiImage image) {
        // computeIfAbsent loads each image at most once; a missing resource throws and nothing is
        // stored.
        return icons.computeIfAbsent(image, UiImages::load);
    }

    /** The icon in gray, for disabled buttons. */
    public Icon getGrayIcon(UiImage image) {
        // The gray map's compute function reads the other map, which avoids a recursive update of
        // the same ConcurrentHashMap.
        return grayIcons.computeIfAbsent(image, i -> new ImageIcon(GrayFilter.createDisabledImage(getIcon(i).getImage())));
    }

    public Image getImage(UiImage image) {
        return getIcon(image).getImage();
    }

    private static ImageIcon load(UiImage image) {
        // Locale.ROOT keeps lower-casing independent of the default locale; under a Turkish
        // locale, ICON would otherwise not become "icon".
        String path = "/com/jalvelio/ui/images/" + image.name().toLowerCase(Locale.ROOT) + ".png";
        URL url = UiImages.class.getResource(path);
        if (url == null) {
            throw new IllegalStateException("Image resource missing: " + path);
        }
        return new ImageIcon(url);
    }
}
