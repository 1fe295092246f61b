/*
 * Mutable holder for seven positional string values, an optional exception, and a trace text built
 * from that exception's stack. A caller sets the exception with setException, then calls
 * appendStackTrace, then reads the text through getTrace.
 */
package com.drarivik.user.core.sdk.dealphone.model;

public final class ErrorReport
{
  String fifthValue;
  String firstValue;
  String fourthValue;
  /**
   * Null from construction, so appendStackTrace does nothing until setException supplies an
   * exception.
   */
  Exception exception;
  String sevenValue;
  String secondValue;
  String sixValue;
  String thirdValue;
  String trace;

    public ErrorReport(String first, String second, String third, String fourth, String fifth, String six, String seven)
    {
        this.firstValue = first;
        this.secondValue = second;
        this.thirdValue = third;
        this.fourthValue = fourth;
        this.fifthValue = fifth;
        this.exception = null;
        this.sixValue = six;
        this.sevenValue = seven;
    }

  public final String getSeventhValue()
  {
    return this.sevenValue;
  }

  public final void setFirstValue(String paramString)
  {
    this.firstValue = paramString;
  }

  public final String getTrace()
  {
    return this.trace;
  }

  public final void setSecondValue(String paramString)
  {
    this.secondValue = paramString;
  }

  public final String getSecondValue()
  {
    return this.secondValue;
  }

  public final String getThirdValue()
  {
    return this.thirdValue;
  }

  public final String getFourthValue()
  {
    return this.fourthValue;
  }

  public final String getFifthValue()
  {
    return this.fifthValue;
  }

  public final void setException(Exception paramException)
  {
    this.exception = paramException;
  }

  public final String getSixthValue()
  {
    return this.sixValue;
  }

  // Appends every frame of the stored exception to the trace as "Class.method(line);"
  public final void appendStackTrace()
  {
    if (this.exception != null)
    {
      StackTraceElement[] arrayOfStackTraceElement = this.exception.getStackTrace();
      for (int i = 0; i < arrayOfStackTraceElement.length; i++)
      {
        this.trace = (this.trace + arrayOfStackTraceElement[i].getClassName() + "." + arrayOfStackTraceElement[i].getMethodName() + "(" + arrayOfStackTraceElement[i].getLineNumber() + ");\n");
      }
    }
  }
}
