/*
 * Callback that receives the name of a selected schema.
 */
package goat.beans;

import java.util.EventListener;

public interface SchemaSelectListener extends EventListener {
  void schemaSelected(String schemaName);
}
