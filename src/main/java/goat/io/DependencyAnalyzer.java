/*
 * Orders table models so that each one comes after every table its keys reference. The constructor
 * does all the work: it first breaks reference cycles by moving a key that closes a cycle onto the
 * table it references, where the key then names its own table and ordering ignores it, then places
 * models in repeated passes into orderedList, which getOrderedList returns. The key lists of the
 * passed models are changed in place. main runs two sample graphs and prints each order.
 */
package goat.io;

import goat.relation.SQLColumnShapeModel;
import goat.relation.SQLTableShapeModel;
import goat.relation.TableKeyData;
import goat.util.Helper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import util.drawing.shapes.models.TableShapeModel;

public class DependencyAnalyzer
{
    /**
     * Models to order; findModelByName looks titles up only here, so a key to a table outside this
     * list is ignored.
     */
    private List<SQLTableShapeModel> modelList;
    /**
     * Result, filled only by analyze; no model appears twice.
     */
    private List<SQLTableShapeModel> orderedList = new ArrayList<SQLTableShapeModel>();
    
    public DependencyAnalyzer(List<SQLTableShapeModel> modelList)
    {
        this.modelList = modelList;
        analyze();
    }
    
    private void analyze()
    {
        // Must run first: a cycle left in place would keep its models out of orderedList on every
        // pass.
        analyzeCircularDependencies();
        
        SQLTableShapeModel sourceModel;
        List importKeyList;
        
        // Each pass adds every remaining model whose referenced tables are already placed,
        // including ones placed earlier in the same pass; passes repeat until all models are
        // placed. In test2 the first pass gives a, c, d (b still waits for c and d) and the second
        // adds b.
        do
        {
            //iterate through all the models
            for (int i = 0; i < modelList.size(); i++)
            {
                sourceModel = modelList.get(i);
                importKeyList = sourceModel.getTableKeyData();
    
                //No insertion needed if the model is already in the list
                if (orderedList.indexOf(sourceModel) != -1)
                    continue;
    
                //add to the list if there are no dependencies
                if (importKeyList == null || importKeyList.size() == 0)
                {
                    orderedList.add(sourceModel);
                }
                else
                {
                    boolean addSource = true;
                    for (int j = 0; j < importKeyList.size(); j++)
                    {
                        TableKeyData ikd = (TableKeyData)importKeyList.get(j);
                        SQLTableShapeModel importModel = findModelByName(ikd.getPrimaryKeyTable().getTitle());
                        
                        // A key to the model's own table never blocks it, which is what lets keys
                        // moved by recursiveSearch be ignored.
                        if (importModel != null && importModel != sourceModel)
                        {
                            //if anything is imported that isn't already in the list, we can't add the model
                            if (orderedList.indexOf(importModel) == -1)
                            {
                                addSource = false;
                                break;
                            }
                        }
                    }
                    if (addSource)
                    {
                        orderedList.add(sourceModel);
                    }
                }
            }
        } while (orderedList.size() != modelList.size());
    }
    
    //recursive dependency analyzer
    private void analyzeCircularDependencies()
    {
        Helper.debug("*** ANALYZING RECURSIVE DEPENDENCIES ***");
        
        SQLTableShapeModel sourceModel;
        
        for (int i = 0; i < modelList.size(); i++)
        {
            sourceModel = modelList.get(i);
            // Each model starts a fresh depth-first walk with an empty chain.
            recursiveSearch(sourceModel, new ArrayList<SQLTableShapeModel>());
        }
    }
    
    private void recursiveSearch(SQLTableShapeModel tableModel, List<SQLTableShapeModel> chain)
    {
        // chain holds the path from the walk's start to this table; a referenced table already on
        // it closes a cycle.
        List importKeyList = tableModel.getTableKeyData();
        
        chain.add(tableModel);
        
        int j = 0;
        TableKeyData ikd;
        SQLTableShapeModel importModel;
        
        for (j = 0; j < importKeyList.size(); j++)
        {
            ikd = (TableKeyData)importKeyList.get(j);
            importModel = findModelByName(ikd.getPrimaryKeyTable().getTitle());
            
            if (importModel != null && importModel != tableModel)
            {
                // In test1 (a refs c, c refs b, b refs a) the walk from a goes a, c, b; b's key to
                // a is found on the chain, so it is moved from b to a, where it points at a
                // itself.
                if (chain.indexOf(importModel) != -1)
                {
                    // circular dependency: move the key to the referenced table
                    importKeyList.remove(ikd);
                    importModel.getTableKeyData().add(ikd);
                }
                else
                {
                    recursiveSearch(importModel, chain);
                }
            }
        }
        // Taken off on return so chain is only the current path; otherwise a table reached by two
        // routes, as a is in test2 through c and through d, would be taken for a cycle.
        chain.remove(tableModel);
    }
    
    private SQLTableShapeModel findModelByName(String name)
    {
        SQLTableShapeModel model;
        for (int i = 0; i < modelList.size(); i++)
        {
            model = modelList.get(i);
            // First model with an equal title wins; null means the title is not in modelList.
            if (model.getTitle().equals(name))
                return model;
        }
        
        return null;
    }
    
    public List<SQLTableShapeModel> getOrderedList()
    {
        return orderedList;
    }
    
    public void printOrderedList()
    {
        Iterator<SQLTableShapeModel> iter = orderedList.iterator();
        
        while (iter.hasNext())
        {
            TableShapeModel element = iter.next();
            // Titles print comma separated with a trailing comma, test1 giving "b,c,a,".
            System.out.print(element.getTitle() + ",");
            
        }
        System.out.println("\n");
    }
    
    public static void main(String[] args)
    {
        // test1 is a three-table cycle, test2 a graph without cycles where b references c and d
        // and both of those reference a.
        test1();
        test2();
    }

    private static void test2()
    {
        List<SQLTableShapeModel> modelList = new ArrayList<SQLTableShapeModel>();
        
        SQLTableShapeModel a = new SQLTableShapeModel("a");
        a.getColumnModelList().add(new SQLColumnShapeModel("a_1", a));
        modelList.add(a);
        
        SQLTableShapeModel b = new SQLTableShapeModel("b");
        b.getColumnModelList().add(new SQLColumnShapeModel("b_1", a));
        b.getColumnModelList().add(new SQLColumnShapeModel("bc_1", a));
        b.getColumnModelList().add(new SQLColumnShapeModel("bd_1", a));
        modelList.add(b);
        
        SQLTableShapeModel c = new SQLTableShapeModel("c");
        c.getColumnModelList().add(new SQLColumnShapeModel("c_1", a));
        c.getColumnModelList().add(new SQLColumnShapeModel("ca_1", a));
        modelList.add(c);
        
        SQLTableShapeModel d = new SQLTableShapeModel("d");
        d.getColumnModelList().add(new SQLColumnShapeModel("d_1", a));
        d.getColumnModelList().add(new SQLColumnShapeModel("da_1", a));
        modelList.add(d);
        
        b.getTableKeyData().addAll(Arrays.asList(
                new TableKeyData[] 
                {
                new TableKeyData(TableKeyData.TYPE_IMPORT, "c", c, c.getColumnModel("c_1"), b, b.getColumnModel("bc_1")),
                new TableKeyData(TableKeyData.TYPE_IMPORT, "d", d, d.getColumnModel("d_1"), b, b.getColumnModel("bd_1"))
                }));
        c.getTableKeyData().addAll(Arrays.asList(
                new TableKeyData[] 
                {
                new TableKeyData(TableKeyData.TYPE_IMPORT, "a", a, a.getColumnModel("a_1"), c, c.getColumnModel("ca_1")),
                }));
        d.getTableKeyData().addAll(Arrays.asList(
                new TableKeyData[] 
                {
                new TableKeyData(TableKeyData.TYPE_IMPORT, "a", a, a.getColumnModel("a_1"), c, c.getColumnModel("da_1")),
                }));
        
        DependencyAnalyzer da = new DependencyAnalyzer(modelList);
        da.printOrderedList();
        
    }

    private static void test1()
    {
        List<SQLTableShapeModel> modelList = new ArrayList<SQLTableShapeModel>();
        
        SQLTableShapeModel a = new SQLTableShapeModel("a");
        a.getColumnModelList().add(new SQLColumnShapeModel("a_1", a));
        a.getColumnModelList().add(new SQLColumnShapeModel("ac_1", a));
        modelList.add(a);
        
        SQLTableShapeModel b = new SQLTableShapeModel("b");
        b.getColumnModelList().add(new SQLColumnShapeModel("b_1", a));
        b.getColumnModelList().add(new SQLColumnShapeModel("ba_1", a));
        modelList.add(b);
        
        SQLTableShapeModel c = new SQLTableShapeModel("c");
        c.getColumnModelList().add(new SQLColumnShapeModel("c_1", a));
        c.getColumnModelList().add(new SQLColumnShapeModel("cb_1", a));
        modelList.add(c);
        
        a.getTableKeyData().addAll(Arrays.asList(
                new TableKeyData[] 
                {
                new TableKeyData(TableKeyData.TYPE_IMPORT, "c", c, c.getColumnModel("c_1"), a, a.getColumnModel("ac_1")),
                }));
        b.getTableKeyData().addAll(Arrays.asList(
                new TableKeyData[] 
                {
                new TableKeyData(TableKeyData.TYPE_IMPORT, "a", a, a.getColumnModel("a_1"), b, b.getColumnModel("ba_1"))
                }));
        c.getTableKeyData().addAll(Arrays.asList(
                new TableKeyData[] 
                {
                new TableKeyData(TableKeyData.TYPE_IMPORT, "b", b, b.getColumnModel("b_1"), c, c.getColumnModel("cb_1"))
                }));
        
        DependencyAnalyzer da = new DependencyAnalyzer(modelList);
        da.printOrderedList();
    }
}
