package util.codeassist;

import java.util.List;

/**
 * This interface provides a facility to define where you get your data for code assist.
 * The CodeAssistEvent will be fired each time a <ctrl> - <space> or a period is detected
 * when typing.  If you need the data for when calling displayCodeAssist with your own data
 * you provide an implementation of this model to the ui created via constructor.
 */
public interface CodeAssistModel
{
  /**
   * Tells the model that code assist is to be activated.
   * 
   * @param event the <code>CodeAssistEvent</code> with the relevant word at the cursor.
   * 
   * @return a <code>List</code> of <code>String</code>s to show the user during code assist.
   * Return null to prevent code assist from being activated.
   */
  public List<String> getAssistData(CodeAssistEvent event);
}
