import static org.junit.Assert.assertEquals;

import java.lang.reflect.Field;

import org.junit.Test;

/** Sound effects at game events; with no sound card here a clip can be loaded but not heard, so its loading is what shows. */
public class SoundTest {
    @Test
    public void theRoundsEndSoundIsLoadedToPlayOnlyWhileSoundIsOn() throws Exception {
        Field clips = SoundManager.class.getDeclaredField("clips");
        clips.setAccessible(true);
        // Clip 2 is the one SoundManager.play(2) plays; its priority stays 0 until it is loaded.
        SoundPlayer end = ((SoundPlayer[]) clips.get(null))[2];

        GameData.soundEnabled = false;
        SoundManager.play(2);
        assertEquals(0, end.priority); // not even loaded

        GameData.soundEnabled = true;
        SoundManager.play(2);
        assertEquals(1, end.priority); // end.mid, with its priority
    }
}
