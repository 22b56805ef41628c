/**
 * Sprite that steps one frame each interval milliseconds while active, and stops once nextFrame
 * returns false.
 */
public class TimedScreen extends AnimSprite
{
 public long interval;
 private long lastTick;
 public boolean active;

 public TimedScreen(SceneNode inParent)
 {
  super(inParent);
 }

 public void update()
 {
  if(active && SceneNode.currentTime-lastTick>interval)
  {
   lastTick=SceneNode.currentTime;
   if(!nextFrame()) active=false;
  }
 }

 public void init(int inFrame)
 {
  // Single-frame sprites never become active.
  if(frameCols*frameRows>1)
  {
   setFrame(inFrame);
   lastTick=SceneNode.currentTime;
   active=true;
  }
 }

 public void release()
 {
  active=false;
 }
}
