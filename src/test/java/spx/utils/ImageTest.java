package spx.utils;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.Test;

public class ImageTest {

    /** A resource stream that hands its bytes out in two parts is read whole. */
    @Test
    public void imageIsReadPastWhatTheStreamFirstHasAvailable() throws Exception {
        BufferedImage red = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = red.createGraphics();
        g.setColor(Color.RED);
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        byte[] bytes = png.toByteArray();
        ClassLoader loader = new ClassLoader(null) {
            @Override
            public InputStream getResourceAsStream(String name) {
                int half = bytes.length / 2;
                return new SequenceInputStream(new ByteArrayInputStream(Arrays.copyOf(bytes, half)),
                        new ByteArrayInputStream(Arrays.copyOfRange(bytes, half, bytes.length)));
            }
        };
        ImageIcon icon = Image.getImageIcon("test.png", loader);
        BufferedImage drawn = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        g = drawn.createGraphics();
        g.drawImage(icon.getImage(), 0, 0, null);
        g.dispose();
        assertEquals(Color.RED.getRGB(), drawn.getRGB(39, 29));
    }
}
