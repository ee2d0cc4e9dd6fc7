/*
 * Plays short effects and per-level music through MMAPI players, keeping at most one Player open
 * at a time. The constructor checks the supported content types and picks the effect format: AMR
 * first, then WAV, then MMF. It then preloads each clip's bytes into soundData, reporting progress
 * through DominoCanvas.loadProgress. Effects and music share the single player field, so starting
 * either releases whatever was playing. When playDirectly is set, calls act at once; otherwise
 * they set pendingSound or musicPlaying, and run polls those flags every 50 ms.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer implements Runnable {

    public Thread thread = null;
    /**
     * When true, playSound and setPlaying act on the caller's thread; when false, the work is left
     * to run.
     */
    public boolean playDirectly = false;
    /**
     * Music position saved by pause, in microseconds as returned by getMediaTime; -1 means there
     * is nothing to resume.
     */
    public long savedMediaTime = -1L;
    public DominoCanvas canvas = null;
    /**
     * Records whether run has already started music, so run starts or stops it only once per
     * change of musicPlaying.
     */
    private static boolean musicActive = false;
    public static boolean musicPlaying = false;
    public static boolean musicEnabled = false;
    public static boolean soundEnabled = false;
    public static boolean amrSupported = false;
    public static boolean mmfSupported = false;
    public static boolean wavSupported = false;
    private Player player = null;
    /**
     * Resource folder prefix for both the SND.PAK archive and the individual sound files; because
     * it is static, the last constructed instance sets it.
     */
    private static String basePath;
    /**
     * Indices 0 to 8 are effects in the chosen format; the last four are loaded as MIDI, and
     * startMusic picks among them by level.
     */
    private static final String[] soundNames = {
        "menu", "spring", "tntA", "catapult", "cannon", "wrong", "good", "fire", "tntB", "moai", "azteco", "egizio", "indiano"
    };
    /**
     * Preloaded clip bytes, indexed like soundNames and shared by all instances; a null slot makes
     * createPlayer read the file directly instead.
     */
    private static Vector soundData = new Vector();
    /**
     * Effect format chosen in the constructor; startMusic and loadSounds switch it to MIDI for a
     * moment and then restore it.
     */
    public String fileExtension = "amr";
    public String mimeSubtype = "amr";
    /**
     * Set by playSound when not playing directly; run clears it and plays currentSound.
     */
    public boolean pendingSound = false;
    public int currentSound = -1;
    public int level = 0;

    public SoundPlayer(final String path, final DominoCanvas dominocanvas) {
        this.canvas = dominocanvas;
        SoundPlayer.basePath = path;
        SoundPlayer.soundEnabled = true;
        SoundPlayer.musicEnabled = true;
        // Passing null asks for the content types of every supported protocol.
        final String[] supportedContentTypes = Manager.getSupportedContentTypes(null);
        for (int n = 0; n < supportedContentTypes.length; ++n) {
            if (supportedContentTypes[n].compareTo("audio/amr") == 0) {
                SoundPlayer.amrSupported = true;
            }
            if (supportedContentTypes[n].compareTo("audio/mmf") == 0) {
                SoundPlayer.mmfSupported = true;
            }
            if (supportedContentTypes[n].compareTo("audio/x-wav") == 0 || supportedContentTypes[n].compareTo("audio/wav") == 0) {
                SoundPlayer.wavSupported = true;
            }
        }
        // AMR wins when present; otherwise WAV is preferred over MMF, and the amr defaults stay
        // when none is found.
        if (!SoundPlayer.amrSupported) {
            if (SoundPlayer.wavSupported) {
                this.fileExtension = "wav";
                this.mimeSubtype = "x-wav";
            }
            else if (SoundPlayer.mmfSupported) {
                this.fileExtension = "mmf";
                this.mimeSubtype = "mmf";
            }
        }
        if (!SoundPlayer.amrSupported && !SoundPlayer.wavSupported && !SoundPlayer.mmfSupported) {
            // no usable audio format: disable all sound
            SoundPlayer.musicEnabled = false;
            SoundPlayer.soundEnabled = false;
            SoundPlayer.musicPlaying = false;
            SoundPlayer.musicActive = false;
            this.playDirectly = true;
        }
        else {
            // Preloading happens before any playback, so effects normally come from memory.
            this.loadSounds();
            SoundPlayer.musicPlaying = false;
            SoundPlayer.musicActive = false;
            this.playDirectly = true;
            if (this.thread == null && !this.playDirectly) {
                (this.thread = new Thread(this)).start();
            }
        }
    }

    /**
     * Replaces whatever the player holds, music included; if start throws, the player is released
     * and the field is null again.
     */
    private void playSound(final int sound) {
        if (!SoundPlayer.soundEnabled) {
            return;
        }
        this.currentSound = sound;
        if (this.playDirectly) {
            this.releasePlayer();
            this.createPlayer(this.currentSound);
            try {
                this.player.start();
            }
            catch (Throwable t) {
                this.releasePlayer();
            }
        }
        else {
            this.pendingSound = true;
        }
    }

    /**
     * Any of these calls may throw, which skips the rest of them; the field is cleared in every
     * case.
     */
    private void releasePlayer() {
        if (this.player != null) {
            try {
                this.player.stop();
                this.player.deallocate();
                this.player.close();
            }
            catch (Throwable t) {}
        }
        this.player = null;
    }

    /**
     * A position is saved only when music is on and a player exists; setPlaying(false) then
     * releases the player.
     */
    public final void pause() {
        if (SoundPlayer.musicPlaying && SoundPlayer.musicEnabled && this.player != null) {
            this.savedMediaTime = this.player.getMediaTime();
            this.setPlaying(false);
        }
    }

    /**
     * setPlaying(true) builds a new player, and the 250 ms sleep comes before seeking to the saved
     * position. The saved time is cleared even when nothing was resumed or the seek failed.
     */
    public final void resume() {
        try {
            if (this.savedMediaTime != -1L && SoundPlayer.musicEnabled) {
                this.setPlaying(true);
                Thread.sleep(250L);
                this.player.setMediaTime(this.savedMediaTime);
            }
        }
        catch (Exception ex) {}
        this.savedMediaTime = -1L;
    }

    /**
     * Choosing a level restarts the music with that level's tune.
     */
    public final void setLevel(final int level) {
        this.level = level;
        this.setPlaying(true);
    }

    /**
     * In direct mode this starts or stops music at once; otherwise only the flag changes and run
     * reacts to it.
     */
    public final void setPlaying(final boolean playing) {
        this.currentSound = -1;
        SoundPlayer.musicPlaying = playing;
        if (this.playDirectly && playing) {
            this.startMusic();
        }
        else if (this.playDirectly) {
            this.stopMusic();
        }
    }

    /**
     * Any effect still in the player is released first. The tune is opened with the MIDI extension
     * and type, then the effect format is restored.
     */
    private void startMusic() {
        if (SoundPlayer.musicEnabled) {
            if (this.player != null) {
                this.releasePlayer();
            }
            if (this.player == null) {
                final String savedExtension = this.fileExtension;
                final String savedSubtype = this.mimeSubtype;
                this.fileExtension = "mid";
                this.mimeSubtype = "midi";
                // the last four sounds are the level tunes
                if (this.level == 0) {
                    // With 13 names, level 0 picks index 9 and level 3 picks index 12.
                    this.createPlayer(SoundPlayer.soundNames.length - 4);
                }
                else if (this.level == 1) {
                    this.createPlayer(SoundPlayer.soundNames.length - 3);
                }
                else if (this.level == 2) {
                    this.createPlayer(SoundPlayer.soundNames.length - 2);
                }
                else if (this.level == 3) {
                    this.createPlayer(SoundPlayer.soundNames.length - 1);
                }
                this.fileExtension = savedExtension;
                this.mimeSubtype = savedSubtype;
            }
            // A level outside 0 to 3 creates no player, and the exception from start is swallowed.
            try {
                this.player.start();
            }
            catch (Exception ex) {}
        }
    }

    private void stopMusic() {
        this.releasePlayer();
    }

    public final void playMenu() {
        this.playSound(0);
    }

    public final void playSpring() {
        this.playSound(1);
    }

    public final void playTntA() {
        this.playSound(2);
    }

    public final void playCatapult() {
        this.playSound(3);
    }

    public final void playCannon() {
        this.playSound(4);
    }

    public final void playWrong() {
        this.playSound(5);
    }

    public final void playGood() {
        this.playSound(6);
    }

    public final void playFire() {
        this.playSound(7);
    }

    public final void playTntB() {
        this.playSound(8);
    }

    public static void setEnabled(final boolean musicEnabled, final boolean soundEnabled) {
        SoundPlayer.musicEnabled = musicEnabled;
        SoundPlayer.soundEnabled = soundEnabled;
    }

    private void loadSounds() {
        // Progress starts at zero and is repainted after each effect.
        DominoCanvas.loadProgress = 0;
        this.canvas.repaintNow();
        try {
            // If the archive cannot be loaded, soundData stays as it was and createPlayer reads
            // the individual files instead.
            if (!ResourceReader.loadBytes(SoundPlayer.basePath + "SND.PAK")) {
                return;
            }
        }
        catch (Throwable t) {
            return;
        }
        // Growing the vector to one slot per name keeps elementAt and setElementAt in range.
        if (soundData.size() < SoundPlayer.soundNames.length) {
            soundData.setSize(SoundPlayer.soundNames.length);
        }
        int i = 0;
        // With 13 slots the step is 100 / 13 = 7, so nine effects bring progress to 63 before it
        // is set to 100 at the end.
        final int step = 100 / soundData.size();
        while (i < SoundPlayer.soundNames.length - 4) {
            // Slots filled by an earlier load are kept, since soundData is static.
            if (SoundPlayer.soundData.elementAt(i) == null) {
                SoundPlayer.soundData.setElementAt(ResourceReader.extractEntry(SoundPlayer.basePath + soundNames[i] + "." + this.fileExtension), i);
            }
            DominoCanvas.loadProgress += step;
            this.canvas.repaintNow();
            ++i;
        }
        // After the loop, i equals the length minus 4, the first music index; the four tunes are
        // set again on every load, always in MIDI form.
        final String savedExtension = this.fileExtension;
        final String savedSubtype = this.mimeSubtype;
        this.fileExtension = "mid";
        this.mimeSubtype = "midi";
        SoundPlayer.soundData.setElementAt(ResourceReader.extractEntry(SoundPlayer.basePath + SoundPlayer.soundNames[i] + "." + this.fileExtension), i);
        SoundPlayer.soundData.setElementAt(ResourceReader.extractEntry(SoundPlayer.basePath + SoundPlayer.soundNames[i + 1] + "." + this.fileExtension), i + 1);
        SoundPlayer.soundData.setElementAt(ResourceReader.extractEntry(SoundPlayer.basePath + SoundPlayer.soundNames[i + 2] + "." + this.fileExtension), i + 2);
        SoundPlayer.soundData.setElementAt(ResourceReader.extractEntry(SoundPlayer.basePath + SoundPlayer.soundNames[i + 3] + "." + this.fileExtension), i + 3);
        this.fileExtension = savedExtension;
        this.mimeSubtype = savedSubtype;
        DominoCanvas.loadProgress = 100;
        this.canvas.repaintNow();
        // The archive is released only after the clips have been extracted.
        ResourceReader.releaseBytes();
    }

    /**
     * Uses preloaded bytes when present, and otherwise the resource file built from basePath, the
     * name and the current extension; the MIME type comes from mimeSubtype. Returns true with a
     * realized player, or false with the field null after a failure.
     */
    private boolean createPlayer(final int n) {
        InputStream resourceAsStream = null;
        try {
            // The size() > 0 check covers the case where preloading never filled the vector.
            if (SoundPlayer.soundData.size() > 0 && SoundPlayer.soundData.elementAt(n) != null) {
                resourceAsStream = new ByteArrayInputStream((byte[])SoundPlayer.soundData.elementAt(n));
            }
            if (resourceAsStream == null) {
                resourceAsStream = this.getClass().getResourceAsStream(SoundPlayer.basePath + SoundPlayer.soundNames[n] + "." + this.fileExtension);
            }
            this.player = Manager.createPlayer(resourceAsStream, "audio/" + this.mimeSubtype);
            // A loop count of 1 plays each clip once.
            this.player.setLoopCount(1);
        }
        catch (Throwable t) {
            if (this.player != null) {
                try {
                    this.player.deallocate();
                    this.player.close();
                }
                catch (Throwable t2) {}
            }
            try {
                // resourceAsStream may still be null here; the resulting exception is swallowed.
                resourceAsStream.close();
            }
            catch (Throwable t2) {}
            this.player = null;
            return false;
        }
        try {
            this.player.realize();
            return true;
        }
        catch (Throwable t3) {
            if (this.player != null) {
                try {
                    this.player.deallocate();
                    this.player.close();
                }
                catch (Throwable t4) {}
            }
            this.player = null;
            return false;
        }
    }

    /**
     * Polling loop for deferred mode: each change of musicPlaying leads to one start or stop, and
     * then any pending effect is played, which replaces the music in the shared player.
     */
    public final void run() {
        while (true) {
            final long currentTimeMillis = System.currentTimeMillis();
            if (SoundPlayer.musicPlaying) {
                if (!SoundPlayer.musicActive) {
                    this.startMusic();
                    SoundPlayer.musicActive = true;
                }
            }
            else if (SoundPlayer.musicActive) {
                this.stopMusic();
                SoundPlayer.musicActive = false;
            }
            if (this.pendingSound) {
                this.pendingSound = false;
                this.releasePlayer();
                this.createPlayer(this.currentSound);
                try {
                    this.player.start();
                }
                catch (Throwable t) {
                    if (this.player != null) {
                        try {
                            this.player.deallocate();
                            this.player.close();
                        }
                        catch (Throwable t2) {}
                    }
                    this.player = null;
                }
            }
            // Busy-waits with yield until 50 ms have passed since the start of this pass.
            while (currentTimeMillis + 50L > System.currentTimeMillis()) {
                Thread.yield();
            }
        }
    }
}
