package spx.utils;

import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Some handy functions for loading SPx Images
 */
public class Image {
        
    private Image() {
    }

    /**
     * A shared cache filled once by getIconList and handed out directly. Changes a caller makes to
     * the list show up for every later caller.
     */
    private static List<java.awt.Image> images = new LinkedList<java.awt.Image>();
    private static boolean loaded = false;

    /**
     * This looks for icons in the SPx Icon set and returns them
     * @return A list of images suitable for use as frame icons
     */
    public static synchronized List<java.awt.Image> getIconList() {

        // Missing icons are skipped and loaded is set regardless, so the list may stay empty and
        // is never retried.
        if(!loaded) {

            java.awt.Image image16 = Image.getImage("SPxIcon16.png");
            if(image16 != null) {

                images.add(image16);
            }

            java.awt.Image image32 = Image.getImage("SPxIcon32.png");
            if (image32 != null) {

                images.add(image32);
            }

            java.awt.Image image48 = Image.getImage("SPxIcon48.png");
            if (image48 != null) {

                images.add(image48);
            }

            java.awt.Image image256 = Image.getImage("SPxIcon256.png");
            if (image256 != null) {

                images.add(image256);
            }

            loaded = true;
        }

        return images;
    }

    /**
     * Create an <code>ImageIcon</code> from an image in the SPx image set.
     * @param name The name of the resource to load
     * @return An <code>ImageIcon</code> with this image.
     */
    public static ImageIcon getImageIcon(String name) {

        // Resolves through the system class loader, so resources visible only to another loader
        // come back null.
        return Image.getImageIcon(name, ClassLoader.getSystemClassLoader());
    }

    /**
     * Create an <code>ImageIcon</code> from an image that is a resource of an
     * arbitrary class.
     * @param name The name of the resource to load
     * @param classLoader The class loader to be used to locate the resource
     * @return An <code>ImageIcon</code> with this image.
     */
    public static ImageIcon getImageIcon(String name, ClassLoader classLoader) {

        java.awt.Image image = getImage(name, classLoader);
        if (image == null) {

            return null;
        }

        return new ImageIcon(image);
    }

    /**
     * Return an <code>Image</code> from the SPx image set.
     * @param name The name of the resource to load
     * @return The opened <code>Image</code>
     */
    public static java.awt.Image getImage(String name) {

        return getImage(name, ClassLoader.getSystemClassLoader());
    }

    /**
     * Load an <code>Image</code> from the resources belonging to an arbitrary
     * class.
     * @param name The name of the resource to load
     * @param classLoader The class loader to be used to locate the resource
     * @return The opened <code>Image</code>
     */
    public static java.awt.Image getImage(String name, ClassLoader classLoader) {

        // Names are relative to spx/images/ within the loader's resources.
        InputStream stream = classLoader.getResourceAsStream("spx/images/" + name);
        // Null, not an exception, marks a missing resource or a read failure; callers must check
        // for it.
        if(stream == null) {

            return null;
        }

        byte[] imagedata = null;
        // Reads to the end and closes the stream, whatever available() says.
        try (stream) {
            
            imagedata = stream.readAllBytes();
        }
        catch (IOException ex) {

            return null;
        }

        return Toolkit.getDefaultToolkit().createImage(imagedata);
    }

}
