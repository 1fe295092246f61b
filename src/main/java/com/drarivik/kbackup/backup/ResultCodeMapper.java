/*
 * Maps seven specific negative result codes to other values through one switch and holds no state.
 */
package com.drarivik.kbackup.backup;

public final class ResultCodeMapper
{
  // Codes without a mapping give -1.
  public static int mapCode(int code)
  {
    int result = -1;
    switch (code)
    {
    case -300124: 
      result = -16009;
      break;
    // Example: -300106 gives 6, and -300105 gives 5.
    case -300106: 
      result = 6;
      break;
    case -300105: 
      result = 5;
      break;
    case -100400: 
      result = -26;
      break;
    case -100108: 
      result = -15;
      break;
    case -100106: 
      result = -27;
      break;
    case -100104: 
      result = -25;
      break;
    default: 
      break;
    }
    return result;
  }
}
