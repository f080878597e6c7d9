package goat.editors;

/**
 * This class contains the displayname and other visual info required to
 * show the custom editors for different data types 
 */
public class EditorInfo {
	
	private String name = null;
	private String displayText = null;
	private String className = null;
	private boolean isDefault = false;
	
	/**
	 * Any argument may be null. There are no setters, so the values are fixed after construction.
	 */
	public EditorInfo(String name, String displayText, String className, boolean isDefault) {
		this.name = name;
		this.displayText = displayText;
		this.className = className;
		this.isDefault = isDefault;
	}

	/**
	 * The class name of the editor.
	 * @return The name of the editor class
	 */
	public String getClassName() {
		return className;
	}
	
	/**
	 * The name of the text to be shown in menu or toolbar items
	 * @return the display text
	 */
	public String getDisplayText() {
		return displayText;
	}
	
	/**
	 * Whether the editor is the default editor for the columntype the editor is 
	 * associated with
	 * @return true if it is the default
	 */
	public boolean isDefault() {
		return isDefault;
	}
	
	/**
	 * The name of the editor.
	 * @return the editor name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Returns a metadata string describing the editor
	 */
	public String toString() {
		// Produces four lines, e.g. "name = x", "displayText = y", "className = z", "default =
		// false"; null fields print as "null".
		StringBuilder str = new StringBuilder();
	
		str.append("name = ").append(name).append("\n");
		str.append("displayText = ").append(displayText).append("\n");
		str.append("className = ").append(className).append("\n");
		str.append("default = ").append(isDefault);
		
		return str.toString();
	}
	
}
