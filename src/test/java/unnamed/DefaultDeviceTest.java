package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/** The MIDlet on the emulator's default device, whose 176x220 screen is as wide as the game's picture. */
public class DefaultDeviceTest
{
    @Test
    public void startsOnTheDefaultDeviceAndDrawsTheSoundPrompt() throws Exception
    {
        Game.start("--appclassloader", "system", "JAdomino.JAmain");
        assertEquals(176, Game.canvas.getWidth());
        assertTrue(Game.menu().soundPromptShown);
        Game.frames(3);
        int[] screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage().getData();
        int drawn = 0;

        for (int pixel : screen)
            if ((pixel & 0xFFFFFF) != 0)
                drawn++;

        assertTrue("the prompt is on the screen, not a black frame", drawn > 0);
    }
}
