/*
 * Maps the two conversation kinds to the ints stored under the type keys.
 */
package com.zenralia.chat2;

/**
 * conversation type, 2 types at present.
 */
public enum ConversationType {
  Single(0), Group(1);

  public static final String KEY_TYPE = "type";
  public static final String KEY_ATTR_TYPE = "attr.type";
  int value;

  ConversationType(int value) {
    this.value = value;
  }

  public static ConversationType fromValue(int value) {
    // For example, 0 gives Single and 5 gives Group, while a negative value fails in the array
    // lookup.
    return (value < 2) ? ConversationType.values()[value] : ConversationType.Group;
  }
  public int getValue() {
    return value;
  }

}
