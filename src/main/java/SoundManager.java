import javax.microedition.media.Player;

/**
 * Static holder of nine SoundPlayer slots. loadClip maps an id to a MIDI resource plus a second
 * argument for SoundPlayer.load. play loads the clip again before each play when sound is enabled,
 * and preload loads the ids used by set 2.
 */
public class SoundManager {
   private static SoundPlayer[] clips = new SoundPlayer[9];
   /**
    * The instance is declared after clips, so the array already exists when the private
    * constructor fills it.
    */
   private static SoundManager instance = new SoundManager();

   private SoundManager() {
      for(int i = 0; i < 9; ++i) {
         clips[i] = new SoundPlayer();
      }

   }

   public static void preload(int set) {
      System.gc();
      if (set == 2) {
         loadClip(1);
         loadClip(5);
         loadClip(7);
         loadClip(6);
         loadClip(8);
      }

   }

   private static void loadClip(int id) {
      switch(id) {
         case 0:
            clips[id].load("/res/intro.mid", 5);
            break;
         case 1:
            clips[id].load("/res/start.mid", 5);
            break;
         case 2:
            clips[id].load("/res/end.mid", 1);
            break;
         case 5:
            clips[id].load("/res/fenster.mid", 2);
            break;
         case 6:
            clips[id].load("/res/hit1.mid", 2);
            break;
         case 7:
            clips[id].load("/res/win5.mid", 1);
            break;
         case 8:
            clips[id].load("/res/can.mid", 2);
      }

   }

   public static boolean isPlaying(int id) {
      try {
         // Any exception while querying the player counts as not playing.
         if (clips[id].getState() == Player.STARTED) {
            return true;
         }
      } catch (Exception e) {
      }

      return false;
   }

   public static void play(int id) {
      // Errors while loading or playing are swallowed, so a clip that fails stays silent.
      if (GameData.soundEnabled) {
         try {
            loadClip(id);
            clips[id].play();
         } catch (Exception e) {
         }
      }

   }
}
