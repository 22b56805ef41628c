/*
 * Abstract scene node that, on init, replaces the display with a native text box holding one OK
 * command. OK copies the typed text into text, calls the subclass's onSubmit and then shows
 * GameCanvas.instance again. title, text, maxSize and constraints must be set, through configure
 * or the constructor, before init, since the box is built from them.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public abstract class TextInputScreen extends SceneNode implements CommandListener 
{
    private TextBox input;   
    private Command okCommand;   
    public boolean dirty2;   
    public String title;   
    public String text;   
    public int maxSize;   
    public int constraints; 

    public TextInputScreen(SceneNode inParent,String title,int inMaxSize)
    {
        super(inParent);
        // Starting with null text opens an empty box.
        configure(title,null,inMaxSize,0);
    }

    public void configure(String title,String text,int maxSize,int constraints)
    {
        this.title=title;
	this.text=text;
	this.maxSize=maxSize;
	this.constraints=constraints;
    }

    public void commandAction(Command command,Displayable displayable)
    {	
        if(command==okCommand)
        {
	    text=input.getString();
	    onSubmit();
	    hide();
	}
    }

    public abstract void onSubmit();

    public void init(int inRowIndex)
    {
        dirty2=false;
	input=new TextBox(title,text,maxSize,constraints);
	okCommand=new Command("OK",Command.OK,10);
	input.addCommand(okCommand);
	input.setCommandListener(this);
	GameMidlet.display.setCurrent(input);
    }

    public void hide()
    {
        // The listener is detached first, so a late command cannot reach this screen after hide.
        input.setCommandListener(null);
	if (okCommand!=null) 
	{
	    input.removeCommand(okCommand);	
	}
	okCommand=null;
	input=null;
	GameMidlet.display.setCurrent(GameCanvas.instance);
    }
}
