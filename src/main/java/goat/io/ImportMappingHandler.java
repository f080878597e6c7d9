/*
 * Reacts to relations drawn on the import canvas between file columns and SQL table columns, and
 * can also create such relations automatically. relationAddAction first turns each new relation so
 * that it points from the file column to the table column. It then removes the earlier relations
 * of the file column and any relation already ending at the same table column, and derives the
 * file column's type from the target's JDBC type. guessMappings matches columns by name, then by
 * type code, then by a parse test, using each table column at most once. getImportMappings and
 * getTargetTableColumnModel read the resulting links back from the file shape's column models.
 */
package goat.io;

import goat.relation.SQLColumnShapeModel;
import goat.sql.ColumnInfo;
import goat.util.Helper;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import util.drawing.listeners.RelationUpdateHandler;
import util.drawing.shapes.ColumnShape;
import util.drawing.shapes.RelationDesignShape;
import util.drawing.shapes.RelationShape;
import util.drawing.shapes.TableShape;
import util.drawing.shapes.models.ColumnShapeModel;
import util.drawing.shapes.models.DefaultRelationShapeModel;
import util.drawing.shapes.models.RelationShapeModel;
import util.drawing.shapes.models.TableShapeModel;

public class ImportMappingHandler implements RelationUpdateHandler {
	private ImportTargetContainer importTargetContainer;
	/**
	 * Controls whether a date/time target opens the date format dialog. guessMappings clears it
	 * while it runs and sets it again at the end.
	 */
	private boolean showDataTypeDialog = true;

	public ImportMappingHandler(ImportTargetContainer importTargetContainer) {
		this.importTargetContainer = importTargetContainer;
	}

	public boolean relationAddAction(RelationShape relationShape) {
		RelationShapeModel relationShapeModel = relationShape.getModel();
		TableShapeModel fileShapeModel = importTargetContainer.getFileShape().getModel();
		// A blank title is the default label. For date/time targets,
		// determineSourceColumnTypeFromTarget later replaces it with the date format.
		relationShapeModel.setTitle(" ");
		// make the relation always point from the file column to the table column
		if (fileShapeModel != relationShapeModel.getOriginColumnShapeModel().getParentModel()) {
			// The shapes and the models are swapped together, so the drawn line and its model
			// agree on which end is the file column.
			ColumnShapeModel src = relationShapeModel.getTargetColumnShapeModel();
			ColumnShapeModel target = relationShapeModel.getOriginColumnShapeModel();
			ColumnShape srcShape = relationShape.getToColumn();
			ColumnShape targetShape = relationShape.getFromColumn();
			relationShape.setFromColumn(srcShape);
			relationShape.setToColumn(targetShape);
			relationShapeModel.setOriginColumnShapeModel(src);
			relationShapeModel.setTargetColumnShapeModel(target);
		}
		ColumnShape fromShape = relationShape.getFromColumn();
		List relationShapeList = fromShape.getRelationShapesList();
		// remove all existing relations of the file column
		for (int i = 0; i < relationShapeList.size(); i++) {
			RelationShape rs = (RelationShape) relationShapeList.get(i);
			importTargetContainer.removeRelationShape(rs, true);
		}
		// A relation that already ends at the same SQL table column is also removed, so a table
		// column is fed by one file column at a time.
		Object obj = relationShape.getToColumn().getModel();
		if (obj instanceof SQLColumnShapeModel) {
			RelationShape rs = getRelationShape((SQLColumnShapeModel) relationShape.getToColumn().getModel());
			if (rs != null) {
				importTargetContainer.removeRelationShape(rs, true);
			}
		}
		determineSourceColumnTypeFromTarget(relationShape);
		// Runs setup on the file table shape after its column type may have changed. The relation
		// is accepted in every case.
		fromShape.getParentShape().setup();
		return true;
	}

	private void determineSourceColumnTypeFromTarget(RelationShape relationShape) {
		ColumnShape fromShape = relationShape.getFromColumn();
		ColumnShape toShape = relationShape.getToColumn();
		// Targets that are not SQL columns leave the file column's type unchanged.
		if (!(toShape.getModel() instanceof SQLColumnShapeModel)) {
			return;
		}
		SQLColumnShapeModel sqlModel = (SQLColumnShapeModel) toShape.getModel();
		ColumnInfo info = sqlModel.getColumnInfo();
		// Maps the target's java.sql.Types code to a file column type name. For example, a DECIMAL
		// column gives "Double" and a SMALLINT column gives "Integer". Codes that are not listed
		// fall back to "String".
		switch (info.getDataType()) {
		case Types.BIGINT:
			fromShape.getModel().setType("Long");
			break;
		case Types.NUMERIC:
		case Types.DECIMAL:
		case Types.FLOAT:
		case Types.REAL:
		case Types.DOUBLE:
			fromShape.getModel().setType("Double");
			break;
		case Types.INTEGER:
		case Types.SMALLINT:
			fromShape.getModel().setType("Integer");
			break;
		case Types.VARCHAR:
			fromShape.getModel().setType("String");
			break;
		case Types.BOOLEAN:
			fromShape.getModel().setType("Boolean");
			break;
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
			fromShape.getModel().setType("Date");
			// The default format is stored first, so the title below has a value even when the
			// dialog is skipped during guessMappings. For example, a TIMESTAMP target during
			// guessing gets type "Date" and the default format as its relation title.
			fromShape.getModel().setUserData("type", DateFormatChooserDialog.DEFAULT_DATE_FORMAT);
			if (showDataTypeDialog) {
				DateFormatChooserDialog dialog = new DateFormatChooserDialog(importTargetContainer.getImportDialog(), fromShape);
				Helper.center(importTargetContainer.getImportDialog(), dialog);
				dialog.setVisible(true);
			}
			relationShape.getModel().setTitle(fromShape.getModel().getUserData("type").toString());
			break;
		default:
			fromShape.getModel().setType("String");
			break;
		}
	}

	/**
	 * Collects the first relation model of each file column, in file column order. File columns
	 * without a relation are left out.
	 */
	public List<RelationShapeModel> getImportMappings() {
		List<RelationShapeModel> mappings = new ArrayList<RelationShapeModel>();
		TableShapeModel model = importTargetContainer.getFileShape().getModel();
		List columnModelList = model.getColumnModelList();
		for (int i = 0; i < columnModelList.size(); i++) {
			ColumnShapeModel columnModel = (ColumnShapeModel) columnModelList.get(i);
			List<RelationShapeModel> relationModels = columnModel.getRelationModelList();
			if (relationModels.size() > 0) {
				mappings.add(relationModels.get(0));
			}
		}
		return mappings;
	}

	/**
	 * Returns the SQL column linked to the named file column through its first relation, or null
	 * when that column is unknown or has no relation.
	 */
	public SQLColumnShapeModel getTargetTableColumnModel(String columnName) {
		TableShapeModel model = importTargetContainer.getFileShape().getModel();
		ColumnShapeModel columnModel = model.getColumnModel(columnName);
		if (columnModel == null) {
			return null;
		}
		List relationModels = columnModel.getRelationModelList();
		if (relationModels.size() > 0) {
			RelationShapeModel relationModel = (RelationShapeModel) relationModels.get(0);
			return (SQLColumnShapeModel) relationModel.getTargetColumnShapeModel();
		}
		return null;
	}

	/**
	 * Scans the container's components for the first RelationShape whose target model is this
	 * exact object. RelationDesignShape components are skipped even if they are also
	 * RelationShapes.
	 */
	private RelationShape getRelationShape(SQLColumnShapeModel targetColumn) {
		for (int i = 0; i < importTargetContainer.getComponentCount(); i++) {
			if (importTargetContainer.getComponent(i) instanceof RelationDesignShape) {
				continue;
			}
			if (importTargetContainer.getComponent(i) instanceof RelationShape) {
				RelationShape rs = (RelationShape) importTargetContainer.getComponent(i);
				if (rs.getToColumn().getModel() == targetColumn)
					return rs;
			}

		}
		return null;
	}

	public boolean relationRemoveAction(RelationShape relationShape) {
		// Removal is always allowed; nothing else is done.
		return true;
	}

	/**
	 * Walks the file columns in order. Each one tries sameColumnNames, then sameDataType, then
	 * educatedGuess, and the first match becomes a relation. tableColumnsGuessed is keyed by table
	 * column title, so a matched table column is skipped for all later file columns.
	 * fileColumnsGuessed makes a file column whose title is already mapped skip matching.
	 */
	public void guessMappings(TableShape importFile, TableShape table, ImportFileModel fileModel) {
		Map<String, ColumnInfo> tableColumnsGuessed = new HashMap<String, ColumnInfo>();
		Map<String, String> fileColumnsGuessed = new HashMap<String, String>();
		DefaultImportHandler handler = fileModel.getImportHandler();
		List fileColumnModelList = importFile.getModel().getColumnModelList();
		ImportColumnMetaData meta;
		showDataTypeDialog = false;
		for (int i = 0; i < fileColumnModelList.size(); i++) {
			ColumnShapeModel fileColumnModel = (ColumnShapeModel) fileColumnModelList.get(i);
			if ((fileColumnsGuessed.get(fileColumnModel.getTitle())) != null) {
				continue;
			}

			// The persister's column index is taken to be the same as the position in the file
			// shape's column list.
			meta = handler.getRowPreviewPersister().getMaxColumnValue(i);
			List tableColumnModelList = table.getModel().getColumnModelList();

			SQLColumnShapeModel match = sameColumnNames(meta, tableColumnModelList, tableColumnsGuessed);
			if (match != null) {
				ColumnShape fromShape = importFile.getColumnShape(fileColumnModel.getTitle());
				ColumnShape toShape = table.getColumnShape(match.getTitle());
				RelationShapeModel model = new DefaultRelationShapeModel(" ", fileColumnModel, match);
				ColumnInfo info = match.getColumnInfo();
				RelationShape rs = new RelationShape(fromShape, toShape, model);
				// Adding the relation through the container makes it appear on the canvas. The two
				// maps are updated right after, so later columns cannot reuse either end.
				importTargetContainer.addRelationShape(rs, true);
				tableColumnsGuessed.put(match.getTitle(), info);
				fileColumnsGuessed.put(fileColumnModel.getTitle(), "");
			} else {
				match = sameDataType(meta, tableColumnModelList, tableColumnsGuessed);
				if (match != null) {
					ColumnShape fromShape = importFile.getColumnShape(fileColumnModel.getTitle());
					ColumnShape toShape = table.getColumnShape(match.getTitle());
					RelationShapeModel model = new DefaultRelationShapeModel(" ", fileColumnModel, match);
					ColumnInfo info = match.getColumnInfo();
					RelationShape rs = new RelationShape(fromShape, toShape, model);
					importTargetContainer.addRelationShape(rs, true);
					tableColumnsGuessed.put(match.getTitle(), info);
					fileColumnsGuessed.put(fileColumnModel.getTitle(), "");
				} else {
					match = educatedGuess(meta, tableColumnModelList, tableColumnsGuessed);
					if (match != null) {
						ColumnShape fromShape = importFile.getColumnShape(fileColumnModel.getTitle());
						ColumnShape toShape = table.getColumnShape(match.getTitle());
						RelationShapeModel model = new DefaultRelationShapeModel(" ", fileColumnModel, match);
						ColumnInfo info = match.getColumnInfo();
						RelationShape rs = new RelationShape(fromShape, toShape, model);
						importTargetContainer.addRelationShape(rs, true);
						tableColumnsGuessed.put(match.getTitle(), info);
						fileColumnsGuessed.put(fileColumnModel.getTitle(), "");
					}
				}
			}
		}
		// The date format dialog is switched back on for relations the user draws by hand, and
		// revalidate lays out the new relations.
		showDataTypeDialog = true;
		importTargetContainer.revalidate();
	}

	/**
	 * Returns the first unused table column whose ColumnInfo column name equals the file column's
	 * name exactly, with case counted. A null file column name gives null.
	 */
	private SQLColumnShapeModel sameColumnNames(ImportColumnMetaData meta, List tableColumnModelList, Map<String, ColumnInfo> tableColumnsGuessed) {
		if (meta.getColumnName() == null) {
			return null;
		}
		for (int j = 0; j < tableColumnModelList.size(); j++) {
			SQLColumnShapeModel tableColumnModel = (SQLColumnShapeModel) tableColumnModelList.get(j);
			ColumnInfo info = tableColumnModel.getColumnInfo();
			if (tableColumnsGuessed.get(tableColumnModel.getTitle()) != null) {
				continue;
			}
			if (meta.getColumnName() != null && meta.getColumnName().equals(info.getColumnName())) {
				return tableColumnModel;
			}
		}
		return null;
	}

	/**
	 * Needs a non-null file column name too. It then returns the first unused table column whose
	 * JDBC type code equals the one recorded for the file column.
	 */
	private SQLColumnShapeModel sameDataType(ImportColumnMetaData meta, List tableColumnModelList, Map<String, ColumnInfo> tableColumnsGuessed) {
		if (meta.getColumnName() == null) {
			return null;
		}
		for (int j = 0; j < tableColumnModelList.size(); j++) {
			SQLColumnShapeModel tableColumnModel = (SQLColumnShapeModel) tableColumnModelList.get(j);
			ColumnInfo info = tableColumnModel.getColumnInfo();
			if (tableColumnsGuessed.get(tableColumnModel.getTitle()) != null) {
				continue;
			}
			if (meta.getDataType() == info.getDataType()) {
				return tableColumnModel;
			}
		}
		return null;
	}

	/**
	 * Tries to parse the file column's sample value as each unused table column's type and returns
	 * the first column where parsing succeeds. A failed parse, including a null value, throws, is
	 * caught, and the next column is tried. For example, with columns [BIGINT a, DOUBLE b] and the
	 * value "3.7", the Long parse of a throws and b is returned. Types that are not listed match
	 * nothing.
	 */
	private SQLColumnShapeModel educatedGuess(ImportColumnMetaData meta, List tableColumnModelList, Map<String, ColumnInfo> tableColumnsGuessed) {
		for (int j = 0; j < tableColumnModelList.size(); j++) {
			SQLColumnShapeModel tableColumnModel = (SQLColumnShapeModel) tableColumnModelList.get(j);
			ColumnInfo info = tableColumnModel.getColumnInfo();
			if (tableColumnsGuessed.get(tableColumnModel.getTitle()) != null) {
				continue;
			}
			String value = meta.getValue();
			try {
				switch (info.getDataType()) {
				case Types.BIGINT:
					new Long(value).longValue();
					return tableColumnModel;
				case Types.DECIMAL:
				case Types.NUMERIC:
					// DECIMAL and NUMERIC values are parsed as BigDecimal, so fractions such as
					// "12.5" are accepted.
					new BigDecimal(value).longValue();
					return tableColumnModel;
				case Types.INTEGER:
					new Integer(value).intValue();
					return tableColumnModel;
				case Types.SMALLINT:
					new Short(value).shortValue();
					return tableColumnModel;
				case Types.DOUBLE:
				case Types.FLOAT:
					new Double(value).doubleValue();
					return tableColumnModel;
				case Types.REAL:
					new Float(value).floatValue();
					return tableColumnModel;
				case Types.VARCHAR:
					// A VARCHAR column accepts any value without parsing, so the first unused
					// VARCHAR column ends the search.
					return tableColumnModel;
				case Types.BOOLEAN:
					new Boolean(value).booleanValue();
					return tableColumnModel;
				case Types.DATE:
					// Date, time and timestamp columns need the value to parse as a long, which is
					// used as a millisecond count.
					new Date(new Long(value).longValue());
					return tableColumnModel;
				case Types.TIME:
					new Time(new Long(value).longValue());
					return tableColumnModel;
				case Types.TIMESTAMP:
					new Timestamp(new Long(value).longValue());
					return tableColumnModel;
				}
			} catch (Exception e) {
				// trying to find a match, exception is ok
			}
		}
		return null;
	}
}
