/*
 * Mutable profile record filled from account replies, with an id inherited from RecordInfo that
 * starts at -1. RegisterClient reads that id as the server's result code and sets the phone number
 * before passing the profile to the session. Each field is a plain value with its own accessors.
 * No setter changes any other field.
 */
package com.drarivik.user.core.net.account;

import com.drarivik.user.core.net.model.RecordInfo;

public final class UserInfo extends RecordInfo
{
  private String serviceUrl = null;
  private String phoneNumber = null;
  private String email = null;
  private String avatarUrl = null;
  private String nickname = null;
  /**
   * Defaults to 0 until a reply sets it.
   */
  private int loginType = 0;
  private long createTime = 0L;
  private long updateTime = 0L;
  private String deviceId = null;
  /**
   * Starts false until set explicitly.
   */
  private boolean verified = false;
  private String region = null;
  private String ssoToken = null;
  private String ticket = null;
  private int emailValidated = 0;
  /**
   * Quota and leftSize default to 0. Setting one never adjusts the other.
   */
  private long quota = 0L;
  private long leftSize = 0L;
  private String secureKey = null;
  private boolean newUser = false;
  /**
   * quotaChanged and oldQuota are not updated by setQuota, so a caller must set all three itself.
   */
  private boolean quotaChanged = false;
  private long oldQuota = 0L;
  /**
   * isMobile and hasPwd are kept as raw strings, not booleans; no parsing or validation happens
   * here.
   */
  private String isMobile = null;
  private String mobile = null;
  private String hasPwd = null;

  public final void setEmailValidated(int emailValidated) {
	  this.emailValidated = emailValidated;
  }

  public final int getEmailValidated() {
	  return emailValidated;
  }

  public final void setQuota(long quota) {
	  this.quota = quota;
  }

  public final long getQuota() {
	  return quota;
  }

  public final void setLeftSize(long leftSize) {
	  this.leftSize = leftSize;
  }

  public final long getLeftSize() {
	  return leftSize;
  }

  public final void setSecureKey(String secureKey) {
	  this.secureKey = secureKey;
  }

  public final String getSecureKey() {
	  return secureKey;
  }

  public final void setNewUser(boolean newUser) {
	  this.newUser = newUser;
  }

  public final boolean isNewUser() {
	  return newUser;
  }

  public final void setQuotaChanged(boolean quotaChanged) {
	  this.quotaChanged = quotaChanged;
  }

  public final boolean isQuotaChanged() {
	  return quotaChanged;
  }

  public final void setOldQuota(long oldQuota) {
	  this.oldQuota = oldQuota;
  }

  public final long getOldQuota() {
	  return oldQuota;
  }

  public final void setIsMobile(String isMobile) {
	  this.isMobile = isMobile;
  }

  public final String getIsMobile() {
	  return isMobile;
  }

  public final void setMobile(String mobile) {
	  this.mobile = mobile;
  }

  public final String getMobile() {
	  return mobile;
  }

  public final void setHasPwd(String hasPwd) {
	  this.hasPwd = hasPwd;
  }

  public final String getHasPwd() {
	  return hasPwd;
  }
  
  public final void setTicket(String ticket) {
	  this.ticket = ticket;
  }
  
  public final String getTicket() {
	  return ticket;
  }
  
  public final void setRegion(String region) {
	  this.region = region;
  }
  
  public final String getRegion() {
	  return region;
  }
  
  public final void setSsoToken(String ssoToken) {
	  this.ssoToken = ssoToken;
  }
  
  public final String getSsoToken() {
	  return this.ssoToken;
  }
  
  public final void setNickname(String nickname) {
	  this.nickname = nickname;
  }
  
  public final String getNickname() {
	  return this.nickname;
  }
  
  public final void setLoginType(int type) {
	  this.loginType = type;
  }
  
  public final int getLoginType() {
	  return this.loginType;
  }
  
  public final void setServiceUrl(String serviceUrl)
  {
    this.serviceUrl = serviceUrl;
  }

  public final String getServiceUrl()
  {
    return this.serviceUrl;
  }

  /**
   * RegisterClient stores the registered user name here.
   */
  public final void setPhoneNumber(String phoneNumber)
  {
    this.phoneNumber = phoneNumber;
  }

  public final String getPhoneNumber()
  {
    return this.phoneNumber;
  }

  public final String getEmail() {
    return this.email;
  }

  public final void setEmail(String email)
  {
    this.email = email;
  }

  public final String getAvatarUrl()
  {
    return this.avatarUrl;
  }

  public final void setAvatarUrl(String avatarUrl)
  {
    this.avatarUrl = avatarUrl;
  }

  /**
   * Returns a boxed Long made from the primitive field, so it is never null and is 0 until set.
   */
  public final Long getCreateTime()
  {
    return this.createTime;
  }

  public final void setCreateTime(long createTime)
  {
    this.createTime = createTime;
  }

  /**
   * Boxed the same way as the creation time, and likewise never null.
   */
  public final Long getUpdateTime()
  {
    return this.updateTime;
  }

  public final void setUpdateTime(long updateTime)
  {
    this.updateTime = updateTime;
  }

  public final void setDeviceId(String deviceId)
  {
    this.deviceId = deviceId;
  }

  public final String getDeviceId()
  {
    return this.deviceId;
  }

  public final boolean isVerified()
  {
    return this.verified;
  }

  public final void setVerified(boolean verified)
  {
    this.verified = verified;
  }
}
