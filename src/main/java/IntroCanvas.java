/*
 * Runs the intro, main menu, name entry, help, settings and about screens as one state machine
 * whose current state is kept in the inherited eventCount. onProgress loads shared resources once
 * and enters a state through setState, which loads that state's images or music and resets its
 * indices. paintHook draws whatever eventCount selects. onKeyPressed moves between states or
 * starts a game through SaveManager and MMain.requestScreen. onKeyReleased handles the one step
 * that happens on release: going back from name confirmation to name input. Menu index, name
 * field, images and layout values are static, so every instance shares them.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public class IntroCanvas
    extends GameCanvas {

  Display display;
  Displayable displayable;

  /**
   * Offset added to every grid line in drawScrollingBackground, kept in 0..10 there.
   */
  private int scrollOffset = 0;

  public static final int STATE_SPLASH         = 0;
  public static final int STATE_INTRO          = 1;
  public static final int STATE_MENU           = 2;
  public static final int STATE_NAME_INPUT     = 3;
  public static final int STATE_NAME_CONFIRM   = 4;
  public static final int STATE_HELP           = 5;
  public static final int STATE_SETTINGS       = 6;

  public static final int STATE_ABOUT          = 8;

  public static final String guideText[] = {
      "    <使用指南>",
      "", "本游戏在游戏过程中", "不会收取任何的", "费用", "请放心的玩", "吧"
  };

  public static final String menuItems2[] = {
      "1.游戏开始", "2.继续游戏", "3.游戏帮助", "4.游戏设置", "5.关于游戏", "6.退出游戏"
  };

  /**
   * Seven pages, and drawHelpPage prints a fixed "/7" after the page number, so that label must
   * change if pages are added or removed.
   */
  public static final String helpPages[][] = {
      { "[操作方法]", "方向键移动", "左软键选择", "右软键取消"},
      { "[制作日程表]", "在日程选择画面上", "可以选择4项活动", "来执行.", "用光标移动页面后", "可以到达其它的日",
      "程上面"},
      { "[日程表信息]", "去学校上课可以提", "升重要的能力值.", "打工可以赚钱", "休息和出游", "可以降低疲劳度", "恢复体力."},
      { "[人物管理]", "如果人物疲劳的话", "在执行日程的时候", "会打折扣的", "提升体力后可以提", "升抗疲劳的能力."},
      { "[理财]", "钱的单位是G.", "在执行日程安排的 ", "时候将会以天来计 ", "算钱的增加与减少 ", "."},
      { "[时间管理]", "一个日程表可以进", "行6天.", "星期天需要执行其", "他的日程表",
      ".游戏中的1年", "有13个月哦."},
      { "[星期天菜单]", "在星期天，商店", "可以无限制的使用",
      ". 如果选择", "其它菜单的话", "星期天就过掉",
      "了."}
  };

  /**
   * settingIndex is flipped with 1 - settingIndex, so the settings screen relies on exactly two
   * rows here.
   */
  public static String soundOptions[] = {
      "1.音效", "2.震动"};

  public static TextField nameField;
  public static String playerName;

  /**
   * Set by initNameField to an 84 by 70 box centred on the screen; the name prompt is drawn at
   * boxX, boxY.
   */
  public static int boxWidth, boxHeight, boxX, boxY;

  public static int menuIndex2;

  public static int settingIndex; // 设置中选项
  public int helpPage; // 帮助页面控制
  /**
   * Set true by initNameField; when onKeyPressed in name input finds it false, it clears the field
   * once and sets it back to true.
   */
  public static boolean nameFieldReady;
  public static boolean resourcesLoaded = false;

  public static Image titleBack;

  public static Image []arrowImages;
  public static Image introButton;

  /**
   * Set false by key '2' on the confirm screen; onKeyReleased reads it to return to name input and
   * then restores it to true.
   */
  public static boolean nameAccepted = true;

  /**
   * onKeyPressed resets this to 50000 on every press; only the name-input state overwrites it with
   * the real key code.
   */
  int pendingKey;

  public IntroCanvas(Display display) {

    this.display = display;
  }

  public void onProgress(int step) {

    MMain.logStep(80);
    // Resources are loaded only on the first call. resourcesLoaded is static, so later IntroCanvas
    // instances reuse them.
    if (!resourcesLoaded) {
      resourcesLoaded = true;

      loadResources();
    }
    MMain.logStep(13);
    // Resets the highlight so the menu always opens on its first row.
    menuIndex2 = 0;
    setState(step);
  }

  public void initNameField() {

    boxWidth = 84;
    boxHeight = 70;
    // Centring example: with a screenWidth of 176, boxX = (176 - 84) / 2 = 46.
    boxX = (MMain.screenWidth - boxWidth) / 2;
    boxY = (MMain.screenHeight - boxHeight) / 2;

    // The TextField is created only when none exists, with a four-character limit, and setString
    // then replaces any earlier text with the default name every time.
    if (nameField == null) {
      nameField = new TextField("姓名", "艾丽斯", 4, TextField.ANY);
    }
    nameField.setString("艾丽斯");
    playerName = nameField.getString();
    nameFieldReady = true;
  }

  private void setState(int state) {

    switch (state) {
      case STATE_SPLASH:

        // Sleeps in 200 ms steps until 2000 ms have passed since SplashCanvas.startTime, for at
        // most 15 steps; an exception from sleep is ignored and the loop goes on.
        for (int i = 0; i++ < 15;) {
          if (System.currentTimeMillis() - SplashCanvas.startTime < 2000) {
            try {
              Thread.sleep(200);
            }
            catch (Exception ex) {
            }
          }
          else {
            break;
          }
        }

        break;
      case STATE_INTRO:
        // These two images stay loaded only while the intro shows; onKeyPressed sets both to null
        // when leaving it.
        introButton = MMain.loadImage("MImg/intro_bt");

        playSong("title", true);

        titleBack = MMain.loadImage("BACK_IMG/titleBack");

        break;
      case STATE_MENU:
        playSong("start_menu", true);

        break;
      case STATE_NAME_INPUT:
        MMain.logStep(13);
        initNameField();
        MMain.logStep(14);
        settingIndex = 0;

        break;
      case STATE_NAME_CONFIRM:
        settingIndex = 0;

        break;
      case STATE_HELP:
        helpPage = 0;

        break;
      case STATE_SETTINGS:
        settingIndex = 0;
        // A fresh two-element array is loaded on each entry to settings; drawSettings places the
        // two frames on either side of the volume bar.
        arrowImages = new Image[2];
        MMain.loadNumberedImages(arrowImages, arrowImages.length,
                            "res/MImg/arrow.mbm");
        break;
    }
    // The state is recorded only after its resources are loaded, and paintHook and onKeyPressed
    // both dispatch on it.
    eventCount = state;
  }

  private void drawScrollingBackground(Graphics g) {

    g.setColor(222, 219, 255);
    g.fillRect(0, 0, MMain.screenWidth, MMain.screenHeight);

    g.setColor(0xffffff);
    for (int i = 0; i < 23; i++) {
      g.drawLine(i * 10 + scrollOffset, 0, i * 10 + scrollOffset, MMain.screenHeight);
      g.drawLine(0, i * 10 + scrollOffset, MMain.screenWidth, i * 10 + scrollOffset);
    }

    // Each paint advances the grid by one pixel diagonally; the offset counts 0, 1, ..., 10 and
    // then wraps to 0.
    scrollOffset++;
    scrollOffset %= 11;
  }

  public void drawMainMenu(Graphics g) {
    int manuWidth = 65;
    int manuHeight = 137;
    int manuStartX = (MMain.screenWidth - manuWidth) / 2;
    int manuStartY = (MMain.screenHeight - manuHeight) / 2;

    drawScrollingBackground(g);

    // Every item is drawn in black first; the yellow band and the selected item's text are then
    // painted over its row.
    for (int i = 0; i < menuItems2.length; i++) {
      UiDraw.drawText(g, menuItems2[i], manuStartX, manuStartY + i * 25, 0);
    }

    g.setColor(255, 255, 128);

    // Rows are 25 px apart and the band is 22 px tall, so it covers one row; for menuIndex2 = 2
    // its top is manuStartY + 49.
    UiDraw.fillRectangle(g, manuStartX - 1, manuStartY - 1 + menuIndex2 * 25, 97, 22);

    UiDraw.drawText(g, menuItems2[menuIndex2], manuStartX, manuStartY + menuIndex2 * 25, 0);
    UiDraw.drawImageIfPresent(g, buttonImages[4], 0, drawY + MMain.screenHeight - 14);
  }

  public void drawHelpPage(Graphics g) {
    int width = 125, height = 140;
    int startX = (MMain.screenWidth - width) / 2, startY = (MMain.screenHeight - height) /
        2;

    paintBackdrop(g);
    // Cursor images are spaced 45 px apart below the panel, and the page label sits between them.
    for (int i = 0; i < cursorImages.length; i++) {
      UiDraw.drawImageIfPresent(g, cursorImages[i], (MMain.screenWidth - 56) / 2 + i * 45 + 2,
               startY + height + 3);
    }

    UiDraw.drawText(g, (helpPage + 1) + "/7", (MMain.screenWidth - 56) / 2 + 18,
             startY + height, 0xffffff);

    // Lines of the current page go 20 px apart from startY, starting 17 px left of the panel's x.
    for (int i = 0; i < helpPages[helpPage].length; i++) {
      UiDraw.drawText(g, helpPages[helpPage][i], startX - 17, startY + i * 20, 0xffffff);
    }
    UiDraw.drawImageIfPresent(g, buttonImages[0], MMain.screenWidth - buttonImages[0].getWidth(),
             drawY + MMain.screenHeight - 12);
  }

  public void handleHelpKey(int keyCode) {
    // Both directions wrap: right on the last page goes to page 0, and left on page 0 goes to the
    // last page.
    if (keyCode == -4) { // 右按钮
      helpPage++;
      if (helpPage >= helpPages.length) {
        helpPage = 0;
      }
    }
    else if (keyCode == -3) { // 左按钮
      helpPage--;
      if (helpPage < 0) {
        helpPage = helpPages.length - 1;
      }
    }
  }

  /**
   * Up and down (-1 and -2) move the highlight to the other row. Left passes -1 to handleMenuSelect for the volume row, or
   * 5 when volumeLevel is already 0, which wraps it to the top. Other rows get -1.
   */
  public void handleSettingsKey(int keyCode) {

    int index = 0;
    if (keyCode == -1 || keyCode == -2) {
      // Up and down both toggle between row 0 and row 1.
      settingIndex = 1 - settingIndex;
      resetDirty();
    }
    else if (keyCode == -3) {
      if (settingIndex == 0) {

        index -= 1;
        if (volumeLevel <= 0) {
          index = 5;
        }
        handleMenuSelect(settingIndex, index);
      }
      else {
        handleMenuSelect(settingIndex, -1);
      }
      resetDirty();
    }
    else if (keyCode == '1' || keyCode == '2' || keyCode == -4) {
      if (keyCode == '1') {
        settingIndex = 0;
      }
      else if (keyCode == '2') {
        settingIndex = 1;
      }

      if (settingIndex == 0) {
        index++;
        if (volumeLevel >= 5) {
          index = 0;
        }
        handleMenuSelect(settingIndex, index);
      }
      else {
        handleMenuSelect(settingIndex, -1);
      }
      resetDirty();
    }
  }

  public void drawSettings(Graphics g) {
    int width = 130;
    int height = 65;
    int startX = (MMain.screenWidth - width) / 2;
    int startY = (MMain.screenHeight - height) / 2;

    paintBackdrop(g);
    UiDraw.drawPanelWithCorners(g, menuBackgrounds, startX, startY, width, height);

    // Both options are drawn unhighlighted. The highlighted row is drawn on top of them from
    // soundOptions[settingIndex].
    for (int i = 0; i < soundOptions.length; i++) {
      UiDraw.drawText(g, soundOptions[i], startX + 13, startY + 11 + i * 25, 0xffffff);
    }

    g.setColor(255, 255, 128);

    // The 60 px band lines up with the row at startY + 10 + settingIndex * 25; the arrows and the
    // bar below sit on the same row.
    UiDraw.fillRectangle(g, startX + 10, startY + 10 + settingIndex * 25, 60, 22);

    UiDraw.drawText(g, soundOptions[settingIndex], startX + 18, startY + 11 + settingIndex * 25, 0);

    for (int i = 0; i < arrowImages.length; i++) {
      UiDraw.drawImageIfPresent(g, arrowImages[i], startX + 70 + i * 48,
               startY + 17 + settingIndex * 25);
    }

    drawVolumeBar(g, startX + 80, startY + 18);
  }

  public void paintHook(Graphics g) {

    System.out.println("introCanvas - menustate：" + eventCount);
    switch (eventCount) {
      case STATE_SPLASH:
        // No break follows: after setState loads the intro, control falls into the STATE_INTRO
        // case, so the intro is drawn in this same paint.
        setState(STATE_INTRO);
      case STATE_INTRO:
        UiDraw.fillScreen(g, 0xceb86c);
        UiDraw.drawImageIfPresent(g, titleBack, drawX, 0); // 背景动画
        // The button is centred horizontally and placed 48 px above the bottom of the drawing
        // area.
        UiDraw.drawImageIfPresent(g, introButton,
                 (MMain.screenWidth - introButton.getWidth()) / 2,
                 drawY + drawHeight - 48);

        break;
      case STATE_MENU:
        drawMainMenu(g);
        resetDirty();
        break;
      case STATE_NAME_INPUT:
        System.out.println("In state = 3");
        paintBackdrop(g);

        // draw the input section
        UiDraw.drawText(g, "请说出", boxX, boxY, 0xffffff);
        UiDraw.drawText(g, "你的名字.", boxX, boxY + 18, 0xffffff);
        UiDraw.drawImageIfPresent(g, buttonImages[0], MMain.screenWidth - buttonImages[0].getWidth(),
                 drawY + drawHeight - 10);
        g.setColor(0x000000);

        break;
      case STATE_NAME_CONFIRM:

        // These locals share the switch's scope, so the STATE_ABOUT case assigns them again
        // instead of declaring new ones.
        int width = 130;
        int height = 90;
        int startX = (MMain.screenWidth - width) / 2;
        int startY = (MMain.screenHeight - height) / 2;

        paintBackdrop(g);

        UiDraw.drawPanelWithCorners(g, menuBackgrounds, startX, startY, width, height);

        UiDraw.drawText(g, "你的名字是", startX + 10, startY + 10, 0xffffff);
        UiDraw.drawText(g, "'" + playerName + "' 对吗?", startX + 10, startY + 28, 0xffffff);

        UiDraw.drawText(g, "(1)是   (2)否", startX + 10, startY + 60, 0xffffff);

        break;
      case STATE_HELP: {
        drawHelpPage(g);
        break;
      }
      case STATE_SETTINGS: {
        drawSettings(g);
        break;
      }

      case STATE_ABOUT:

        String List[] = {"示例互动娱乐",
            "软件开发工作室", "公司网址：www.", "sample-games.example",
            "客服:555-0100", "555-0101", "555-0102",
            "E-MAIL：support@",
            "sample-mail.example", "版本:1.12.0"};
        width = 100;
        height = 210;
        startX = (MMain.screenWidth - width) / 2;
        startY = (MMain.screenHeight - height) / 2;

        paintBackdrop(g);
        // Each line's x is 88 minus half its width, which centres it on x = 88; the ten lines step
        // down 20 px from startY + 14.
        UiDraw.drawText(g, List[0], (88 - font.stringWidth(List[0]) / 2),
                 startY + 14, 0x00ff00);
        UiDraw.drawText(g, List[1], (88 - font.stringWidth(List[1]) / 2),
                 startY + 34, 0x00ff00);
        UiDraw.drawText(g, List[2], (88 - font.stringWidth(List[2]) / 2),
                 startY + 54, 0x00ff00);
        UiDraw.drawText(g, List[3], (88 - font.stringWidth(List[3]) / 2),
                 startY + 74, 0x00ff00);
        UiDraw.drawText(g, List[4], (88 - font.stringWidth(List[4]) / 2),
                 startY + 94, 0x00ff00);
        UiDraw.drawText(g, List[5], (88 - font.stringWidth(List[5]) / 2),
                 startY + 114, 0x00ff00);
        UiDraw.drawText(g, List[6], (88 - font.stringWidth(List[6]) / 2),
                 startY + 134, 0x00ff00);
        UiDraw.drawText(g, List[7], (88 - font.stringWidth(List[7]) / 2),
                 startY + 154, 0x00ff00);
        UiDraw.drawText(g, List[8], (88 - font.stringWidth(List[8]) / 2),
                 startY + 174, 0x00ff00);
        UiDraw.drawText(g, List[9], (88 - font.stringWidth(List[9]) / 2),
                 startY + 194, 0x00ff00);

        break;
      default:
        break;
    }
  }

  protected void onKeyPressed(int keyCode) {

    pendingKey = 50000;

    switch (eventCount) {
      case STATE_SPLASH:
        setState(STATE_INTRO);
        resetDirty();
        break;
      // Any key leaves the intro for the menu, and the intro images are dropped so they can be
      // collected.
      case STATE_INTRO:
        menuIndex2 = 0;
        MMain.logStep(20);
        introButton = null;
        titleBack = null;
        setState(STATE_MENU);
        resetDirty();
        break;
      case STATE_MENU:

        switch (keyCode) {
          case -6:
          case -5:
          case '1':
          case '2':
          case '3':
          case '4':
          case '5':
          case '6':
            // Digit keys select the row directly ('3' gives index 2), while the soft keys -5 and
            // -6 act on the row already highlighted.
            if (keyCode >= '1' && keyCode <= '6') {
              menuIndex2 = keyCode - '1';
            }
            switch (menuIndex2) {
              case 0:

                // A new game here skips name entry and uses the default name. It resets the save
                // data, writes slot 0, drops the name field and load screen, and opens the story
                // screen with -1; Continue opens it with 0.
                playerName = "艾丽斯";
                MMain.logStep(21);
                MMain.activeScreen.showLoadProgress(10);
                SaveManager.playerName = playerName;
                SaveManager.resetData();
                MMain.activeScreen.showLoadProgress(20);
                SaveManager.saveSlot(0);
                nameField = null;
                loadScreen = null;
                System.gc();
                MMain.activeScreen.showLoadProgress(30);
                MMain.logStep(22);
                MMain.requestScreen(app.storyScreen, -1);
                resetDirty();
                break;
              case 1:
                if (MMain.hasSaveData) {
                  MMain.activeScreen.showHourglassFrame(0);
                  loadScreen = null;
                  System.gc();
                  MMain.requestScreen(app.storyScreen, 0);
                }
                else
                {
                  showTimedMessage("没有储存的档. 请重新开始吧.", 1000);
                }
                break;
              case 2:
                setState(STATE_HELP);

                break;
              case 3:
                setState(STATE_SETTINGS);

                break;
              case 4:

                setState(STATE_ABOUT);
                break;
              case 5:
                app.exitGame();
                break;

            }
            break;

          // Up and down wrap through the six rows: up from 0 goes to 5, and down from 5 goes to 0.
          case -1:
            menuIndex2--;
            if (menuIndex2 < 0) {
              menuIndex2 = 5;
            }
            resetDirty();
            break;
          case -2:
            menuIndex2++;
            if (menuIndex2 > 5) {
              menuIndex2 = 0;
            }
            resetDirty();
            break;

        }

        break;
      case STATE_NAME_INPUT:
        // -5 goes to confirmation and -6 shows a hint; both return at once. -7 switches to the
        // menu but does not return, so the lines below still run.
        if (keyCode == -5) {
          System.out.println("in stata 1 = 3");
          setState(STATE_NAME_CONFIRM);
          resetDirty();
          return;
        }
        else if (keyCode == -6) {

          showTimedMessage("点击导航键,\n修改角色名称", 1500);
          resetDirty();
          return;
        }
        else if (keyCode == -7) {
          setState(STATE_MENU);
          resetDirty();

        }

        if (!nameFieldReady) {
          nameField.delete(0, 4);
          nameFieldReady = true;
        }

        // With -8 and an empty field the method returns before pendingKey is stored, so the 50000
        // set at the start remains.
        if (keyCode == -8) {
          if (nameField.getString().length() == 0) {
            return;
          }
        }

        pendingKey = keyCode;
        break;
      case STATE_NAME_CONFIRM:

        switch (keyCode) {
          // Accepting runs the same start-up sequence as the menu's new game, but with the name
          // held in playerName.
          case '1':
          case -6: // left soft key
          case -5:
            MMain.logStep(21);
            MMain.activeScreen.showLoadProgress(10);
            SaveManager.playerName = playerName;
            SaveManager.resetData();
            MMain.activeScreen.showLoadProgress(20);
            SaveManager.saveSlot(0);
            nameField = null;
            loadScreen = null;
            System.gc();
            MMain.activeScreen.showLoadProgress(30);
            MMain.logStep(22);
            MMain.requestScreen(app.storyScreen, -1);

            break;
          case '2':
            // Only a flag is set here; the switch back to name input happens in onKeyReleased.
            nameAccepted = false;
            break;

        }
        break;
      case STATE_HELP:
        // Left and right change pages first; -7 then returns to the menu.
        handleHelpKey(keyCode);
        if(keyCode == -7){
          setState(STATE_MENU);

        }
        resetDirty();
        break;
      case STATE_SETTINGS:
        handleSettingsKey(keyCode);

        // -5 matches no branch in handleSettingsKey, so it leaves the settings unchanged and only
        // returns to the menu.
        if (keyCode == -5) {
          setState(STATE_MENU);

        }
        resetDirty();
        break;

      case STATE_ABOUT:
        if(keyCode == -5 || keyCode == -7){

          setState(STATE_MENU);
          resetDirty();
        }
    }

  }

  public void showInfoScreen() {
    // Builds a NameInputForm, fills it with addItems and makes it the current display.
    NameInputForm listForm = new NameInputForm();
    listForm.addItems();
    MMain.display.setCurrent(listForm);
  }



  // Decomposes each Hangul syllable into lead, vowel and tail indices and checks their ranges
  public boolean isValidName(char []namesz){
    boolean isLegal = true;
    int lead = 0,vowel = 0,tail = 0;
    for(int i = 0;i < namesz.length; ++i) {
      // Characters above 128 are shifted in place, so the caller's array is changed. For example,
      // 44032 + 590 gives lead 1 and remainder 2, so vowel 0 and tail 2, which passes. A character
      // such as 233 wraps around as an unsigned char to 21737, giving lead 36 and a false result.
      if(namesz[i] > 128) {
        namesz[i] -= 44032;
        lead = namesz[i] /588;

        namesz[i] %= 588;
        vowel = namesz[i] /28;

        tail = namesz[i] %28;

        if(lead > 18 || vowel > 20 || tail > 27) return false;
      }
    }
    // isLegal is never reassigned, so the result is true unless a lead or vowel index was out of
    // range.
    return isLegal;
  }



  protected void onKeyReleased(int keyCode) {
    // Only the confirm state reacts to a release: after '2', it re-enters name input, which resets
    // the field to the default name.
    if (eventCount != STATE_NAME_INPUT) {
      if (eventCount == STATE_NAME_CONFIRM) {
        if (!nameAccepted) {
          setState(STATE_NAME_INPUT);
          resetDirty();
          nameAccepted = true;
        }
      }
      return;
    }


  }


}
