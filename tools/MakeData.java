import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's data files and placeholder art under src/main/resources/res/, in the layouts
 * their loaders read. Run from the repository root: java tools/MakeData.java
 */
public class MakeData {
    static final String RES = "src/main/resources/res/";

    public static void main(String[] args) throws IOException {
        settings();
        ui();
    }

    /** StringTable: byte count, then UTF key and UTF value per pair. */
    static void settings() throws IOException {
        String[][] pairs = {
            {"stringMiaobian", "true"}, {"saveScript", "false"}, {"openfly", "false"},
            {"openJuqing", "false"}, {"reliveGold", "100"}, {"exptime", "1"},
        };
        Data d = new Data();
        d.writeByte(pairs.length);
        for (String[] p : pairs) {
            d.writeUTF(p[0]);
            d.writeUTF(p[1]);
        }
        d.save("data/settings.bin");
    }

    /** The UI sheet behind Screen2.frameImage (53 frames), the arrow (7 frames), the digit strips. */
    static void ui() throws IOException {
        short[][] frames = new short[53][];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = new short[] {0, 0, 16, 16, 0, 0};
        }
        frames[52] = new short[] {-20, -20, 40, 40, 16, 0}; // highlight, centred on its position
        sprite("ui/frame", frames);
        image("ui/frame", 56, 40, new Color(0x806030));
        short[][] arrow = new short[7][];
        for (int i = 0; i < arrow.length; i++) {
            arrow[i] = new short[] {0, 0, 8, 8, 0, 0};
        }
        sprite("ui/arrow", arrow);
        image("ui/arrow", 8, 8, Color.WHITE);
        image("ui/movepage", 6, 10, Color.WHITE);
        digits("ui/shuzi4", 7, 10, Color.WHITE);
    }

    /** .sprite: byte frame count; per frame byte part count, per part short x, y, w, h, srcX, srcY. */
    static void sprite(String name, short[][] frames) throws IOException {
        Data d = new Data();
        d.writeByte(frames.length);
        for (short[] parts : frames) {
            d.writeByte(parts.length / 6);
            for (short v : parts) {
                d.writeShort(v);
            }
        }
        d.save(name + ".sprite");
    }

    /** A blank placeholder: one colour with a darker border. */
    static void image(String name, int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.fillRect(0, 0, w, h);
        g.setColor(color.darker());
        g.drawRect(0, 0, w - 1, h - 1);
        g.dispose();
        png(name, img);
    }

    /** A digit strip for Renderer.drawNumber: 0-9 and a minus sign, 11 cells. */
    static void digits(String name, int w, int h, Color color) throws IOException {
        BufferedImage img = new BufferedImage(w * 11, h, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(color);
        g.setFont(new Font(Font.MONOSPACED, Font.BOLD, h));
        for (int i = 0; i < 11; i++) {
            g.drawString(i < 10 ? String.valueOf(i) : "-", i * w, h - 1);
        }
        g.dispose();
        png(name, img);
    }

    static void png(String name, BufferedImage img) throws IOException {
        File f = new File(RES + name + ".png");
        f.getParentFile().mkdirs();
        ImageIO.write(img, "png", f);
    }

    static class Data extends DataOutputStream {
        Data() {
            super(new ByteArrayOutputStream());
        }

        void save(String name) throws IOException {
            File f = new File(RES + name);
            f.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(f)) {
                ((ByteArrayOutputStream) this.out).writeTo(out);
            }
        }
    }
}
