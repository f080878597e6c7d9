/*
 * Accepts directories and any file whose text after the last dot equals "html" ignoring case.
 */
package goat.util;

import java.io.File;

public class HtmlFileFilter extends AbstractFileFilter{

     public boolean accept(File file) {
        
       if(file.isDirectory()){
           return true;
       }
       String name = file.getName();
       // A name with no dot, such as "README", is rejected; "index.HTML" passes but "index.htm"
       // does not.
       int extIndex = name.lastIndexOf(".");
       if(extIndex == -1){
           return false;
       }
       String extension = name.substring(extIndex+1);
       if(extension.equalsIgnoreCase("html")){
           return true;
       }
       return false;
    }

    public String getDescription() {
        return "HTML Files (*.html)";
    }

    public String getExtension() {
        return "html";
    }
}
