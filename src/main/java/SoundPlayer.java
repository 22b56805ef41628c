/*
 * Wraps one MMAPI Player per sound, plus a shared background tune. load builds the player from a
 * resource, choosing the content type by file extension. play stops whichever sound started last,
 * held in the static currentSound, unless that one is still playing with a smaller priority value.
 * When soundOn was true at load time, the instance listens for player events and restarts the
 * background tune after each sound ends.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public class SoundPlayer implements PlayerListener {

    public static boolean soundOn = false;
    private static SoundPlayer currentSound = null;
    private Player player;
    private static Player menuPlayer;
    public int priority;

    /**
     * Returns at once if already loaded, keeping the old priority. A recognised extension returns
     * true even if creating the player failed, leaving player null so play does nothing; other
     * extensions return false.
     */
    public boolean load(String inFile, int inPriority) {
        // load sound from resources directory...

        if (player != null) {
            return true;
        }

        priority = inPriority;

        String audioType = "";

        if (inFile.endsWith("mid")) {
            audioType = "audio/midi";
        }

        if (inFile.endsWith("wav")) {
            audioType = "audio/x-wav";
        }

        if (inFile.endsWith("amr")) {
            audioType = "audio/amr";
        }

        if (audioType.length() > 0) {
            try {
                player = Manager.createPlayer(getClass().getResourceAsStream(inFile), audioType);
                player.realize();
                player.prefetch();

                if (soundOn) {
                    player.addPlayerListener(this);
                }
            } catch (Exception e) {
            }

            return true;
        }

        return false;
    }

    public int getState() {
        // get current state of player (CLOSED, PREFETCHED, etc)...

        if (player != null) {
            return player.getState();
        }

        // 0 is also the value of Player.CLOSED, so an unloaded sound reads as closed.
        return 0;
    }

    public static void stopCurrent() {
        // stop currently playing sound effect...

        try {
            // If stop throws, currentSound keeps its value.
            if (currentSound != null) {
                currentSound.player.stop();
                currentSound = null;
            }
        } catch (Exception e) {
        }
    }

    public static void playBackgroundMelody() {
        // restart quiet background tune...

        if (soundOn) {
            try {
                // Created once and reused on later calls.
                if (menuPlayer == null) {
                    menuPlayer = Manager.createPlayer(GameCanvas.instance.getClass().getResourceAsStream("/res/bl.imy"), "audio/imelody");
                    menuPlayer.prefetch();
                }

                menuPlayer.start();
            } catch (Exception e) {
            }
        }
    }

    public void play() {
        // play sound...

        if (player != null) {
            try {
                if (currentSound != null) {
                    // A larger priority value cannot interrupt a running sound; e.g. with priority
                    // 1 playing, a priority 2 sound is skipped, while 0 or 1 stops it and starts.
                    if ((currentSound.getState() == Player.STARTED) && (priority > currentSound.priority)) {
                        // don't interrupt a playing sound with a lower priority value...

                        return;
                    }

                    currentSound.player.stop();
                }
                player.prefetch();
                player.start();

                // Recorded only after start succeeds.
                currentSound = this;
            } catch (Exception e) {
            }
        }
    }

    public void playerUpdate(Player inPlayer, String inEvent, Object inData) {
        // player event callback; restarts the background tune when a sound ends...

        if (inEvent == PlayerListener.END_OF_MEDIA) {
            playBackgroundMelody();
        }
    }
};
