package com.drarivik.user.core.net.utils;

/**
 * Tokens of a JSON stream.
 */
public enum JsonToken {
  /**
   * The opening of an array. Indicates this is a '[' that hasn't been consumed.
   */
  BEGIN_ARRAY,
  /**
   * The closing of an array. Indicates this is a ']' that hasn't been consumed.
   */
  END_ARRAY,
  /**
   * The opening of a JSONObject. Indicates this is a '{' that hasn't been consumed.
   */
  BEGIN_OBJECT,
  /**
   * The closing of a JSONObject. Indicates this is a '}' that hasn't been consumed.
   */
  END_OBJECT,
  /**
   * A JSONObject property name.
   */
  NAME,
  /**
   * A string
   */
  STRING,
  /**
   * A number
   */
  NUMBER,
  /**
   * A boolean
   */
  BOOLEAN,
  /**
   * A null object
   */
  NULL,
  /**
   * The end of the JSON stream.
   */
  END_DOCUMENT,
}
