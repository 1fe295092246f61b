/*
 * Declares an interface that has no methods and adds no behaviour of its own.
 */
package com.drarivik.kbackup.sdk.picture.usermanager;

public interface IUserManager {
}
