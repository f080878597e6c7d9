package util.drawing.shapes.models;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a default implementation for a column interface.
 * 
 */
public class DefaultColumnShapeModel extends DefaultShapeModel implements ColumnShapeModel {

  // this column shape model's parent table shape model.

  private TableShapeModel parentModel;

  // the list of any relation shape models this column shape model
  // is involved with.

  private List<RelationShapeModel> relationModelList = new ArrayList<RelationShapeModel>();

  /**
   * Creates a new instance of a DefaultColumnShapeModel
   * 
   * @param name
   *            Initial name
   * @param parentModel
   *            Parent table model must be non-null
   */
  public DefaultColumnShapeModel(String name, TableShapeModel parentModel) {
    super();

    // Rejected here so getParentModel never returns null.
    if (parentModel == null)
      throw new IllegalArgumentException("Cannot instantiate a column shape with a null parent model.");

    this.parentModel = parentModel;
    setTitle(name);
  }

  /**
   * The parent TableShapeModel for this ColumnShapeModel.
   * 
   * @return table shape model of the parent
   */
  public TableShapeModel getParentModel() {
    return parentModel;
  }

  /**
   * A column may be involved with any number of relations to external columns.
   * This method retrieves the list of all associated relation shape models.
   * 
   * @return list of related relation shape models;
   */
  public List<RelationShapeModel> getRelationModelList() {
    // Returns the live list, so changes made by callers are seen by getRelationShapeModel.
    return relationModelList;
  }

  /**
   * This is used to update the list of relations this column is involved with.
   * 
   * @param relationModelList
   *            The new list of relations.
   */
  public void setRelationModelList(List<RelationShapeModel> relationModelList) {
    this.relationModelList = relationModelList;
  }

  /**
   * This method retrieves a RelationsShapeModel which maps from this column
   * shape model, to the given target column shape model represented by the
   * string name given.
   * 
   * @param relationName
   *            The title of the relation
   * @param targetColumn
   *            The targeted column (by string name)
   * @return Relation model between this column shape model, and the given
   *         target column.
   */
  public RelationShapeModel getRelationShapeModel(String relationName, String targetColumn) {
    // Returns the first relation whose title is relationName, whose origin is titled like this
    // column and whose target is titled targetColumn. Relations with a null origin, target or title
    // are skipped. A null relationName never matches.
    for (int i = 0; i < getRelationModelList().size(); i++) {
      RelationShapeModel rs = getRelationModelList().get(i);

      if (rs.getOriginColumnShapeModel() != null && rs.getOriginColumnShapeModel().getTitle() != null
          && getTitle() != null && rs.getTargetColumnShapeModel() != null
          && rs.getTargetColumnShapeModel().getTitle() != null && rs.getTitle() != null
          && rs.getTitle().equals(relationName)
          && rs.getOriginColumnShapeModel().getTitle().equals(getTitle())
          && rs.getTargetColumnShapeModel().getTitle().equals(targetColumn)) {
        return rs;
      }
    }

    return null;
  }
}
