/*
 * Holds a wrapped object of type T, returned by getBase.
 */
package com.elvonia.announcements.core;

public abstract class Wrapper<T> {

  protected T handle;

  public Wrapper(T handle) {
    this.handle = handle;
  }

  public T getBase() {
    return handle;
  }
}
