/*
 * A binder interface with one callback method, identified by a descriptor string in which each '$'
 * is replaced by a dot.
 */
package app.pelvovio;

import android.os.IInterface;

public interface PelvoVioActivityCallback extends IInterface {
  String DESCRIPTOR = "android$support$customtabs$trusted$IPelvoVioActivityCallback".replace('$', '.');

  void onCallback();
}
