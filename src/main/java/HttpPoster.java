import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Thread that POSTs postBody as a form to a fixed highscore address, reads the reply into a
 * 2048-byte buffer and parses tagged records from it into GameData.instance. status is 0 after a
 * clean exchange, -1 on a non-200 reply or server code 5001, -2 on an exception during the
 * exchange, -3 if the cleanup itself throws, and 1 once a text record arrives while it is still 0.
 * done is set after parsing, so callers wait for done before reading status and resultText.
 */
public class HttpPoster extends Thread {
   public int status;
   public String resultText;
   public int bytesRead;
   public boolean done = false;
   public String postBody;
   public DataBuffer buffer = new DataBuffer(2048);

   private void sendRequest() {
      System.gc();
      this.bytesRead = 0;
      this.status = 0;
      InputStream input = null;
      OutputStream output = null;
      HttpConnection connection = null;
      int chunkSize = 256;

      try {
         try {
            Thread.yield();
            connection = (HttpConnection)Connector.open("http://highscore.example/receiveHandy.php");
            connection.setRequestMethod("POST");
            // Content-Length is the byte count of postBody in the platform default encoding, the
            // same conversion that is written to the stream below.
            connection.setRequestProperty("Content-Length", Integer.toString(this.postBody.getBytes().length));
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            output = connection.openOutputStream();
            output.write(this.postBody.getBytes());
            output.close();

            Thread.yield();
            // A reply other than HTTP 200 stops here with status -1; the finally block still runs,
            // closing the connection and setting the buffer length to zero bytes read.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
               connection.close();
               this.status = -1;
               return;
            }

            Thread.yield();
            input = connection.openInputStream();
            // HttpConnection.getLength returns -1 when the reply carries no length.
            int length = (int)connection.getLength();
            if (chunkSize >= 0) {
               if (chunkSize == 1) {
                  int pos = 0;
                  int value;
                  while ((value = input.read()) >= 0) {
                     this.buffer.data[pos] = (byte)value;
                     this.bytesRead = pos + 1;
                     ++pos;
                  }

                  return;
               }

               // read in fixed chunks until the stream ends or the announced length is reached
               int count;
               // Each read asks for up to 256 bytes at offset bytesRead; with a length of -1 the
               // equality check never matches, so only the end of the stream stops the loop.
               while((count = input.read(this.buffer.data, this.bytesRead, chunkSize)) >= 0) {
                  this.bytesRead += count;
                  if (this.bytesRead == length) {
                     break;
                  }

                  Thread.yield();
               }

               return;
            }

            if (length > 0) {
               int count;
               for(count = 0; length != this.bytesRead && count != -1; this.bytesRead += count) {
                  Thread.yield();
                  count = input.read(this.buffer.data, this.bytesRead, length - this.bytesRead);
               }
            } else {
               int count = input.read(this.buffer.data);
               this.bytesRead += count;
            }
         } catch (Exception e) {
            this.status = -2;
         } finally {
            if (input != null) {
               input.close();
            }

            if (output != null) {
               output.close();
            }

            if (connection != null) {
               connection.close();
            }

            // buffer.length is taken from bytesRead whatever happened above, so run parses only
            // bytes actually received.
            this.buffer.length = this.bytesRead;
         }
      } catch (Exception e) {
         this.status = -3;
      }

   }

   public void run() {
      this.resultText = "";
      this.sendRequest();
      // Parsing happens only after a clean exchange, starting from readPos 0 as set when the
      // buffer was built.
      if (this.status == 0) {
         int entry = 0;

         // the response is a list of records, each starting with a one-byte tag
         while(this.buffer.readPos < this.buffer.length) {
            int tag = DataUtil.readInt(1, this.buffer);
            String value;
            // A tag-69 record carries a numeric code; 5001 sets status to -1, and parsing carries
            // on with the following records.
            if (tag == 69) {
               int code = Integer.parseInt(DataUtil.readString(this.buffer, 9));
               if (code == 5001) {
                  this.status = -1;
               }
            } else if (tag == 80) {
               value = DataUtil.readString(this.buffer, 9);
               GameData.instance.profile[0] = value;
            } else if (tag == 70) {
               value = DataUtil.readString(this.buffer, 9);
               if (this.resultText.length() > 0) {
                  this.resultText = this.resultText + "\n\n";
               }

               this.resultText = this.resultText + value;
               if (this.status == 0) {
                  this.status = 1;
               }
            } else {
               String field;
               if (tag == 83) {
                  // The first tag-83 record resets ownEntry to -1, so a row counts as own only
                  // when the reply flags it. From the 21st row on the four fields are not read and
                  // only the closing readString below runs.
                  if (entry == 0) {
                     GameData.instance.ownEntry = -1;
                  }

                  if (entry < 20) {
                     value = DataUtil.readString(this.buffer, 59);
                     GameData.instance.entryRanks[entry] = Integer.parseInt(value);
                     field = DataUtil.readString(this.buffer, 59);
                     GameData.instance.entryScores[entry] = Integer.parseInt(field);
                     // A third field equal to "1" marks this row as the player's own.
                     if (DataUtil.readString(this.buffer, 59).compareTo("1") == 0) {
                        GameData.instance.ownEntry = entry;
                     }

                     GameData.instance.entryNames[entry] = DataUtil.readString(this.buffer, 59);
                     ++entry;
                     // entryCount follows the rows received so far, so a shorter reply limits the
                     // list to its own rows even if older ones remain in the arrays.
                     GameData.instance.entryCount = entry;
                  }

                  DataUtil.readString(this.buffer, 9);
               } else if (tag == 78) {
                  int newLevel = Integer.parseInt(DataUtil.readString(this.buffer, 59));
                  field = DataUtil.readString(this.buffer, 9);
                  // News is replaced only when the level differs from the stored one, and newsSeen
                  // goes back to 0.
                  if (newLevel != GameData.instance.newsLevel) {
                     GameData.instance.newsLevel = newLevel;
                     GameData.instance.newsSeen = 0;
                     GameData.instance.newsText = field;
                  }
               } else {
                  // Any other tag consumes one string so parsing moves on to the next record.
                  DataUtil.readString(this.buffer, 9);
               }
            }
         }
      }

      // Reached after parsing or after a failed request, so waiting code is released in both
      // cases.
      this.done = true;
   }
}
