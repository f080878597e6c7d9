/*
 * Column shape model backed by database column metadata, which supplies a type label and a
 * primary-key flag that turns the column blue.
 */
package goat.relation;

import goat.sql.ColumnInfo;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.text.AttributedString;

import util.drawing.shapes.models.DefaultColumnShapeModel;

public class SQLColumnShapeModel extends DefaultColumnShapeModel {
	 private boolean isPrimary = false;
	 private ColumnInfo columnInfo;
	 
	 public SQLColumnShapeModel(String name, SQLTableShapeModel parentModel) {
		 super(name, parentModel);
	 }
	 
	 /**
	  * Formats type(size,precision) and drops the precision when it is 0: VARCHAR, 20, 0 gives
	  * VARCHAR(20) and NUMERIC, 10, 2 gives NUMERIC(10,2). Without column info it returns an empty
	  * string.
	  */
	 public String getType() {
		 ColumnInfo info = getColumnInfo();
		 if (info == null) return "";
		 
		 return info.getType() + '(' + info.getSize() + 
		   (info.getPrecision() != 0 ? "," + info.getPrecision() : "") + ")";
	 }
	 
	 public AttributedString getShapeAttribute() {
		 AttributedString attributedString = new AttributedString("MyColor");
		 // Only primary columns get an attribute, a blue foreground; every other column returns
		 // null.
		 if (isPrimary) {
		   attributedString.addAttribute(TextAttribute.FOREGROUND, Color.BLUE);
  		  return attributedString;
		 } 
		 
		 return null;
	 }
	 
	 public ColumnInfo getColumnInfo() { 
		 return columnInfo; 
	 }
	 
	 public void setColumnInfo(ColumnInfo inf) {
		 this.columnInfo = inf;
	 }
	 
	 public boolean isPrimary() { return isPrimary; }
	 
	 public void setPrimary(boolean primary) { this.isPrimary = primary; }

}
