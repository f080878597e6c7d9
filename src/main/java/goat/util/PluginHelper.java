/*
 * Parses plugin data once via PluginContentHandler and caches the editor list and default editor
 * statically; on failure it shows an ErrorDialog, returns null, and retries on the next call.
 */
package goat.util;

import goat.editors.EditorInfo;
import goat.util.dialogs.ErrorDialog;

import java.util.List;

/**
 * Helper class to simplify access to plugins data.
 *
 */
public final class PluginHelper {

    private static List<EditorInfo> editorInfos = null;
    
    private static EditorInfo defaultEditorInfo = null;
    
    private PluginHelper(){};
    
    public static List<EditorInfo> retrieveEditorInfos(){
        if (editorInfos != null){
            return editorInfos;
        }
        try{
            PluginContentHandler contentHandler = new PluginContentHandler();
            editorInfos = contentHandler.parseData();
            defaultEditorInfo = contentHandler.getDefaultEditorInfo();
            return editorInfos;
        }catch (Exception e) {
            new ErrorDialog("Cannot initialize plugin data", e).setVisible(true);
        }
        return null;
    }
    
    /**
     * After a successful load this is never null, since the handler falls back to a built-in text
     * editor entry.
     */
    public static EditorInfo getDefaultEditorInfo(){
        if(editorInfos == null){
            retrieveEditorInfos();
        }
        return defaultEditorInfo;
    }
}
