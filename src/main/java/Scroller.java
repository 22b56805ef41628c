/**
 * A sprite that moves anchorX between grid positions step apart within minPos..maxPos, and charges
 * a power value from 0 to 100. update reads keysPressed each frame: one key group starts charging,
 * and two others ask snapTo for a step towards minPos or towards maxPos. KeyState is cleared
 * before the animation update. mode works as bits: 1 means moving, 16 or 32 gives the direction, 2
 * means charging and 4 is a short pose after charging. While moving, updateScroll carries anchorX
 * from startPos towards pos.
 */
public class Scroller extends TimedScreen {
   public int mode;
   public int direction;
   public int step;
   public int minPos;
   public int maxPos;
   public int pos;
   private int startPos;
   private long startTime;
   public int duration;
   private int keyMask;
   public int power;

   public Scroller(SceneNode parent) {
      super(parent);
      this.mode = 0;
      this.duration = 600;
      this.power = -1;
      this.loadFrames("/res/pl", 4, 2, AnimSprite.HALF_FLAG);
   }

   public void setMode(int mode) {
      if (this.mode == mode) {
         return;
      }

      this.mode = mode;
      // Mode 0 shows frame 4 as a still image.
      if (this.mode == 0) {
         this.release();
         this.setFrameMap(null);
         this.setFrame(4);
      }

      // Any odd mode is a move: it records the start time and position; with bit 32 it uses flags
      // 0 and direction 1, otherwise HALF_FLAG and direction -1.
      if ((this.mode & 1) > 0) {
         this.setFrameMap(new int[]{0, 1, 3, 2});
         this.startTime = currentTime;
         this.startPos = this.anchorX;
         if ((this.mode & 32) > 0) {
            this.setFlags(0);
            this.direction = 1;
         } else {
            this.setFlags(AnimSprite.HALF_FLAG);
            this.direction = -1;
         }

         this.looping = true;
         this.interval = 120L;
         this.init(0);
      }

      // Charging loops frames 5 and 6, and update derives power from startTime.
      if (this.mode == 2) {
         this.release();
         this.setFrameMap(new int[]{5, 6});
         this.init(0);
         this.startTime = currentTime;
      }

      // Mode 4 shows frame 7, opens GameScreen's ballLayer and resets power to -1; update returns
      // to mode 0 after 600 ms.
      if (this.mode == 4) {
         this.release();
         this.setFrameMap(null);
         this.setFrame(7);
         GameScreen.instance.ballLayer.open();
         this.power = -1;
         this.startTime = currentTime;
      }

   }

   public void updateScroll() {
      if ((this.mode & 1) != 0) {
         if (GameData.instance.fastWalkUntil > currentTime) {
            this.duration = 300;
         } else {
            this.duration = 600;
         }

         // Distance covered so far is elapsed time times step over duration: with step 20, 300 ms
         // in and duration 600 it is 10. fastWalkUntil halves duration, doubling the speed.
         int offset = (int)((currentTime - this.startTime) * this.step) / this.duration;
         // Moving towards minPos: clamp at pos, then either extend the move by one more step if
         // the same key is still down, or stop in mode 0.
         if ((this.mode & 16) > 0) {
            offset = this.startPos - offset;
            if (offset <= this.pos) {
               offset = this.pos;
               if ((KeyState.keysDown & this.keyMask) > 0) {
                  // With the matching direction bit already in mode, snapTo only moves pos one
                  // step further, so startTime and startPos stay and the motion continues
                  // smoothly.
                  this.snapTo(16, this.anchorX);
               } else {
                  this.setMode(0);
                  System.gc();
               }
            }
         } else {
            offset += this.startPos;
            if (offset >= this.pos) {
               offset = this.pos;
               if ((KeyState.keysDown & this.keyMask) > 0) {
                  this.snapTo(32, this.anchorX);
               } else {
                  this.setMode(0);
                  System.gc();
               }
            }
         }

         this.setAnchorX(offset);
      }

   }

   public void snapTo(int direction, int position) {
      // Already moving this way: extend the target by one step if it stays within minPos..maxPos.
      // Otherwise work out the next grid point from position and start a move.
      if ((direction & this.mode) > 0) {
         if (direction == 16) {
            if (this.pos - this.step >= this.minPos) {
               this.pos -= this.step;
            }
         } else if (this.pos + this.step <= this.maxPos) {
            this.pos += this.step;
         }
      } else {
         int target;
         if (direction == 16) {
            // Grid point strictly below position: with minPos 10 and step 20, position 50 gives
            // (39/20)*20+10=30, and position 30 gives 10.
            target = (position - this.minPos - 1) / this.step * this.step + this.minPos;
            if (target >= this.minPos) {
               this.pos = target;
               this.setMode(17);
            }
         } else {
            // Next grid point above position: with minPos 10 and step 20, position 30 gives
            // (20/20+1)*20+10=50, and position 40 also gives 50.
            target = (position - this.minPos) / this.step + 1;
            target = target * this.step + this.minPos;
            if (target <= this.maxPos) {
               this.pos = target;
               this.setMode(33);
            }
         }
      }

   }

   public void update() {
      if (this.mode == 2) {
         // power rises 1 per 10 ms and folds back after 100, giving a 2-second cycle up and down:
         // at 1500 ms the raw value is 150, folded to 50.
         this.power = (int)((currentTime - this.startTime) * 100L) / 1000 % 200;
         if (this.power > 100) {
            this.power = 100 - (this.power - 100);
         }

         // While charging, startPos holds the key that began the charge (stored by update), so
         // releasing that key ends the charge in mode 4.
         if ((KeyState.keysDown & this.startPos) == 0) {
            this.setMode(4);
         }

         GameScreen.instance.updatePowerBar();
      } else {
         // keysPressed must equal one listed value exactly; setMode(2) runs before startPos is
         // overwritten with the key, and setMode does not touch startPos in mode 2.
         if (KeyState.keysPressed == 4096 || KeyState.keysPressed == 2048 || KeyState.keysPressed == 8 || KeyState.keysPressed == 4 || KeyState.keysPressed == 16) {
            this.setMode(2);
            this.startPos = KeyState.keysPressed;
         }

         if (KeyState.keysPressed == 512 || KeyState.keysPressed == 1 || KeyState.keysPressed == 32 || KeyState.keysPressed == 128) {
            this.snapTo(16, this.anchorX);
            // The key is kept so updateScroll can chain further steps while it stays down.
            this.keyMask = KeyState.keysPressed;
         }

         if (KeyState.keysPressed == 1024 || KeyState.keysPressed == 2 || KeyState.keysPressed == 64 || KeyState.keysPressed == 256) {
            this.snapTo(32, this.anchorX);
            this.keyMask = KeyState.keysPressed;
         }

         this.updateScroll();
         if (this.mode == 4 && currentTime > this.startTime + 600L) {
            this.setMode(0);
         }
      }

      // Clearing after handling makes each press act only once.
      KeyState.clear();
      super.update();
   }
}
