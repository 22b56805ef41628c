/**
 * One of the cells held in GameScreen.instance.cells, driven by a timed state machine over states
 * 0 to 5. update waits for currentTime to pass nextEventTime and then calls setState, which picks
 * frame maps, loads side animations and sets the next deadline. onHit turns a hit into score,
 * damage changes, sounds and state jumps. Friend cells use modes 5 and 6 and other cells modes 1
 * to 4. The static counters openWindows and attackers are shared by every cell and checked against
 * maxOpenWindows and maxAttackers to cap how many cells are in states 1 or 3 at once.
 */
public class Opponent extends SceneNode {
   public int state;
   public int mode;
   public int hitStreak;
   public boolean isFriend;
   public int level;
   public static int openWindows;
   public static int attackers;
   public static int maxOpenWindows;
   public static int maxAttackers;
   public long nextEventTime;
   public TimedScreen sprite;
   public TimedScreen sideSprite;

   public Opponent(SceneNode parent, boolean friend) {
      super(parent);
      this.state = 0;
      this.sprite = new TimedScreen(this);
      this.isFriend = friend;
      if (friend) {
         this.sprite.loadFrames("/res/d0", 3, 1, 0);
         this.sprite.interval = 200L;
      } else {
         this.sprite.loadFrames("/res/f0", 5, 1, 0);
         this.sprite.interval = 100L;
      }

      // maxOpenWindows is static, so building any cell sets the shared cap back to 0 for every
      // cell.
      maxOpenWindows = 0;
      this.width = this.sprite.width;
      this.height = this.sprite.height;
      this.sideSprite = new TimedScreen(this);
      this.sideSprite.interval = 125L;
      this.sideSprite.visible = false;
      this.addChild(this.sprite);
      this.addChild(this.sideSprite);
      // state is already 0 here, so this call only draws the first wait: no frame map is set and
      // openWindows is not decremented.
      this.setState(0);
   }

   public void setState(int newState) {
      if (this.isFriend) {
         if (newState == 0) {
            // A real return to 0 plays the opening frames in reverse, two frames after mode 5's
            // opening and three after mode 6's; staying in 0 only draws a new wait.
            if (this.state != newState) {
               if (this.mode == 5) {
                  this.sprite.setFrameMap(new int[]{1, 0});
               } else {
                  this.sprite.setFrameMap(new int[]{2, 1, 0});
               }

               this.mode = 0;
               this.sprite.init(0);
            }

            // Friends wait 30 to 90 seconds: 30000 plus 0..59999 ms.
            this.nextEventTime = currentTime + 30000L + GameData.nextRandom(60000);
         }

         if (newState == 1) {
            // After 120 seconds of play a 30 percent roll picks mode 5 with a two-frame opening;
            // otherwise mode 6 with three frames. Either way the cell stays in state 1 for 2
            // seconds.
            if (GameData.nextRandom(100) < 30 && GameData.instance.secondsPlayed > 120) {
               this.mode = 5;
               this.sprite.setFrameMap(new int[]{0, 1});
               this.nextEventTime = currentTime + 2000L;
            } else {
               this.mode = 6;
               this.sprite.setFrameMap(new int[]{0, 1, 2});
               this.nextEventTime = currentTime + 2000L;
            }

            this.sprite.init(0);
         }

         if (newState == 3) {
            // The side animation follows the mode chosen in state 1: mode 5 places it at half the
            // cell width, mode 6 at the left edge.
            if (this.mode == 5) {
               this.sideSprite.loadFrames("/res/d2", 5, 1, 0);
               this.sideSprite.originX = this.width / 2;
               this.sideSprite.setFrameMap(new int[]{0, 1});
            }

            if (this.mode == 6) {
               this.sideSprite.loadFrames("/res/d1", 4, 1, 0);
               this.sideSprite.originX = 0;
               this.sideSprite.setFrameMap(new int[]{0});
            }

            this.sideSprite.init(0);
            this.sideSprite.setVisible(true);
            this.nextEventTime = currentTime + 5000L;
         }

         // The frames continue those started in state 3, from index 2 for mode 5 and from 1
         // otherwise.
         if (newState == 4) {
            if (this.mode == 5) {
               this.sideSprite.setFrameMap(new int[]{2, 3, 4});
            } else {
               this.sideSprite.setFrameMap(new int[]{1, 2, 3});
            }

            this.sideSprite.init(0);
            this.nextEventTime = currentTime + 2000L;
         }

         if (newState == 5) {
            this.sideSprite.setVisible(false);
            this.nextEventTime = currentTime + 500L;
         }
      } else {
         if (newState == 0) {
            // Only a real move into 0 resets mode and decrements openWindows, pairing with the
            // increment in state 1; when update re-enters 0 because the cap is full, the count is
            // unchanged.
            if (this.state != newState) {
               this.mode = 0;
               this.sprite.setFrameMap(new int[]{2, 0});
               this.sprite.init(0);
               --openWindows;
            }

            // Enemies wait 3 to 13 seconds: 3000 plus 0..9999 ms.
            this.nextEventTime = currentTime + 3000L + GameData.nextRandom(10000);
         }

         if (newState == 1) {
            if (this.state != newState) {
               this.sprite.setFrameMap(new int[]{0, 1, 3});
               this.sprite.init(0);
            }

            // The increment sits outside the transition check, so every call with state 1 counts
            // one more open cell.
            ++openWindows;
            this.nextEventTime = currentTime + 10000L;
         }

         if (newState == 2) {
            this.sprite.setFrameMap(null);
            this.sprite.setFrame(4);
            // The wait grows with the attacker cap: 1000 plus 0..(2000*maxAttackers-1) ms, so with
            // maxAttackers 3 it lies between 1000 and 6999 ms. maxAttackers must be positive, as
            // nextRandom(0) divides by zero.
            this.nextEventTime = currentTime + 1000L + GameData.nextRandom(2000 * maxAttackers);
            // Mode 1 needs a 3 percent roll, difficulty above 120 and level above 1. mode is not
            // cleared here, so it keeps what state 0 left, which is 0 after a real return to state
            // 0.
            if (GameData.nextRandom(100) < 3 && GameData.instance.difficulty > 120 && this.level > 1) {
               this.mode = 1;
               this.sideSprite.loadFrames("/res/f4", 5, 1, 0);
            }

            int roll = GameData.nextRandom(100);
            // Mode 4 is tried only if mode 1 was not picked: a 5 percent roll, damage above 500
            // and level above 1.
            if (this.mode == 0 && roll < 5 && GameData.instance.damage > 500 && this.level > 1) {
               this.mode = 4;
               this.sideSprite.loadFrames("/res/f3", 6, 1, 0);
            }

            // Otherwise an even roll picks mode 2 or mode 3, each with its own side frames.
            if (this.mode == 0) {
               if (GameData.nextRandom(100) < 50) {
                  this.mode = 2;
                  this.sideSprite.loadFrames("/res/f1", 5, 1, 0);
               } else {
                  this.mode = 3;
                  this.sideSprite.loadFrames("/res/f2", 5, 1, 0);
               }
            }
         }

         if (newState == 3) {
            // Mode 1 loops two frames; the others loop a 15-step sequence, and only modes 2 and 3
            // count towards attackers, which state 5 gives back.
            if (this.mode == 1) {
               this.sideSprite.setFrameMap(new int[]{0, 0, 1, 1});
            } else {
               this.sideSprite.setFrameMap(new int[]{0, 1, 2, 1, 1, 1, 0, 1, 1, 2, 2, 2, 1, 1, 0});
               if (this.mode == 2 || this.mode == 3) {
                  ++attackers;
               }
            }

            this.sideSprite.looping = true;
            this.sideSprite.init(0);
            this.sideSprite.setVisible(true);
            this.nextEventTime = currentTime + 10000L;
         }

         if (newState == 4) {
            this.sideSprite.release();
            if (this.mode == 1) {
               this.sideSprite.setFrameMap(new int[]{2, 3, 4, 1});
               this.sideSprite.looping = true;
            } else if (this.mode == 4) {
               this.sideSprite.setFrameMap(new int[]{3, 4, 5, 4, 5, 4, 5});
               this.sideSprite.looping = false;

               // delays every other ordinary enemy
               for(int i = 0; i < 9; ++i) {
                  Opponent cell = GameScreen.instance.cells[i];
                  // Only the first nine cells are visited; empty cells, friends and cells in modes
                  // 1 or 4 are skipped, and each remaining deadline moves back by 1.8 seconds.
                  if (cell != null && cell.mode != 4 && cell.mode != 1 && !cell.isFriend) {
                     cell.nextEventTime += 1800L;
                  }
               }
            } else {
               this.sideSprite.setFrameMap(new int[]{3, 4});
               this.sideSprite.looping = false;
            }

            this.sideSprite.init(0);
            // Each entry to state 4, including the repeats that onHit makes, restarts the 2-second
            // timer.
            this.nextEventTime = currentTime + 2000L;
         }

         if (newState == 5) {
            // Decrements attackers only for modes 2 and 3, the same modes state 3 counted.
            if (this.mode == 2 || this.mode == 3) {
               --attackers;
            }

            this.sideSprite.setVisible(false);
            // The cool-down lasts 2 to 5 seconds: 2000 plus 0..2999 ms.
            this.nextEventTime = currentTime + 2000L;
            this.nextEventTime += GameData.nextRandom(3000);
         }
      }

      // state is updated last, so every check above compares against the previous state.
      this.state = newState;
   }

   public void onHit() {
      // A hit in state 0 scores nothing.
      switch (this.state) {
         case 1:
            // A friend hit while in state 1 gives 100 and stays in state 1; an enemy moves to
            // state 2 and scores 50 per level.
            if (this.isFriend) {
               GameScreen.instance.addScore(100);
            } else {
               this.setState(2);
               GameScreen.instance.addScore(50 * this.level);
               SoundManager.play(5);
            }
            break;
         case 2:
         case 5:
            GameScreen.instance.addScore(10 * this.level);
            break;
         case 3:
            // Moves to state 4 first, then rewards by mode: 5 gives 5000 and 30 seconds of
            // fastWalkUntil, 6 gives 1000, 1 halves difficulty, 4 cuts damage by 30 and restarts
            // its streak, and modes 2 and 3 give 100 per level.
            this.setState(4);
            if (this.mode == 5) {
               GameScreen.instance.addScore(5000);
               GameData.instance.fastWalkUntil = currentTime + 30000L;
               SoundManager.play(7);
            } else if (this.mode == 6) {
               GameScreen.instance.addScore(1000);
               SoundManager.play(7);
            } else if (this.mode == 1) {
               GameData.instance.difficulty /= 2;
               SoundManager.play(7);
            } else if (this.mode == 4) {
               GameScreen.instance.addDamage(-30);
               this.hitStreak = 0;
               GameScreen.instance.addScore(100);
               SoundManager.play(8);
            } else {
               SoundManager.play(6);
               GameScreen.instance.addScore(100 * this.level);
            }
            break;
         case 4:
            // Each further hit on mode 4 raises the streak, so the third scores 100+3*100=400;
            // hits before the tenth restart the state-4 timer, and the tenth moves on to state 5.
            if (this.mode == 4) {
               ++this.hitStreak;
               GameScreen.instance.addDamage(-30);
               GameScreen.instance.addScore(100 + this.hitStreak * 100);
               SoundManager.play(8);
               if (this.hitStreak < 10) {
                  this.setState(4);
               } else {
                  this.setState(5);
               }
            } else {
               // other modes score like states 2 and 5
               GameScreen.instance.addScore(10 * this.level);
            }
      }

   }

   /**
    * Each case acts only after nextEventTime has passed; both sprites are updated on every call
    * whatever the state.
    */
   public void update() {
      switch (this.state) {
         case 0:
            if (currentTime > this.nextEventTime) {
               // Friends ignore the open-cell cap; a capped enemy re-enters 0, which only draws a
               // new wait.
               if (openWindows < maxOpenWindows || this.isFriend) {
                  this.setState(1);
               } else {
                  this.setState(0);
               }
            }
            break;
         case 1:
            if (currentTime > this.nextEventTime) {
               // A friend always has mode 5 or 6 here, set on entering state 1, so it goes on to
               // state 3; an enemy left unhit adds 100 damage and returns to 0.
               if (this.isFriend && this.mode > 0) {
                  this.setState(3);
               } else {
                  if (!this.isFriend) {
                     GameScreen.instance.addDamage(100);
                  }

                  this.setState(0);
               }
            }
            break;
         case 2:
            if (currentTime > this.nextEventTime) {
               // Modes 1 and 4 ignore the attacker cap; other modes repeat state 2, which draws a
               // new wait and can still switch to mode 1.
               if (attackers < maxAttackers || this.mode == 4 || this.mode == 1) {
                  this.setState(3);
               } else {
                  this.setState(2);
               }
            }
            break;
         case 3:
            if (currentTime > this.nextEventTime) {
               // A mode 2 or 3 action that lasts its full 10 seconds without a hit adds 150
               // damage.
               if (this.mode == 2 || this.mode == 3) {
                  GameScreen.instance.addDamage(150);
               }

               this.setState(5);
            }
            break;
         case 4:
            if (currentTime > this.nextEventTime) {
               this.setState(5);
            }
            break;
         case 5:
            if (currentTime > this.nextEventTime) {
               this.setState(0);
            }
      }

      this.sprite.update();
      this.sideSprite.update();
   }
}
