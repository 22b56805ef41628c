import javax.microedition.lcdui.Image;

/**
 * Pairs a loaded image with its name and a reference count.
 */
public class ImageEntry {
   public int refCount;
   public Image image;
   public String name;
}
