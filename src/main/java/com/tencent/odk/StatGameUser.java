package com.tencent.odk;

/**
 * Plain holder for game user fields. The no-arg constructor leaves them as empty strings, but the
 * setters and the three-argument constructor accept null.
 */
public class StatGameUser
  implements Cloneable
{
  private String account = "";
  private String level = "";
  private String worldName = "";

  /**
   * The argument order is account, world name, level, which differs from the field order.
   */
  public StatGameUser(String paramString1, String paramString2, String paramString3)
  {
    this.account = paramString1;
    this.worldName = paramString2;
    this.level = paramString3;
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

  public void setAccount(String paramString)
  {
    this.account = paramString;
  }

  public void setLevel(String paramString)
  {
    this.level = paramString;
  }

  public void setWorldName(String paramString)
  {
    this.worldName = paramString;
  }

  @Override
  public String toString()
  {
    StringBuilder localStringBuilder = new StringBuilder();
    localStringBuilder.append("StatGameUser [worldName=").append(this.worldName).append(", account=").append(this.account).append(", level=").append(this.level).append("]");

    return localStringBuilder.toString();
  }

  @Override
  public StatGameUser clone()
  {
    StatGameUser localStatGameUser;
    try
    {
      // A shallow copy suffices because all fields are immutable Strings. The class implements
      // Cloneable, so the catch branch isn't expected to run.
      localStatGameUser = (StatGameUser)super.clone();
    }
    catch (CloneNotSupportedException localCloneNotSupportedException)
    {
      localStatGameUser = null;
    }
    return localStatGameUser;
  }
}
