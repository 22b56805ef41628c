import javax.microedition.lcdui.Image;

public class ImageEntry {
   public int index;
   public Image image;
   public String name;
}
