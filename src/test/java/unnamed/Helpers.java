package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Image;

/** Reflection, archive and pixel helpers shared by the part tests. */
final class Helpers
{
    // Calls a method by name and argument count, private or not; a Class as owner calls a static one.
    static Object call(Object owner, String name, Object... args) throws Throwable
    {
        Class type = owner instanceof Class ? (Class) owner : owner.getClass();

        for (Method m : type.getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
            {
                m.setAccessible(true);
                try
                {
                    return m.invoke(owner instanceof Class ? null : owner, args);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause();
                }
            }

        throw new NoSuchMethodException(name);
    }

    // A 14x15 board with a full floor on row 12, made the bricks' board and the canvas's main map.
    static TileMap floorBoard() throws Exception
    {
        TileMap map = new TileMap(14, 15, null, 14, 14);

        for (int col = 0; col < 14; col++)
            map.setTile(col, 12, 1);

        Brick.setBoard(null, map);
        Game.set(null, "mainMap", map);
        return map;
    }

    // A PAK archive: per entry the name and data lengths as little-endian ints, the name, the data.
    static byte[] pak(Object... nameAndData) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        for (int i = 0; i < nameAndData.length; i += 2)
        {
            byte[] name = ((String) nameAndData[i]).getBytes(), data = (byte[]) nameAndData[i + 1];

            for (int v : new int[] { name.length, data.length })
                for (int shift = 0; shift < 32; shift += 8)
                    out.write(v >> shift);

            out.write(name);
            out.write(data);
        }

        return out.toByteArray();
    }

    // Writes a file into the test classes folder, where getResourceAsStream finds it, and returns its path.
    static String resource(String name, byte[] data) throws Exception
    {
        File dir = new File(Helpers.class.getProtectionDomain().getCodeSource().getLocation().toURI());

        try (FileOutputStream out = new FileOutputStream(new File(dir, name)))
        {
            out.write(data);
        }

        return "/" + name;
    }

    static byte[] bytes(String resource) throws Exception
    {
        try (InputStream in = Helpers.class.getResourceAsStream(resource))
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            for (int b; (b = in.read()) != -1;)
                out.write(b);

            return out.toByteArray();
        }
    }

    static Image image(int width, int height, int colour)
    {
        Image image = Image.createImage(width, height);
        javax.microedition.lcdui.Graphics g = image.getGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, width, height);
        return image;
    }

    static int rgb(Image image, int x, int y)
    {
        int[] pixel = new int[1];
        image.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xFFFFFF;
    }
}
