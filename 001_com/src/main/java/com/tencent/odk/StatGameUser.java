/*
 * Mutable holder for a game account, world name and level, passed to StatService.reportGameUser;
 * clone gives a field-by-field copy.
 */
package com.tencent.odk;

public class StatGameUser
  implements Cloneable
{
  private String account = "";
  private String level = "";
  private String worldName = "";

  /**
   * The fields default to "" only in the no-argument constructor; this one stores the arguments as
   * given, null included.
   */
  public StatGameUser(String account, String worldName, String level)
  {
    this.account = account;
    this.worldName = worldName;
    this.level = level;
  }

  public StatGameUser()
  {
  }

  public String getAccount()
  {
    return this.account;
  }

  public String getLevel()
  {
    return this.level;
  }

  public String getWorldName()
  {
    return this.worldName;
  }

  public void setAccount(String account)
  {
    this.account = account;
  }

  public void setLevel(String level)
  {
    this.level = level;
  }

  public void setWorldName(String worldName)
  {
    this.worldName = worldName;
  }

  @Override
  public String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("StatGameUser [worldName=").append(this.worldName).append(", account=").append(this.account).append(", level=").append(this.level).append("]");

    return builder.toString();
  }

  @Override
  public StatGameUser clone()
  {
    StatGameUser copy;
    try
    {
      // Object.clone copies the three references; since they are Strings, which cannot change, the
      // copy is independent in practice.
      copy = (StatGameUser)super.clone();
    }
    catch (CloneNotSupportedException e)
    {
      // The class implements Cloneable, so Object.clone does not throw here; this branch exists
      // only to satisfy the checked exception.
      copy = null;
    }
    return copy;
  }
}
