// Stand-in for the app's backend (not reachable here): the images it serves, drawn as PNGs on request.
package backend;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.imageio.ImageIO;

/** PNGs drawn with java.awt (headless): the image code, picture placeholders and map tiles. */
class Images {

    /** The image code: its characters tilted, over noise lines. */
    static byte[] captcha(String code) {
        BufferedImage img = new BufferedImage(120, 44, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img, new Color(0xF2F5F7));
        Random random = new Random();
        for (int i = 0; i < 6; i++) {
            g.setColor(new Color(random.nextInt(0xFFFFFF)).brighter());
            g.drawLine(random.nextInt(120), random.nextInt(44), random.nextInt(120), random.nextInt(44));
        }
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < code.length(); i++) {
            Graphics2D c = (Graphics2D) g.create();
            c.translate(10 + i * 27, 34);
            c.rotate((random.nextDouble() - 0.5) * 0.6);
            c.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(160)));
            c.drawString(String.valueOf(code.charAt(i)), 0, 0);
            c.dispose();
        }
        return png(img, g);
    }

    /** A picture for a seed image path: a colour taken from the name, with the name written on it. */
    static byte[] placeholder(String name) {
        BufferedImage img = new BufferedImage(640, 360, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img, Color.getHSBColor((name.hashCode() & 0xFF) / 255f, 0.45f, 0.85f));
        g.setColor(new Color(255, 255, 255, 90));
        g.fillOval(380, -80, 360, 360);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString(name, 32, 320);
        return png(img, g);
    }

    /** A 256 px map tile: a light ground with a grid and its z/x/y. */
    static byte[] tile(int z, int x, int y) {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = start(img, (x + y) % 2 == 0 ? new Color(0xEEF6E4) : new Color(0xE4F0DA));
        g.setColor(new Color(0xB8CCA8));
        for (int i = 0; i <= 256; i += 64) {
            g.drawLine(i, 0, i, 256);
            g.drawLine(0, i, 256, i);
        }
        g.setStroke(new BasicStroke(2));
        g.setColor(new Color(0x8C6E4B));
        g.drawRect(0, 0, 255, 255);
        g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, 14));
        g.drawString(z + "/" + x + "/" + y, 8, 20);
        return png(img, g);
    }

    private static Graphics2D start(BufferedImage img, Color background) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(background);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        return g;
    }

    private static byte[] png(BufferedImage img, Graphics2D g) {
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
