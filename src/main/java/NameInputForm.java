import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Asks for the heroine's name; OK stores it in IntroCanvas.playerName and goes back to the intro
 * canvas.
 */
public class NameInputForm extends Form implements CommandListener {

	private TextField field;

	public NameInputForm() {
		super("\u8bf7\u8bf4\u51fa\u4f60\u7684\u540d\u5b57.");
	}

	public void addItems() {
		// A TextField belongs to one Form only, so each form gets its own.
		field = new TextField("\u59d3\u540d", IntroCanvas.playerName, 4, TextField.ANY);
		append(field);
		addCommand(new Command("OK", Command.OK, 1));
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
		// Every command stores the text, empty or not; OK is the only command added.
		IntroCanvas.playerName = field.getString();
		MMain.display.setCurrent(GameCanvas.app.titleScreen);
	}
}
