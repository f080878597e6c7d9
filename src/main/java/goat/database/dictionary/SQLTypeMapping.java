/*
 * Holds one editable pairing of a database type name with an integer type code, plus flags saying
 * whether a column of that type needs a size and a precision. DictionaryImpl keeps a list of these
 * and returns the first one whose code matches in getTypeMapping. Its clone shares these same
 * mapping objects, so a setter call shows in every copy.
 */
package goat.database.dictionary;

/**
 * Encapsulate the type mapping between database and java sql type names.
 */
public class SQLTypeMapping {
	
	private String typeName;
	private int typeValue;
	private boolean requireSize;
	private boolean requirePrecision;

	public SQLTypeMapping(String typeName, int typeValue, boolean requireSize, boolean requirePrecision) {
		this.typeName = typeName;
		this.typeValue = typeValue;
		this.requireSize = requireSize;
		this.requirePrecision = requirePrecision;
	}

	public boolean isRequirePrecision() {
		return requirePrecision;
	}

	public void setRequirePrecision(boolean requirePrecision) {
		this.requirePrecision = requirePrecision;
	}

	public boolean isRequireSize() {
		return requireSize;
	}

	public void setRequireSize(boolean requireSize) {
		this.requireSize = requireSize;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(int typeValue) {
		this.typeValue = typeValue;
	}	
	
	/** 
	 * Returns a string representation of the mapping
	 * @return the string representation
	 */
	public String toString() {
		// Gives for example "Mapping : VARCHAR[12], size : true, precision : false".
		return "Mapping : " + getTypeName() + "[" + getTypeValue() + "], size : " + isRequireSize() + ", precision : " + isRequirePrecision();
	}
}
