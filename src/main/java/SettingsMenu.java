import javax.microedition.lcdui.TextField;

/**
 * Text entry screen for one profile string. init picks the prompt, current value, length limit and
 * TextField constraint for slots 1 to 3. onSubmit stores the entered text in that slot, saves all
 * records through saveData, and sets root's currentIndex to 1 and stepValue to 5.
 */
public class SettingsMenu extends TextInputScreen {
   private int profileField;

   public SettingsMenu(SceneNode parent) {
      super(parent, null, 0);
   }

   public void init(int profileField) {
      this.profileField = profileField;
      switch(this.profileField) {
         case 1:
            this.configure(GameData.instance.getText(18), GameData.instance.profile[1], 12, TextField.ANY);
            break;
         case 2:
            this.configure(GameData.instance.getText(19), GameData.instance.profile[2], 20, TextField.PHONENUMBER);
            break;
         case 3:
            this.configure(GameData.instance.getText(20), GameData.instance.profile[3], 50, TextField.EMAILADDR);
      }

      super.init(profileField);
   }

   public void onSubmit() {
      GameData.instance.profile[this.profileField] = this.text;
      GameData.instance.saveData();
      root.currentIndex = 1;
      root.stepValue = 5;
   }
}
