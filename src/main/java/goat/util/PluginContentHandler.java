/*
 * Parses plugins.xml from the working directory with SAX into one EditorInfo per editor element.
 * startElement chooses which placeholder slot the next text fills, characters stores trimmed text
 * there, and endElement for editor builds the bean from the slots.
 */
package goat.util;

import goat.editors.EditorInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public class PluginContentHandler extends DefaultHandler{

    private SAXParser parser = null;
    
    private List<EditorInfo> data = new ArrayList<EditorInfo>();
    
    private static final int NAME = 0;
    
    private static final int DISPLAY_TEXT = 1;
    
    private static final int CLASS = 2;
    
    private static final int IS_DEFAULT = 3;
    
    /**
     * Holds name, display text, class and isDefault text for the editor being read, indexed by the
     * constants above; replaced at each editor start.
     */
    private Object[] placeholder = new Object[4];
    
    private int currentIndex = 0;
    
    /**
     * Text of the element being read; SAX may deliver it in several characters() calls.
     */
    private StringBuilder text = new StringBuilder();
    
    /**
     * Last editor read with isDefault true; null until then or until getDefaultEditorInfo builds
     * the fallback.
     */
    private EditorInfo defaultEditorInfo = null;
    
    public PluginContentHandler() throws Exception {
        SAXParserFactory factory =
            SAXParserFactory.newInstance();
        parser = factory.newSAXParser();
        factory.setFeature("http://xml.org/sax/features/validation", false);
        factory.setFeature("http://xml.org/sax/features/namespaces", true);
        factory.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
     }

     /**
      * The data list is never cleared, so each call appends the file's editors again to the same
      * list.
      */
     public List<EditorInfo> parseData() throws Exception{
         File file = new File("plugins.xml");
         parser.parse(file, this);
         return data;
     }
     
     public EditorInfo getDefaultEditorInfo(){
         if(defaultEditorInfo == null){
             defaultEditorInfo = new EditorInfo("Text Editor","Text Editor","goat.editors.TextEditor",true);
         }
         return defaultEditorInfo;
     }
     
     public void startDocument() {
     }

     public void startElement(String uri, String local, String qualifiedName,
                              Attributes attrs) {
         text.setLength(0);
         if (qualifiedName.equalsIgnoreCase("editor")) {
             // editor found - create new placeholder
             placeholder = new Object[4];
             // Preset so an editor without an isDefault element counts as not default.
             placeholder[IS_DEFAULT] = "false";
         } else if (qualifiedName.equalsIgnoreCase("name")) {
             currentIndex = NAME;
         } else if (qualifiedName.equalsIgnoreCase("displayText")) {
             currentIndex = DISPLAY_TEXT;
         } else if (qualifiedName.equalsIgnoreCase("class")) {
             currentIndex = CLASS;
         } else if (qualifiedName.equalsIgnoreCase("isDefault")) {
             currentIndex = IS_DEFAULT;
         }
     }

     public void characters(char[] ch, int start, int length) {
         // Text is cleared only at element starts, so a value split across calls is rebuilt whole;
         // whitespace-only text leaves the slot unchanged.
         String charData = text.append(ch, start, length).toString().trim();
         if (charData.length() > 0) {
             // add data only if the information is available
             placeholder[currentIndex] = charData;
         }
     }

     public void endElement(String uri, String local, String qName) {
     // Name, display text and class must all be present in each editor, since their slots start
     // null and are read with toString(); isDefault is true only for "true" in any case.
     if (qName.equalsIgnoreCase("editor")) {
             // saved properties - create a bean based on the placeholder
             EditorInfo info =
                 new EditorInfo(placeholder[NAME].toString(), placeholder[DISPLAY_TEXT].toString(), placeholder[CLASS].toString(), new Boolean(placeholder[IS_DEFAULT].toString()));
             if(info.isDefault()){
                 defaultEditorInfo = info;
             }
             data.add(info);
         }
    }

     
}
