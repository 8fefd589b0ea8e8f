/*
 * Maps each kind of message display to a fixed integer code: getValue gives the code for a
 * constant, and findByValue turns a code back into its constant. The codes run from 1 to 26, each
 * used exactly once. Declaration order does not follow the codes, so ordinal() cannot stand in for
 * a code.
 */
package com.evernote.messages2;

/**
 * Enumeration of the different kinds of message displays.
 */
public enum DisplayType {
  DIALOG_VAR1(1),

  FULLSCREEN1BUTTON_DISMISS(2),

  FULLSCREEN1BUTTON_NODISMISS(3),

  FULLSCREEN1BUTTON_TIERPATH(4),

  FULLSCREEN1BUTTON_VAR2(5),

  FULLSCREEN3BUTTONS_DEFAULT(6),

  FULLSCREEN3BUTTONS_DISMISS(7),

  FULLSCREEN3BUTTONS_NODISMISS(8),

  /**
   * Code 14 is declared here, between codes 8 and 9, so constants are not in code order; for
   * example, ordinal() of FULLSCREEN3BUTTONS_BEFOREFLE is 8 while its code is 14.
   */
  FULLSCREEN3BUTTONS_BEFOREFLE(14),

  MODAL_DEFAULT(9),

  NOTIFICATION_ASPIRATIONAL(10),

  NOTIFICATION_STORAGE(11),

  SHEET_ASPIRATIONAL(12),

  SHEET_STORAGE(13),

  BANNER_LEARNMORE(16),

  BANNER_UPGRADE(17),

  FULLSCREEN_SINGLESDAY(18),

  FULLSCREEN_DISCOUNT(19),

  FULLSCREEN_NEWYEAR(20),

  HERO_COLOR_DISMISS(21),

  HERO_COLOR_DOUBLE_DISMISS(22),

  HERO_COLOR_SWIPE_AWAY(23),

  HERO_IMAGE_DISMISS(24),

  HERO_IMAGE_DOUBLE_DISMISS(25),

  HERO_IMAGE_SWIPE_AWAY(26),

  /**
   * Code 15 is declared last, so values() lists it after the constant with code 26.
   */
  TEST_UNSUPPORTED(15);

  /**
   * Integer code fixed per constant when it is constructed; findByValue holds the inverse mapping
   * by hand.
   */
  private final int value;

  private DisplayType(int value) {
    this.value = value;
  }

  /**
   * Finds the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static DisplayType findByValue(int value) { 
    // The switch repeats every code given to the constructors, so a new constant needs a matching
    // case here or findByValue returns null for its code.
    switch (value) {
      case 1:
        return DIALOG_VAR1;
      case 2:
        return FULLSCREEN1BUTTON_DISMISS;
      case 3:
        return FULLSCREEN1BUTTON_NODISMISS;
      case 4:
        return FULLSCREEN1BUTTON_TIERPATH;
      case 5:
        return FULLSCREEN1BUTTON_VAR2;
      case 6:
        return FULLSCREEN3BUTTONS_DEFAULT;
      case 7:
        return FULLSCREEN3BUTTONS_DISMISS;
      case 8:
        return FULLSCREEN3BUTTONS_NODISMISS;
      case 9:
        return MODAL_DEFAULT;
      case 10:
        return NOTIFICATION_ASPIRATIONAL;
      case 11:
        return NOTIFICATION_STORAGE;
      case 12:
        return SHEET_ASPIRATIONAL;
      case 13:
        return SHEET_STORAGE;
      case 14:
        return FULLSCREEN3BUTTONS_BEFOREFLE;
      case 15:
        return TEST_UNSUPPORTED;
      case 16:
        return BANNER_LEARNMORE;
      case 17:
        return BANNER_UPGRADE;
      case 18:
        return FULLSCREEN_SINGLESDAY;
      case 19:
        return FULLSCREEN_DISCOUNT;
      case 20:
        return FULLSCREEN_NEWYEAR;
      case 21:
        return HERO_COLOR_DISMISS;
      case 22:
        return HERO_COLOR_DOUBLE_DISMISS;
      case 23:
        return HERO_COLOR_SWIPE_AWAY;
      case 24:
        return HERO_IMAGE_DISMISS;
      case 25:
        return HERO_IMAGE_DOUBLE_DISMISS;
      case 26:
        return HERO_IMAGE_SWIPE_AWAY;
      default:
        // Values outside 1 to 26 give null rather than an exception, so callers must check for
        // null.
        return null;
    }
  }

  /**
   * Returns the code that findByValue accepts, for example 14 for FULLSCREEN3BUTTONS_BEFOREFLE.
   */
  public int getValue() {
    return value;
  }
}
