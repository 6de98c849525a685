public class GameCanvas extends BaseCanvas {
   public static final byte[] restStressChanges = new byte[]{-5, -15, -30};
   public static final byte[] lessonCosts = new byte[]{
      6, 10, 14, 7, 11, 15, 5, 9, 13, 6, 9, 12
   };
   public static final byte[] restCosts = new byte[]{0, 5, 15};
   public static int totalEarnings = 0;
   public static int activityLevel = 0;
   public static int wage = 0;
   public static int gaugePosition = 0;
   public static int gaugeSpeed;
   public static int workRound = 0;
   public static int countdown;
   public static int targetSlot = 0;
   public static int requiredHits = 0;
   public static int currentHits = 0;
   public static int minigameState = 0;
   public static boolean countdownRunning = false;
   public static int money = 0;
   public static int scheduleIndex = 0;
   public static String[] messageLines = null;
   public static int frame = 0;
   public static int stressDelta = 0;
   public static int gaugeX = 0;
   public static int gaugeY = 0;
   public static int gaugeHeight = 0;
   public static int gaugeWidth = 0;
   public static int[] statDeltas;
   public static int[] lessonGains;
   public static int[][] schedule = new int[4][2];
   public static int[][] scheduleProgress = new int[4][3];
   public static short[] stats = new short[12];
   public static int frameLimit = 0;
   public static boolean animationFinished = false;

   /**
    * Prefixes one of two alternative particle characters depending on whether the last syllable of
    * word has a final consonant. Each case pair maps to the same pair of outputs, so either form
    * may be passed in. word must be non-empty, or charAt throws.
    */
   public String attachParticle(String word, char particle) {
      // Final consonant index of the last Hangul syllable (0 means none)
      int finalConsonant = (word.charAt(word.length() - 1) - 44032) % 588 % 28;
      switch (particle) {
         case '\u628a':
         case ' ':
            word = (finalConsonant <= 0 ? ' ' : '\u628a') + word;
            break;
         case '\u635e':
         case '\u554a':
            word = (finalConsonant <= 0 ? '\u554a' : '\u635e') + word;
            break;
         case '\u8ba9':
         case '\u4f7f':
            word = (finalConsonant <= 0 ? '\u8ba9' : '\u4f7f') + word;
            break;
         case '\u82de':
         case '\u5ba2':
            word = (finalConsonant <= 0 ? '\u5ba2' : '\u82de') + word;
      }

      return word;
   }

   public void onIdle() {
      if (!super.paused) {
         switch (super.mode) {
            case 11:
               // The lesson keeps running while progress is below its target, or until the
               // animation reaches frame 9, so the last animation frames still play after the
               // final step.
               if (scheduleProgress[scheduleIndex][0] < scheduleProgress[scheduleIndex][1] || frame < 9) {
                  // One lesson step every 500 ms. A triggered event takes the whole tick.
                  if (!this.tryTriggerEvent() && BaseCanvas.currentTime - super.lastTickTime >= 500L) {
                     if (scheduleProgress[scheduleIndex][0] < scheduleProgress[scheduleIndex][1]) {
                        scheduleProgress[scheduleIndex][0]++;

                        for (int i = 0; i < statDeltas.length; i++) {
                           // The effect row is activity * 3 + activityLevel, and it must have at
                           // least statDeltas.length entries. A stat already at 999 or more
                           // receives no gain, and clampStats then bounds whatever was added.
                           if (stats[lessonEffects[schedule[scheduleIndex][1] * 3 + activityLevel][i][0]] < 999) {
                              stats[lessonEffects[schedule[scheduleIndex][1] * 3 + activityLevel][i][0]] += lessonGains[i];
                              statDeltas[i] += lessonGains[i];
                           }
                        }

                        clampStats();
                        int activity = schedule[scheduleIndex][1];
                        // The cost uses the same activity * 3 + activityLevel index. For example,
                        // activity 2 at level 1 reads index 7 and costs 9.
                        if (money >= lessonCosts[activity * 3 + activityLevel]) {
                           money -= lessonCosts[activity * 3 + activityLevel];
                        } else {
                           // When money runs short, progress jumps to the mapped scene step, or to
                           // the target if there is none. This ends the remaining steps, and mode
                           // 120 shows the message. The gains for this step have already been
                           // applied by then.
                           if (mapSceneId(GameDate.savedDate[1], scheduleProgress[scheduleIndex][0]) > -1) {
                              scheduleProgress[scheduleIndex][0] = this.mapSceneId(GameDate.savedDate[1], scheduleProgress[scheduleIndex][0]);
                           } else {
                              scheduleProgress[scheduleIndex][0] = scheduleProgress[scheduleIndex][1];
                           }

                           messageLines = BaseCanvas.wrapText("\u5982\u679c\u91d1\u94b1\u4e0d\u8db3\u7684\u8bdd\u5c31\u4e0d\u80fd\u53bb\u4e0a\u8bfe\u4e86",
                                 BaseCanvas.screenWidth - 8, 2);
                           changeMode(120);
                        }
                     }

                     // The frame keeps counting up to 20 even though the exit test only needs 9.
                     if (frame < 20) {
                        frame++;
                     }

                     this.resetDirty();
                     super.lastTickTime = BaseCanvas.currentTime;
                  }
                  break;
               }

               // Images are released and a collection is requested before entering mode 14,
               // presumably to free memory for the next screen.
               this.releaseBaseImages();
               this.releaseExtraImages();
               System.gc();
               changeMode(14);
               this.resetDirty();
               break;
            case 12:
               // Job steps tick every 800 ms and finish once progress reaches its target and the
               // frame reaches 8.
               if (scheduleProgress[scheduleIndex][0] < scheduleProgress[scheduleIndex][1] || frame < 8) {
                  if (!this.tryTriggerEvent() && BaseCanvas.currentTime - super.lastTickTime >= 800L) {
                     if (scheduleProgress[scheduleIndex][0] < scheduleProgress[scheduleIndex][1]) {
                        // Jobs use activity codes from 4 upward, with two levels each. For
                        // example, activity 5 at level 1 gives row 3.
                        int effectRow = (schedule[scheduleIndex][1] - 4) * 2 + activityLevel;

                        for (int i = 0; i < jobEffects[effectRow].length; i++) {
                           if (stats[jobEffects[effectRow][i][0]] < 999) {
                              if (jobEffects[effectRow][i][1] > 0) {
                                 stats[jobEffects[effectRow][i][0]] += jobEffects[effectRow][i][1];
                                 statDeltas[i] += jobEffects[effectRow][i][1];
                              } else if (stats[jobEffects[effectRow][i][0]] >= -jobEffects[effectRow][i][1]) {
                                 stats[jobEffects[effectRow][i][0]] += jobEffects[effectRow][i][1];
                                 statDeltas[i] += jobEffects[effectRow][i][1];
                              } else if (stats[jobEffects[effectRow][i][0]] < -jobEffects[effectRow][i][1]) {
                                 statDeltas[i] += -stats[jobEffects[effectRow][i][0]];
                                 stats[jobEffects[effectRow][i][0]] -= stats[jobEffects[effectRow][i][0]];
                              } else {
                                 stats[jobEffects[effectRow][i][0]] = 0;
                                 statDeltas[i] += 0;
                              }
                           }
                        }

                        clampStats();
                        effectRow = schedule[scheduleIndex][1] - 4;
                        // The limit is checked before the wage is added, so money can pass 9999 by
                        // up to one wage. It is pulled back to 9999 on the next step, which pays
                        // nothing.
                        if (money <= 9999) {
                           money += wage;
                           totalEarnings += wage;
                        } else {
                           money = 9999;
                        }

                        scheduleProgress[scheduleIndex][0]++;
                     }

                     if (frame < 8) {
                        frame++;
                     }

                     super.lastTickTime = BaseCanvas.currentTime;
                     this.resetDirty();
                  }
                  break;
               }

               this.releaseExtraImages();
               changeMode(14);
               this.resetDirty();
               break;
            case 13:
               // Rest steps tick every 800 ms and finish once progress reaches its target and the
               // frame reaches 7.
               if (scheduleProgress[scheduleIndex][0] < scheduleProgress[scheduleIndex][1] || frame < 7) {
                  if (!this.tryTriggerEvent() && BaseCanvas.currentTime - super.lastTickTime >= 800L) {
                     if (scheduleProgress[scheduleIndex][0] < scheduleProgress[scheduleIndex][1]) {
                        // Rest activities are codes 7 to 9, which index restStressChanges and
                        // restCosts. stats[7] is the stress stat, and it is floored at 0. With
                        // stress at 10 and a change of -15, stress becomes 0 and stressDelta grows
                        // by -10.
                        if (stats[7] >= -restStressChanges[schedule[scheduleIndex][1] - 7]) {
                           stats[7] += restStressChanges[schedule[scheduleIndex][1] - 7];
                           stressDelta += restStressChanges[schedule[scheduleIndex][1] - 7];
                        } else if (stats[7] < -restStressChanges[schedule[scheduleIndex][1] - 7] && stats[7] > 0) {
                           stressDelta += -stats[7];
                           stats[7] -= stats[7];
                        } else {
                           stressDelta += 0;
                           stats[7] = 0;
                        }

                        clampStats();
                        // Progress advances before the cost check. A short-money jump below
                        // therefore overwrites this increment.
                        scheduleProgress[scheduleIndex][0]++;
                        if (money >= restCosts[schedule[scheduleIndex][1] - 7]) {
                           money -= restCosts[schedule[scheduleIndex][1] - 7];
                        } else {
                           if (mapSceneId(GameDate.savedDate[1], scheduleProgress[scheduleIndex][0]) > -1) {
                              scheduleProgress[scheduleIndex][0] = this.mapSceneId(GameDate.savedDate[1], scheduleProgress[scheduleIndex][0]);
                           } else {
                              scheduleProgress[scheduleIndex][0] = scheduleProgress[scheduleIndex][1];
                           }

                           messageLines = BaseCanvas.wrapText("\u91d1\u94b1\u4e0d\u8db3\u65e0\u6cd5\u4f11\u606f", BaseCanvas.screenWidth - 8, 2);
                           changeMode(120);
                        }
                     }

                     if (frame < 7) {
                        frame++;
                     }

                     super.lastTickTime = BaseCanvas.currentTime;
                     this.resetDirty();
                  }
                  break;
               }

               this.releaseExtraImages();
               changeMode(15);
               this.resetDirty();
               break;
            case 29:
            case 51:
               // 19 frame advances at 500 ms each, after which mode 29 leads to 30 and mode 51
               // leads to 52.
               if (frame < 20 - 1) {
                  if (BaseCanvas.currentTime - super.lastTickTime >= 500L) {
                     frame++;
                     super.lastTickTime = BaseCanvas.currentTime;
                     this.resetDirty();
                  }
                  break;
               }

               if (super.mode == 29) {
                  this.releaseBaseImages();
                  this.releaseExtraImages();
                  changeMode(30);
               } else if (super.mode == 51) {
                  this.releaseBaseImages();
                  this.releaseExtraImages();
                  changeMode(52);
               }

               this.resetDirty();
               break;
            case 34:
            case 37:
            case 45:
               // This advances one frame per idle call with no time gate, so its speed depends on
               // the call rate. The owner of the animation reads animationFinished.
               if (frame < frameLimit) {
                  frame++;
                  this.resetDirty();
                  break;
               }

               animationFinished = true;
               this.resetDirty();
               break;
            case 77:
               if (frame < 7) {
                  if (BaseCanvas.currentTime - super.lastTickTime >= 800L) {
                     frame++;
                     super.lastTickTime = BaseCanvas.currentTime;
                     this.resetDirty();
                  }
                  break;
               }

               this.releaseExtraImages();
               changeMode(140);
               this.resetDirty();
               break;
            case 80:
               // The countdown drops one unit per 800 ms. Reaching zero turns the round into a
               // failure, state 2.
               if (countdownRunning) {
                  if (countdown > 0) {
                     if (BaseCanvas.currentTime - super.lastTickTime >= 800L) {
                        countdown--;
                        super.lastTickTime = BaseCanvas.currentTime;
                     }
                  } else {
                     minigameState = 2;
                  }
               }

               // State 1 is a cleared round. The reward of 3 * (workRound + 1) is paid only on
               // frame 0, so round 2 pays 9. There are five rounds, 0 to 4, and each one needs one
               // more hit than the last.
               if (minigameState == 1) {
                  if (workRound <= 4 && requiredHits == currentHits) {
                     if (frame < 5) {
                        if (BaseCanvas.currentTime - super.lastTickTime >= 500L) {
                           countdownRunning = false;
                           if (frame == 0) {
                              money += 3 * (workRound + 1);
                           }

                           frame++;
                           super.lastTickTime = BaseCanvas.currentTime;
                        }
                     } else if (workRound == 4) {
                        this.releaseBaseImages();
                        advanceStage();
                     } else {
                        // The next round restarts the music and the countdown at 5 and resets the
                        // slots.
                        BaseCanvas.playSong("work", true);
                        frame = 0;
                        countdownRunning = true;
                        minigameState = 0;
                        workRound++;
                        requiredHits++;
                        currentHits = 0;
                        countdown = 5;
                        this.resetSlots();
                     }
                  }
               } else if (minigameState == 2) {
                  // The failure animation runs 4 frames when time was left, or 6 when the
                  // countdown ran out.
                  if (frame < (countdown != 0 ? 4 : 6)) {
                     if (BaseCanvas.currentTime - super.lastTickTime >= 500L) {
                        frame++;
                        super.lastTickTime = BaseCanvas.currentTime;
                     }
                  } else {
                     this.releaseBaseImages();
                     advanceStage();
                  }
               }

               this.resetDirty();
               break;
            case 79:
               // A nonzero state plays a 4-frame result at 300 ms per frame. After that, the game
               // either ends the stage or starts the next round.
               if (minigameState != 0) {
                  if (frame < 4) {
                     if (BaseCanvas.currentTime - super.lastTickTime >= 300L) {
                        frame++;
                        super.lastTickTime = BaseCanvas.currentTime;
                        this.resetDirty();
                     }
                  } else if (workRound <= 1) {
                     this.advanceStage();
                  } else {
                     countdownRunning = true;
                     frame = 0;
                     gaugePosition = 0;
                     // workRound counts down in this minigame, and it ends when workRound is at
                     // most 1. Higher remaining rounds move the gauge slower: 4 for 8 or more, 8
                     // for 5 to 7, and 12 below that.
                     workRound--;
                     targetSlot = MMain.randomInt(3);
                     if (workRound >= 8) {
                        gaugeSpeed = 4;
                     } else if (workRound >= 5) {
                        gaugeSpeed = 8;
                     } else {
                        gaugeSpeed = 12;
                     }

                     minigameState = 0;
                     // The whole gauge is redrawn because the target slot changed.
                     this.markDirty(gaugeX, gaugeY, gaugeWidth, gaugeHeight);
                     BaseCanvas.playSong("work", true);
                  }
               } else {
                  // Bounce the gauge between 0 and 96
                  if (gaugeSpeed > 0 && gaugePosition >= 96 || gaugeSpeed < 0 && gaugePosition < 1) {
                     gaugeSpeed = -gaugeSpeed;
                  }

                  // The gauge can pass 96 by less than one step before it reverses.
                  gaugePosition += gaugeSpeed;
                  // Only the 20-pixel strip at offset 75, where the gauge moves, is repainted.
                  this.markDirty(gaugeX, gaugeY + 75, gaugeWidth, 20);
               }
               break;
            default:
               return;
         }
      }
   }

}
