/*
 * Holds the shell's fixed version code and version name constants.
 */
package com.tencent.ktsdk.main.plugupdate;

public class ShellVersionMng
{
  public static final int Shell_Version_Code = 3011;
  public static final String Shell_Version_name = "5.0.1.1";
}
