package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** SoundPlayer: with no content type reported, sound stays off and the pack is not read; the pack's entries. */
public class SoundPlayerTest
{
    @Test
    public void noFormatKeepsSoundOffAndLoadsNothing() throws Exception
    {
        // A null canvas: loading the pack repaints the canvas, which would throw here.
        SoundPlayer player = new SoundPlayer("/JAdomino/snd/", null);
        assertFalse(SoundPlayer.musicEnabled || SoundPlayer.soundEnabled);
        assertFalse(SoundPlayer.amrSupported || SoundPlayer.wavSupported || SoundPlayer.mmfSupported);
        assertEquals("amr", player.fileExtension);
        assertEquals(0, ((Vector) Game.get(player, "soundData")).size());
        player.playSpring();

        SoundPlayer.setEnabled(true, false);
        assertTrue(SoundPlayer.musicEnabled && !SoundPlayer.soundEnabled);
        SoundPlayer.setEnabled(false, true);
        assertTrue(!SoundPlayer.musicEnabled && SoundPlayer.soundEnabled);
    }

    @Test
    public void everySoundIsInThePackUnderItsExtension() throws Exception
    {
        SoundPlayer player = new SoundPlayer("/JAdomino/snd/", null);
        String[] names = (String[]) Game.get(player, "soundNames");
        ResourceReader.setResourceClass(SoundPlayer.class);
        assertTrue(ResourceReader.loadBytes("/JAdomino/snd/SND.PAK"));

        for (int i = 0; i < names.length; i++)
        {
            // The last four are the location tunes, read as MIDI; the effects use the chosen format.
            String path = "/JAdomino/snd/" + names[i] + "." + (i < names.length - 4 ? player.fileExtension : "mid");
            byte[] data = ResourceReader.extractEntry(path);
            assertTrue(path, data != null && data.length > 0);
        }

        ResourceReader.releaseBytes();
    }
}
