import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

/**
 * Keeps the game's shared state (score counters, leaderboard rows, news, profile strings, sound
 * flag) in one static instance and moves it between memory and records of the "set" store through
 * DataUtil. Record 0 holds the sound flag, 1 the four profile strings, 2 the score text, 3 the
 * leaderboard and 4 the news. load reads settings before records. sendScore hex-encodes a request
 * built from the profile and score and starts an HttpPoster thread, which writes the reply back
 * into this instance. getText loads a line table from a resource on first use.
 */
public class GameData {
   public static GameData instance = new GameData();
   private static Random random = new Random(System.currentTimeMillis());
   public int score;
   public int difficulty;
   public int secondsPlayed;
   public int damage;
   public long fastWalkUntil;
   public int entryCount = 0;
   public int[] entryRanks;
   public String[] entryNames;
   public int[] entryScores;
   public int ownEntry;
   public String newsText;
   public int newsLevel;
   public int newsSeen;
   public String[] profile;
   public String scoreText;
   public HttpPoster poster;
   public static boolean soundEnabled;
   public Vector textLines = null;

   /**
    * Returns a value in 0..bound-1 from the shared time-seeded generator; abs is applied because
    * nextInt can be negative, and bound must be non-zero or the modulo throws.
    */
   public static int nextRandom(int bound) {
      return Math.abs(random.nextInt()) % bound;
   }

   public void load() {
      this.loadSettings();
      this.loadRecords();
   }

   public void loadRecords() {
      DataBuffer buffer = new DataBuffer();
      // Record 1 holds the four profile strings in the order saveData writes them.
      DataUtil.readRecord("set", 1, buffer);
      this.profile = new String[4];

      for(int i = 0; i < this.profile.length; ++i) {
         this.profile[i] = DataUtil.readString(buffer, 59);
      }

      DataUtil.readRecord("set", 2, buffer);
      this.scoreText = DataUtil.readString(buffer, 32);
      this.newsLevel = 0;
      // Record 4 is parsed only when readRecord reports more than five bytes, which fits the
      // four-byte level plus one-byte seen flag written by saveData; otherwise newsLevel stays 0.
      int size = DataUtil.readRecord("set", 4, buffer);
      if (size > 5) {
         this.newsLevel = DataUtil.readInt(4, buffer);
         this.newsSeen = DataUtil.readInt(1, buffer);
         this.newsText = DataUtil.readString(buffer, 0);
      }

      // The three arrays hold 20 rows, the same limit HttpPoster applies when it fills them;
      // entryCount read from record 3 bounds the loop.
      this.entryRanks = new int[20];
      this.entryNames = new String[20];
      this.entryScores = new int[20];
      DataUtil.readRecord("set", 3, buffer = new DataBuffer());
      this.entryCount = DataUtil.readInt(2, buffer);
      this.ownEntry = DataUtil.readInt(2, buffer);

      for(int i = 0; i < this.entryCount; ++i) {
         this.entryRanks[i] = DataUtil.readInt(4, buffer);
         this.entryScores[i] = DataUtil.readInt(4, buffer);
         this.entryNames[i] = DataUtil.readString(buffer, 59);
      }

   }

   public void saveScore() {
      DataBuffer buffer = new DataBuffer();
      DataUtil.writeStringTerminated(this.scoreText, buffer, 32);
      DataUtil.writeRecord("set", 2, buffer);
   }

   public void saveData() {
      DataBuffer buffer = new DataBuffer();

      try {
         int i;
         // Records are written in the order 1, 3, 4; readPos and length are reset between them so
         // the one buffer starts empty for each record.
         for(i = 0; i < this.profile.length; ++i) {
            DataUtil.writeString(this.profile[i], buffer);
         }

         DataUtil.writeRecord("set", 1, buffer);
         buffer.readPos = 0;
         buffer.length = 0;
         DataUtil.writeInt(this.entryCount, 2, buffer);
         DataUtil.writeInt(this.ownEntry, 2, buffer);

         for(i = 0; i < this.entryCount; ++i) {
            DataUtil.writeInt(this.entryRanks[i], 4, buffer);
            DataUtil.writeInt(this.entryScores[i], 4, buffer);
            DataUtil.writeString(this.entryNames[i], buffer);
         }

         DataUtil.writeRecord("set", 3, buffer);
         buffer.readPos = 0;
         buffer.length = 0;
         DataUtil.writeInt(this.newsLevel, 4, buffer);
         // The news body is written only for a positive level; a level-0 record is four bytes, so
         // loadRecords skips it on the next load.
         if (this.newsLevel > 0) {
            DataUtil.writeInt(this.newsSeen, 1, buffer);
            DataUtil.writeStringTerminated(this.newsText, buffer, 0);
         }

         DataUtil.writeRecord("set", 4, buffer);
      } catch (Exception e) {
      }

   }

   public void sendScore() {
      this.poster = new HttpPoster();
      this.poster.postBody = "";
      String request = "req=APP_ID";
      request = request + "&handy=ST610";
      request = request + "&lang=" + this.getText(36);
      request = request + "&pid=" + this.profile[0];
      request = request + "&nick=" + this.profile[1];
      request = request + "&mobil=" + this.profile[2];
      request = request + "&email=" + this.profile[3];
      if (this.scoreText.length() > 0) {
         request = request + "&score=" + this.scoreText;
      }

      this.poster.postBody = this.poster.postBody + "c=";
      // The whole query is hex-encoded by DataUtil.toHex and sent as the single form field c.
      String encoded = DataUtil.toHex(request);
      this.poster.postBody = this.poster.postBody + encoded;
      // The exchange runs on the poster's own thread; its done flag and status report the outcome.
      this.poster.start();
   }

   public void loadSettings() {
      DataBuffer buffer = new DataBuffer();
      // A negative size from readRecord leads to ensureRecords being called with a count of five,
      // the same as records 0 to 4 used in this class.
      int size = DataUtil.readRecord("set", 0, buffer);
      if (size < 0) {
         DataUtil.ensureRecords("set", 5);
      }

      // Byte 0 holds the flag inverted: 0 means sound on, any other value off; saveSettings writes
      // the same encoding.
      if (buffer.data[0] == 0) {
         soundEnabled = true;
      } else {
         soundEnabled = false;
      }

   }

   public void saveSettings() {
      DataBuffer buffer = new DataBuffer();
      if (soundEnabled) {
         buffer.data[0] = 0;
      } else {
         buffer.data[0] = 1;
      }

      // Two bytes are stored, but loadSettings reads back only byte 0.
      buffer.length = 2;
      DataUtil.writeRecord("set", 0, buffer);
   }

   public String getText(int index) {
      // The table is built once, on the first call, and cached in textLines.
      if (this.textLines == null) {
         InputStream stream = null;
         String line = null;

         try {
            line = "";
            this.textLines = new Vector();
            stream = this.getClass().getResourceAsStream("/res/text.txt");

            while(true) {
               // Reads one byte at a time: LF ends a line, CR is dropped, and every other byte
               // becomes a char by itself, so only single-byte characters come through unchanged.
               // Text after the last LF is not added as a line.
               int read = stream.read();
               if (read < 0) {
                  break;
               }

               if (read == 10) {
                  this.textLines.addElement(line);
                  line = "";
               } else if (read != 13) {
                  line = line + (char)read;
               }
            }
         } catch (Exception e) {
         } finally {
            if (stream != null) {
               try {
                  stream.close();
                  stream = null;
               } catch (Exception e) {
               }
            }

         }
      }

      // An index past the last loaded line makes Vector.elementAt throw
      // ArrayIndexOutOfBoundsException.
      return (String)this.textLines.elementAt(index);
   }
}
