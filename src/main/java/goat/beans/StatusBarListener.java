/*
 * Callback that receives new status text when the status changes.
 */
package goat.beans;

import java.util.EventListener;

public interface StatusBarListener extends EventListener{
  void statusChanged(String statusString);
}
