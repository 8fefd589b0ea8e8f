package com.evernote.sharing2;

/**
 * Each constant carries the integer used on the wire, which is independent of its ordinal.
 */
public enum UserType {
  PERSONAL(0),
  BUSINESS(1)
  ;

  private final int value;
  private UserType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static UserType findByValue(int value) { 
    // Callers must handle null for any unknown number, for example 2.
    switch (value) {
      case 0:
        return PERSONAL;
      case 1:
        return BUSINESS;
      default:
        return null;
    }
  }
}
