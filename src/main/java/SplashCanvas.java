/*
 * Shows three logos one after another, each for about 25 values of the inherited frameCount, then
 * hands over to the title screen. The constructor calls onProgress, which records startTime and
 * loads the images; IntroCanvas's splash state waits on that time. onIdle keeps requesting
 * repaints while frameCount is 0..75, then drops the logos and requests titleScreen.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class SplashCanvas
    extends GameCanvas {
  public Image spLogo;
  public Image cpLogo;
  public Image cmLogo;

  public static long startTime;

  public SplashCanvas() {
    onProgress(0);
  }

  public void onProgress(int step) {

    startTime = System.currentTimeMillis();
    // If a load fails, the stack trace is printed and that logo and any after it keep their
    // previous value.
    try {
      spLogo = Image.createImage("/res/Logo/sp.png");
      cpLogo = Image.createImage("/res/Logo/cp.png");
      cmLogo = Image.createImage("/res/Logo/cm.png");
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onTick() {
  }

  public void paintHook(Graphics g) {
    if (frameCount >= 0 &&
        frameCount <= 25) {
      g.setColor(0xffffff);
      g.fillRect(0, 0, MMain.screenWidth, MMain.screenHeight);
      g.setColor(255, 255, 255);
      // Each logo is centred on the fixed point 88, 104, whatever the screen size.
      g.drawImage(cmLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
    }
    else if (frameCount > 25 &&
             frameCount <= 50) {
      g.setColor(0xffffff);
      g.fillRect(0, 0, MMain.screenWidth, MMain.screenHeight);
      g.drawImage(spLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
    }
    else if (frameCount > 50 &&
             frameCount <= 75) {
      g.setColor(0xffffff);
      g.fillRect(0, 0, MMain.screenWidth, MMain.screenHeight);
      g.drawImage(cpLogo, 88, 104, Graphics.HCENTER | Graphics.VCENTER);
    }
  }

  public void onIdle() {
    if (frameCount >= 0 &&
        frameCount <= 75) {
      resetDirty();
    }
    else {
      spLogo = null;
      cpLogo = null;
      cmLogo = null;

      // After requesting the title screen, the splash reference is cleared so this canvas and its
      // images can be collected.
      MMain.requestScreen(app.titleScreen, 0);
      app.splashScreen = null;
      System.gc();
    }
  }
}
