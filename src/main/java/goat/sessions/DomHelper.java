/*
 * Stores and restores user settings in an XML DOM: window size and position, pane sizes, result
 * cap, last directory, an encrypted access stamp, connection definitions, auto-connect entries,
 * driver paths, per-database table groups and query history, and type-mapping dictionaries. Each
 * getter finds an element by tag name, usually the first match, and parses its attributes or text
 * children. Each setter removes that section's existing entries and appends rebuilt ones, so
 * saving replaces a section rather than merging into it. getUserSettings supplies the Document,
 * either parsed from the settings file or built from a bundled template plus older serialized
 * files. writeSettingsToFile serializes it through domToXML, validates it against a schema and
 * writes it out.
 */
package goat.sessions;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.database.DatabaseInfo;
import goat.database.dictionary.Dictionary;
import goat.database.dictionary.DictionaryFactory;
import goat.database.dictionary.SQLTypeMapping;
import goat.relation.group.TableGroup;
import goat.sql.QueryStats;
import goat.util.Helper;
import goat.util.dialogs.ErrorDialog;

import java.awt.Dimension;
import java.awt.Point;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import util.drawing.shapes.models.DefaultTableShapeModel;
import util.drawing.shapes.models.TableShapeModel;

/**
 * All members are static and take the Document to work on, so the helper itself holds no state
 * between calls.
 */
public class DomHelper {

	private DomHelper(){
	}

	/**
	 * Width and height are parsed as doubles and then truncated, because setAppSize writes
	 * Dimension.getWidth(), which is a double; for example "1024.0" becomes 1024.
	 */
	protected static Dimension getAppSize(Document document){

		NodeList nl = document.getElementsByTagName("app-size");
		String width = getNodeValue(nl.item(0).getAttributes().getNamedItem("width"));
		String height = getNodeValue(nl.item(0).getAttributes().getNamedItem("height"));
		
		return new Dimension((int)Double.parseDouble(width),(int)Double.parseDouble(height));

	}

	/**
	 * Only updates attributes that already exist on the first app-size element; it does not create
	 * them. A size of 1024x768 is stored as "1024.0" and "768.0".
	 */
	protected static void setAppSize(Document document, Dimension dim){
		NodeList nl = document.getElementsByTagName("app-size");
		nl.item(0).getAttributes().getNamedItem("width").setNodeValue(String.valueOf(dim.getWidth()));
		nl.item(0).getAttributes().getNamedItem("height").setNodeValue(String.valueOf(dim.getHeight()));

	}


	/**
	 * Uses Integer.parseInt, which matches setAppLocation writing the int fields x and y; a value
	 * such as "10.0" would throw NumberFormatException here.
	 */
	protected static Point getAppLocation(Document document){

		NodeList nl = document.getElementsByTagName("app-location");
		String x = getNodeValue(nl.item(0).getAttributes().getNamedItem("x"));
		String y = getNodeValue(nl.item(0).getAttributes().getNamedItem("y"));
		
		return new Point(Integer.parseInt(x),Integer.parseInt(y));

	}

	/**
	 * Overwrites the existing x and y attributes of the first app-location element with plain
	 * integers.
	 */
	protected static void setAppLocation(Document document, Point loc){
		NodeList nl = document.getElementsByTagName("app-location");
		nl.item(0).getAttributes().getNamedItem("x").setNodeValue(String.valueOf(loc.x));
		nl.item(0).getAttributes().getNamedItem("y").setNodeValue(String.valueOf(loc.y));

	}


	/**
	 * Reads the integer size attribute of the first query-pane-size element; a missing or
	 * non-numeric value ends in an exception rather than a default.
	 */
	protected static int getQueryPaneSize(Document document){

		NodeList nl = document.getElementsByTagName("query-pane-size");
		String size = getNodeValue(nl.item(0).getAttributes().getNamedItem("size"));

		return Integer.parseInt(size);

	}


	protected static void setQueryPaneSize(Document document, int size){

		NodeList nl = document.getElementsByTagName("query-pane-size");
		nl.item(0).getAttributes().getNamedItem("size").setNodeValue(String.valueOf(size));

	}
	
	/**
	 * Same pattern as getQueryPaneSize, but for the first item-pane-size element.
	 */
	protected static int getItemPaneSize(Document document){

		NodeList nl = document.getElementsByTagName("item-pane-size");
		String size = getNodeValue(nl.item(0).getAttributes().getNamedItem("size"));

		return Integer.parseInt(size);

	}


	protected static void setItemPaneSize(Document document, int size){

		NodeList nl = document.getElementsByTagName("item-pane-size");
		nl.item(0).getAttributes().getNamedItem("size").setNodeValue(String.valueOf(size));

	}


	/**
	 * Returns the stored string trimmed and unparsed, so the caller decides how to interpret it.
	 */
	protected static String getResultCapValue(Document document){

		NodeList nl = document.getElementsByTagName("result-cap-value");
		return getNodeValue(nl.item(0).getAttributes().getNamedItem("value"));

	}

	protected static void setResultCapValue(Document document, String value){

		NodeList nl = document.getElementsByTagName("result-cap-value");
		nl.item(0).getAttributes().getNamedItem("value").setNodeValue(value);

	}

	/**
	 * If several text children exist, the last one wins; if there is none, the result is null.
	 */
	public static String getLastDirectory(Document document){
		String value = null;
		NodeList nl = document.getElementsByTagName("last-open-dir");
		
		NodeList nList = nl.item(0).getChildNodes();
		
		for(int i = 0; i < nList.getLength(); i++){
			Node child = nList.item(i);
			if(child.getNodeType() == Node.TEXT_NODE){
				value = getNodeValue(child);
			}
		}
		
		return value;

	}

	
	/**
	 * Drops the element's existing text before appending the new location, so the element holds
	 * one text value and getLastDirectory reads it back.
	 */
	public static void setLastDirectory(Document document, String location){
		NodeList nl = document.getElementsByTagName("last-open-dir");
		Node n = nl.item(0);
		NodeList nn = n.getChildNodes();
		for(int i = 0; i < nn.getLength(); i++){
			if(nn.item(i).getNodeType() == Node.TEXT_NODE){
				n.removeChild(nn.item(i));
			}
		}

		n.appendChild(document.createTextNode(location));
	}

	/**
	 * The element text holds epoch milliseconds passed through StringEncryptor. When text is
	 * present, it is decrypted and parsed into the returned Calendar. When it is blank, the
	 * current time is encrypted and written into the DOM, so later reads return that first stamp.
	 * The stamp is persisted only when writeSettingsToFile is called.
	 */
	public static Calendar getAccessTime(Document document){
		Calendar time = Calendar.getInstance();
		
		String value = null;
		
		NodeList nl = document.getElementsByTagName("access-time");
		
		NodeList nn = nl.item(0).getChildNodes();
		
		Node child = null;
		
		for(int i = 0; i < nn.getLength(); i++){
			child = nn.item(i);
			if(child.getNodeType() == Node.TEXT_NODE){
				value = getNodeValue(child);
			}
		}

		// A value made only of spaces counts as missing, so it is replaced by a fresh stamp
		// instead of failing to parse.
		if(value != null && value.trim().length() > 0){
			String s = StringEncryptor.decrypt(value);
			long l = Long.valueOf(s);
			time.setTimeInMillis(l);
		} else {
			long l = time.getTimeInMillis();
			String s = StringEncryptor.encrypt(String.valueOf(l));
			
			// child is the last child node visited in the loop above. It is removed so that the
			// new text replaces it rather than sitting beside it.
			if(child != null){
				nl.item(0).removeChild(child);
			}
			
			nl.item(0).appendChild(document.createTextNode(s));
		}		
		
		return time;

	}
	
	
	/**
	 * Rebuilds every connection element under the first connection-defs element from the list, in
	 * list order. Each connection gets seven child elements with one text node each. Null
	 * description, driver, url, user, password and props are written as empty text, so
	 * getConnectionInfos reads them back as "" rather than null.
	 */
	protected static void setConnectionInfos(Document document, List<DatabaseInfo> connectionInfoList){
		Text t = null;
		
		NodeList nl = document.getElementsByTagName("connection-defs");
		DomHelper.removeItem(nl,"connection");
		
		Node connectionDef = nl.item(0);

		for(int i = 0; i < connectionInfoList.size(); i++){
			DatabaseInfo di = connectionInfoList.get(i);
			Node connection = document.createElement("connection");
			Node name = document.createElement("name");
			Node description = document.createElement("description");
			Node driver = document.createElement("driver");
			Node url = document.createElement("url");
			Node user = document.createElement("user");
			Node password = document.createElement("password");
			Node props = document.createElement("props");
			
			// appendChild returns the node it appended. These assignments therefore keep the same
			// references and let the text nodes be attached below.
			name = connection.appendChild(name);
			description = connection.appendChild(description);
			driver = connection.appendChild(driver);
			url = connection.appendChild(url);
			user = connection.appendChild(user);
			password = connection.appendChild(password);
			props = connection.appendChild(props);

			t = document.createTextNode("");
			t.setNodeValue(di.databaseName);
			name.appendChild(t);

			t = document.createTextNode("");
			t.setNodeValue(di.databaseDesc == null?"":di.databaseDesc);
			description.appendChild(t);

			t = document.createTextNode("");
			t.setNodeValue(di.databaseDriver == null?"":di.databaseDriver);
			driver.appendChild(t);

			t = document.createTextNode("");
			t.setNodeValue(di.databaseUrl == null?"":di.databaseUrl);
			url.appendChild(t);

			t = document.createTextNode("");
			t.setNodeValue(di.user == null?"":di.user);
			user.appendChild(t);

			t = document.createTextNode("");
			t.setNodeValue(di.password == null?"":di.password);

			// Only a non-empty password is encrypted. An empty password stays literally empty,
			// which is what getConnectionInfos tests before it decrypts.
			if(t.getNodeValue().length() > 0){
				t.setNodeValue(StringEncryptor.encrypt(t.getNodeValue()));
			}
			
			password.appendChild(t);

			t = document.createTextNode("");
			t.setNodeValue(di.systemProperties == null?"":di.systemProperties);
			props.appendChild(t);

			connectionDef.appendChild(connection);
		}

			

	}


	
	
	/**
	 * Walks the children of the first connection-defs element. For each connection element, it
	 * fills one DatabaseInfo from the trimmed text of the name, description, driver, url, user,
	 * password and props children. Children with other names are skipped. A field whose element is
	 * absent or has no text keeps DatabaseInfo's default value.
	 */
	protected static List<DatabaseInfo> getConnectionInfos(Document document){

		List<DatabaseInfo> list = new ArrayList<DatabaseInfo>();
		
		if(document.getElementsByTagName("connection-defs") == null){return list;}

		Node connectionDef = document.getElementsByTagName("connection-defs").item(0);
		
		NodeList cList = connectionDef.getChildNodes();
		for(int i = 0; i < cList.getLength(); i++ ){
			Node n = cList.item(i);
			
			if(n.getNodeName() != null && n.getNodeName().equals("connection")){
				NodeList nList = n.getChildNodes();

				DatabaseInfo info = new DatabaseInfo();
				
				for(int j = 0; j < nList.getLength(); j++ ){
					Node prop = nList.item(j);
					NodeList pList = prop.getChildNodes();
					if(prop.getNodeName().equals("name")){
						for(int k = 0; k < pList.getLength(); k++ ){
							if(pList.item(k).getNodeType() == Node.TEXT_NODE){
								info.databaseName = getNodeValue(pList.item(k));							
							}							
						}
					}
					
					if(prop.getNodeName().equals("description")){
						for(int k = 0; k < pList.getLength(); k++ ){
							if(pList.item(k).getNodeType() == Node.TEXT_NODE){
								info.databaseDesc = getNodeValue(pList.item(k));
							}
						}
					}
					
					if(prop.getNodeName().equals("driver")){
						for(int k = 0; k < pList.getLength(); k++ ){
							if(pList.item(k).getNodeType() == Node.TEXT_NODE){
								info.databaseDriver = getNodeValue(pList.item(k));
							}							
						}
					}	

					if(prop.getNodeName().equals("url")){
						for(int k = 0; k < pList.getLength(); k++ ){
							if(pList.item(k).getNodeType() == Node.TEXT_NODE){
								info.databaseUrl = getNodeValue(pList.item(k));
							}
						}
					}	
					
					if(prop.getNodeName().equals("user")){
						for(int k = 0; k < pList.getLength(); k++ ){
							if(pList.item(k).getNodeType() == Node.TEXT_NODE){
								info.user = getNodeValue(pList.item(k));
							}
						}
					}
					
					// Mirrors setConnectionInfos: non-empty text is decrypted, and an empty
					// element gives "" without calling the decryptor.
					if(prop.getNodeName().equals("password")){
						for(int k = 0; k < pList.getLength(); k++ ){
							if(pList.item(k).getNodeType() == Node.TEXT_NODE){
								if(getNodeValue(pList.item(k)).length() > 0){
									info.password = StringEncryptor.decrypt(getNodeValue(pList.item(k)));
								} else {
									info.password = "";
								}
							}
						}
					}	
					
					if(prop.getNodeName().equals("props")){
						for(int k = 0; k < pList.getLength(); k++ ){
							if(pList.item(k).getNodeType() == Node.TEXT_NODE){
								info.systemProperties = getNodeValue(pList.item(k));
							}
						}
					}	
						
				}
				
				list.add(info);

			}
		}
		
		return list;
		
	}

	/**
	 * Replaces the auto-connect children of the first global element. Each list entry is cast to
	 * DatabaseInfo, and a null schema or catalog is written as "", which getAutoConnectList turns
	 * back into null.
	 */
	protected static void setAutoConnectList(Document document, List autoConnectList){
		NodeList nl = document.getElementsByTagName("global");

		removeItem(nl,"auto-connect");
		
		Node global = nl.item(0);
		
		for(int i= 0; i < autoConnectList.size(); i++){
			DatabaseInfo di = (DatabaseInfo)autoConnectList.get(i);
			Element autoConnect = document.createElement("auto-connect");
			autoConnect.setAttribute("name",di.databaseName);
			autoConnect.setAttribute("schema",di.schema == null?"":di.schema);
			autoConnect.setAttribute("catalog",di.catalog == null?"":di.catalog);
			
			global.appendChild(autoConnect);
		}
		
	}
	
	/**
	 * Collects auto-connect elements from anywhere in the document, not only under global. Every
	 * element must carry name, schema and catalog attributes; an empty schema or catalog is mapped
	 * back to null.
	 */
	protected static List<DatabaseInfo> getAutoConnectList(Document document){
		List<DatabaseInfo> autoConnectList = new ArrayList<DatabaseInfo>();
		
		NodeList nl = document.getElementsByTagName("auto-connect");
		
		for(int i = 0; i < nl.getLength(); i++){
			Node node = nl.item(i);
			NamedNodeMap nodeMap = node.getAttributes();
			DatabaseInfo info = new DatabaseInfo();
			
			info.databaseName = getNodeValue(nodeMap.getNamedItem("name"));
			info.schema = getNodeValue(nodeMap.getNamedItem("schema"));
			info.catalog = getNodeValue(nodeMap.getNamedItem("catalog"));
			
			if(info.schema.length() == 0){
				info.schema = null;
			}
			
			if(info.catalog.length() == 0){
				info.catalog = null;
			}
			
			autoConnectList.add(info);
		}
		
		return autoConnectList;
	}

	/**
	 * Replaces the path children of the first drivers element. Each driver path is trimmed before
	 * it is stored.
	 */
	protected static void setDriverList(Document document, List<String> driverList){
		Text t = null;
		
		NodeList nl = document.getElementsByTagName("drivers");
		DomHelper.removeItem(nl,"path");

		Node drivers = nl.item(0);
		
		for(int i= 0; i < driverList.size(); i++){
			String driverPath = driverList.get(i).trim();
			Element path = document.createElement("path");
			t = document.createTextNode("");
			t.setNodeValue(driverPath);
			path.appendChild(t);
			
			drivers.appendChild(path);
		}
	}
	
	/**
	 * Each text child of each path element becomes one list entry, trimmed by getNodeValue.
	 * Elements other than path are ignored.
	 */
	protected static List<String> getDriverList(Document document) {

		List<String> driverList = new ArrayList<String>();
		
		if(document.getElementsByTagName("drivers") == null){return driverList;}

		Node drivers = document.getElementsByTagName("drivers").item(0);
		
		NodeList cList = drivers.getChildNodes();

		for(int i = 0; i < cList.getLength(); i++ ){
			Node n = cList.item(i);
			
			if(n.getNodeName() != null && n.getNodeName().equals("path")){
				
				NodeList pList = n.getChildNodes();
				
				for(int k = 0; k < pList.getLength(); k++ ){
					if(pList.item(k).getNodeType() == Node.TEXT_NODE){
						driverList.add(getNodeValue(pList.item(k)));
					}
					
				}
			}
		}
		
		return driverList;		
	}

	/**
	 * Builds an unattached database skeleton with empty group-info and query-list children.
	 * Callers must append it to the tree themselves, as setTableGroups and setQueryList do.
	 */
	protected static Element createDatabaseElement(Document document, String name){
		
		Element elem = document.createElement("database");
		elem.setAttribute("name", name);
		
		Element groupInfoElement = document.createElement("group-info");
		elem.appendChild(groupInfoElement);
		
		Element queryListElement = document.createElement("query-list");
		elem.appendChild(queryListElement);
		
		return elem;
	}
	
	
	/**
	 * Finds every group with this name, catalog and schema under a database element of this name,
	 * and sets x and y on its table elements whose name matches. Nothing is created, so a table or
	 * group that has not been saved before is left unchanged.
	 */
	protected static void setTableLocationInGroup(Document document, String database,
			String catalog, String schema, String groupName, 
			String tableName, Point location ){
		
		NodeList nl  = document.getElementsByTagName("database");
		
		if(nl == null || nl.getLength() == 0){
			return;
		}
	
		for(int i = 0; i < nl.getLength(); i++){
			Node n1 = nl.item(i);

			if(n1.getNodeType() == Node.ELEMENT_NODE 
					&& getNodeValue(n1.getAttributes().getNamedItem("name")).equals(database)){

				NodeList groupInfoList = n1.getChildNodes();
				
				for(int j = 0; j < groupInfoList.getLength(); j++){
					
					Node n2 = groupInfoList.item(j);
					
					if(n2.getNodeType() == Node.ELEMENT_NODE
							&& n2.getNodeName() != null && n2.getNodeName().equals("group-info")){

						NodeList groupList = n2.getChildNodes();

						for(int k = 0; k < groupList.getLength(); k++){
							Node n3 = groupList.item(k);
							
							if(n3.getNodeType() == Node.ELEMENT_NODE
									&& n3.getNodeName() != null && n3.getNodeName().equals("group")){
								NamedNodeMap nodeMap = n3.getAttributes();
								String g_name = getNodeValue(nodeMap.getNamedItem("name"));
								String g_catalog = getNodeValue(nodeMap.getNamedItem("catalog"));
								String g_schema = getNodeValue(nodeMap.getNamedItem("schema"));
								
								// The three nested ifs act as one AND. Catalog and schema each
								// match when the strings are equal or both are null. A group saved
								// with no catalog carries "", so a null catalog argument does not
								// match it here.
								if(g_name.equals(groupName)) 
								if(catalog != null && g_catalog != null && catalog.equals(g_catalog) || catalog == g_catalog) 
								if(schema != null && g_schema != null && schema.equals(g_schema) || schema == g_schema)	{
											NodeList tableList = n3.getChildNodes();

											for(int l = 0; l < tableList.getLength(); l++){
												Node n4 = tableList.item(l);
												
												if(n4.getNodeType() == Node.ELEMENT_NODE
														&& n4.getNodeName() != null 
														&& n4.getNodeName().equals("table")){
													NamedNodeMap tableMap = n4.getAttributes();
													
													String t_name = getNodeValue(tableMap.getNamedItem("name"));

													// Coordinates are truncated to int, so a location of
													// (12.7, 40.2) is stored as "12" and "40".
													if(t_name.equals(tableName)){
														((Element)n4).setAttribute("x",String.valueOf((int)location.getX()));
														((Element)n4).setAttribute("y",String.valueOf((int)location.getY()));
													}
												}
											}
								}
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Removes the groups stored for this database, catalog and schema, then appends one group
	 * element per TableGroup with a table element per shape. When the database has no group-info
	 * yet, a new database element is added under the first databases element. A table without a
	 * location gets empty x and y, which getTableGroups skips.
	 */
	protected static void setTableGroups(Document document, String database, String catalog, 
			String schema, List<TableGroup> tableGroups){

		Element groupInfoElement = removeTableGroups(document, database, catalog, schema);

		// A null result means no database element with a group-info child was found for this name,
		// so one has to be created before groups can be added.
		if(groupInfoElement == null){
			Element databaseElement = createDatabaseElement(document, database);
			Node databases = document.getElementsByTagName("databases").item(0);
			databases.appendChild(databaseElement);
			groupInfoElement = (Element)databaseElement.getElementsByTagName("group-info").item(0);
		}

		for(int i = 0; i < tableGroups.size(); i++){
			TableGroup tg = tableGroups.get(i);
			Element groupElement = document.createElement("group");
			groupElement.setAttribute("name", tg.getName());
			groupElement.setAttribute("catalog", tg.getCatalog() == null?"":tg.getCatalog());
			groupElement.setAttribute("schema", tg.getSchema() == null?"":tg.getSchema());
			groupInfoElement.appendChild(groupElement);

			for(int j = 0; j < tg.getTables().size(); j++){
				TableShapeModel tInfo = tg.getTables().get(j);
				Element tableElement = document.createElement("table");
				tableElement.setAttribute("name", tInfo.getTitle());
				if(tInfo.getLocation() != null){
					Point p = tInfo.getLocation();
					tableElement.setAttribute("x", String.valueOf((int)p.getX()));
					tableElement.setAttribute("y", String.valueOf((int)p.getY()));
				} else {
					tableElement.setAttribute("x", "");
					tableElement.setAttribute("y", "");
				}
				groupElement.appendChild(tableElement);
			}
		}		
	}

	/**
	 * Filters groups by catalog and schema only; the group name comes from the stored attribute.
	 * Each table element becomes a DefaultTableShapeModel named by its name attribute. A location
	 * is set only when both x and y are present, non-empty and parse as integers.
	 */
	protected static List<TableGroup> getTableGroups(Document document, String database, 
			String catalog, String schema) {

		List<TableGroup> tableGroupList = new ArrayList<TableGroup>();
		
		NodeList nl  = document.getElementsByTagName("database");
		
		if(nl == null || nl.getLength() == 0){
			return tableGroupList;
		}
	
		for(int i = 0; i < nl.getLength(); i++){
			Node n1 = nl.item(i);

			if(n1.getNodeType() == Node.ELEMENT_NODE 
					&& getNodeValue(n1.getAttributes().getNamedItem("name")).equals(database)){

				NodeList groupInfoList = n1.getChildNodes();
				
				for(int j = 0; j < groupInfoList.getLength(); j++){
					
					Node n2 = groupInfoList.item(j);
					
					if(n2.getNodeType() == Node.ELEMENT_NODE
							&& n2.getNodeName() != null && n2.getNodeName().equals("group-info")){

						NodeList groupList = n2.getChildNodes();

						for(int k = 0; k < groupList.getLength(); k++){
							Node n3 = groupList.item(k);
							
							if(n3.getNodeType() == Node.ELEMENT_NODE
									&& n3.getNodeName() != null && n3.getNodeName().equals("group")){
								NamedNodeMap nodeMap = n3.getAttributes();
								String g_name = getNodeValue(nodeMap.getNamedItem("name"));
								String g_catalog = getNodeValue(nodeMap.getNamedItem("catalog"));
								String g_schema = getNodeValue(nodeMap.getNamedItem("schema"));
								
								// Same equal-or-both-null rule as in setTableLocationInGroup, so
								// "" and null are different catalogs.
								if((catalog != null && g_catalog != null && catalog.equals(g_catalog) || catalog == g_catalog) 
										&& (schema != null && g_schema != null && schema.equals(g_schema) || schema == g_schema)) {
									
									TableGroup group = new TableGroup(database, g_name, g_catalog, g_schema);
									
									NodeList tableList = n3.getChildNodes();

									for(int l = 0; l < tableList.getLength(); l++){
										Node n4 = tableList.item(l);
										
										if(n4.getNodeType() == Node.ELEMENT_NODE
												&& n4.getNodeName() != null 
												&& n4.getNodeName().equals("table")){
											NamedNodeMap tableMap = n4.getAttributes();
											
											String tableName = getNodeValue(tableMap.getNamedItem("name"));
											TableShapeModel tableInfo = new DefaultTableShapeModel(tableName);
											
											// A coordinate that fails to parse leaves the table
											// without a location, but the table is still added to
											// the group.
											try {
												String x = getNodeValue(tableMap.getNamedItem("x"));
												String y = getNodeValue(tableMap.getNamedItem("y"));
												
												if(x != null && y != null && x.length() > 0 && y.length() > 0){
													Point p = new Point(Integer.parseInt(x), Integer.parseInt(y));
													tableInfo.setLocation(p);
												}
												
											} catch (NumberFormatException ex){
												//ignore it
											}
													
											group.getTables().add(tableInfo);
										}
									}
									
									tableGroupList.add(group);
									
								}
							}
						}
					}
				}
			}
		}

		return tableGroupList;		
	}


	/**
	 * Clears this database's query elements and writes the list again, creating the database
	 * element when needed. Each query stores its execute time, row count, date in epoch
	 * milliseconds, and the SQL as text.
	 */
	protected static void setQueryList(Document document, String database, List queryList){
		
		Element queryListElement = removeQueryList(document, database);
		
		if(queryListElement == null){
			Element databaseElement = createDatabaseElement(document, database);
			Node databases = document.getElementsByTagName("databases").item(0);
			databases.appendChild(databaseElement);
			queryListElement = (Element)databaseElement.getElementsByTagName("query-list").item(0);
		}
		
		// Keeps only the newest entries from the end of the list. If MAX_STORED_QUERIES is M, a
		// list shorter than M is saved whole. A list of M+2 entries starts at index 3 and saves
		// its last M-1 entries, so at most M-1 queries are stored.
		int start = queryList.size() < SessionManager.MAX_STORED_QUERIES?0:(queryList.size() - SessionManager.MAX_STORED_QUERIES)+1;
		for(int i = start; i< queryList.size();i++){
			QueryStats qs = (QueryStats)queryList.get(i);
			Element query = document.createElement("query");
			query.setAttribute("time-taken", String.valueOf(qs.getExecuteTime()));
			query.setAttribute("rows", String.valueOf(qs.getRows()));
			query.setAttribute("date", String.valueOf(qs.getExecuteDate().getTimeInMillis()));
			
			Text text = document.createTextNode("");
			text.setNodeValue(qs.getQuery());
			query.appendChild(text);
			
			queryListElement.appendChild(query);
		}		
	}
	
	/**
	 * Rebuilds QueryStats from each query element under the matching database's query-list. The
	 * date attribute is read as epoch milliseconds into a Calendar. The SQL is the trimmed last
	 * text child, or "" when the element has no text. A missing or non-numeric attribute ends in
	 * an exception.
	 */
	protected static List<QueryStats> getQueryList(Document document, String database) {
		
		List<QueryStats> queryList = new ArrayList<QueryStats>();
		
		NodeList nl  = document.getElementsByTagName("database");
		
		if(nl == null || nl.getLength() == 0){
			return queryList;
		}
	
		for(int i = 0; i < nl.getLength(); i++){
			Node n1 = nl.item(i);

			if(n1.getNodeType() == Node.ELEMENT_NODE 
					&& getNodeValue(n1.getAttributes().getNamedItem("name")).equals(database)){

				NodeList childNodes = n1.getChildNodes();
				
				for(int j = 0; j < childNodes.getLength(); j++){
					
					Node n2 = childNodes.item(j);
					
					if(n2.getNodeType() == Node.ELEMENT_NODE
							&& n2.getNodeName() != null && n2.getNodeName().equals("query-list")){

						NodeList querylist = n2.getChildNodes();

						for(int k = 0; k < querylist.getLength(); k++){
							Node n3 = querylist.item(k);
							
							if(n3.getNodeType() == Node.ELEMENT_NODE
									&& n3.getNodeName() != null && n3.getNodeName().equals("query")){
								NamedNodeMap nodeMap = n3.getAttributes();
								String timeTaken = getNodeValue(nodeMap.getNamedItem("time-taken"));
								String rows = getNodeValue(nodeMap.getNamedItem("rows"));
								String date = getNodeValue(nodeMap.getNamedItem("date"));
								
								String query = "";
								NodeList list = n3.getChildNodes();
								for(int l = 0; l < list.getLength(); l++){
									Node n4 = list.item(l);
									if(n4.getNodeType() == Node.TEXT_NODE){
										query = getNodeValue(n4);
									}
								}
								
								Calendar c = Calendar.getInstance();
								c.setTimeInMillis(new Long(date));
								QueryStats qs = new QueryStats(query, c, new Integer(rows), new Long(timeTaken));
								queryList.add(qs);
							}
						}
					}
				}
			}
		}
		
		return queryList;		
	}

	
	
	/**
	 * Parses the settings file when it exists. Otherwise it loads the bundled template, strips its
	 * sample drivers, auto-connect entries and databases, migrates any older serialized settings,
	 * and writes the result as the new settings file. On a parse or I/O failure it shows an
	 * ErrorDialog and returns null, so callers must handle a null Document.
	 */
	protected static Document getUserSettings(){

		File settingsFile = DatabaseConnectSupport.getFile("user.settings");
		
		try{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// external entities are never resolved in the settings files
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder db = factory.newDocumentBuilder();
			
			if(settingsFile.exists()){
				return db.parse(settingsFile);
			} else {
				// The resource path is relative to the package of the Goat class.
				InputStream is = Goat.class.getResourceAsStream("resources/session-template.xml");
				Document document = db.parse(is);
				
				// Template entries are stripped before convertOlderSettings runs, so migrated
				// drivers and connections are not mixed with sample ones.
				NodeList nl = document.getElementsByTagName("drivers");
				removeItem(nl,"path");

				nl = document.getElementsByTagName("global");
				removeItem(nl,"auto-connect");
				
				nl = document.getElementsByTagName("databases");
				removeItem(nl,"database");

				convertOlderSettings(document);
				
				// Writing right away means the next start finds the file and skips both the
				// template and the migration.
				writeSettingsToFile(document);
				
				return document;
			}
		} catch (ParserConfigurationException e){
			new ErrorDialog("Error parsing document.",e).setVisible(true);
		} catch (FactoryConfigurationError e) {
			new ErrorDialog("Error parsing document.",e).setVisible(true);
		} catch (SAXException e) {
			new ErrorDialog("Error parsing document.",e).setVisible(true);
		} catch (IOException e) {
			new ErrorDialog("Error parsing document.",e).setVisible(true);
		}
		
		return null;
	}

	
	/**
	 * Imports three optional serialized files: a driver array, a map of DatabaseInfo values, and a
	 * list of auto-connect entries. Each file is read in its own try block, so a missing or
	 * unreadable file leaves that section as the template had it while the others are still
	 * imported.
	 */
	private static void convertOlderSettings(Document document){
		File driverFile = DatabaseConnectSupport.getFile("driverInfo.ser");
		
		if(driverFile.exists()){
			try{
				FileInputStream in = new FileInputStream(driverFile);
				ObjectInputStream s = new ObjectInputStream(in);
				// Each array element is turned into its toString() form before being stored as a
				// driver path.
				Object[] driverList = (Object[])s.readObject();
				List<String> drivers = new ArrayList<String>();
				
				for(int i = 0; i < driverList.length; i++){
					drivers.add(driverList[i].toString());
				}
				
				setDriverList(document, drivers);
				
			} catch (Exception e){
				//ignore
			}
		}

		File mapFile = DatabaseConnectSupport.getFile("databaseMap.ser");
		
		if(mapFile.exists()){
			try{
				FileInputStream in = new FileInputStream(mapFile);
				ObjectInputStream s = new ObjectInputStream(in);
				TreeMap databaseMap = (TreeMap)s.readObject();
				// Only the map's values are used; they are stored in the map's key order.
				Iterator it = databaseMap.values().iterator();
				List<DatabaseInfo> list = new ArrayList<DatabaseInfo>();
				
				while(it.hasNext()){
					DatabaseInfo info = (DatabaseInfo)it.next();
					list.add(info);
				}					
					

				setConnectionInfos(document,list);
			} catch (Exception e){
				//ignore
			}
		}
		
		File infoFile = DatabaseConnectSupport.getFile("connectionInfos.ser");
		
		if(infoFile.exists()){
			try{
				FileInputStream in = new FileInputStream(infoFile);
				ObjectInputStream s = new ObjectInputStream(in);
				// The list is passed on unchecked; setAutoConnectList casts each element to
				// DatabaseInfo.
				List connectionInfoList = (List)s.readObject();
				setAutoConnectList(document, connectionInfoList);				
			}catch (Exception e){
				//ignore
			}
		}
		
		
	}
	
	
	
	/**
	 * Removes every query element from the query-list of each database element with this name, and
	 * returns that query-list element. If several match, it returns the last one found. It returns
	 * null when no such database or query-list exists, which setQueryList takes as a signal to
	 * create them.
	 */
	protected static Element removeQueryList(Document document, String database){

		Element queryListElement = null;
		List<Node> removeNodeList = new ArrayList<Node>();

		NodeList nl = document.getElementsByTagName("database");

		if(nl == null || nl.getLength() == 0){
			return queryListElement;
		}

		for(int i = 0; i < nl.getLength(); i++){
			Node n1 = nl.item(i);

			if(n1.getNodeType() == Node.ELEMENT_NODE
					&& getNodeValue(n1.getAttributes().getNamedItem("name")).equals(database)){

				NodeList childList = n1.getChildNodes();

				for(int j = 0; j < childList.getLength(); j++){
					Node n2 = childList.item(j);

					if(n2.getNodeType() == Node.ELEMENT_NODE
							&& n2.getNodeName() != null && n2.getNodeName().equals("query-list")){
						queryListElement = (Element)n2;
						NodeList queryList = n2.getChildNodes();

						for(int k = 0; k < queryList.getLength(); k++){
							Node n3 = queryList.item(k);

							if(n3.getNodeType() == Node.ELEMENT_NODE
									&& n3.getNodeName() != null && n3.getNodeName().equals("query")){
								removeNodeList.add(n3);
							}
						}
					}
				}
			}
		}

		// Removal happens after the scan because child NodeLists are live; removing nodes inside
		// the scan would shift indices and skip siblings.
		for(int i = 0; i < removeNodeList.size(); i++){
			if(queryListElement != null){
				queryListElement.removeChild(removeNodeList.get(i));
			}
		}

		return queryListElement;
	}
	
	
	
	/**
	 * Removes groups whose catalog and schema match, whatever their name, so a save replaces every
	 * group of that catalog and schema together. It returns the group-info element for the caller
	 * to append to, or null when the database or its group-info is absent.
	 */
	protected static Element removeTableGroups(Document document, String database, String catalog, String schema){
		
		Element groupInfoElem = null;
		List<Node> removeNodeList = new ArrayList<Node>();
		
		NodeList nl  = document.getElementsByTagName("database");
		
		if(nl == null || nl.getLength() == 0){
			return groupInfoElem;
		}
	
		for(int i = 0; i < nl.getLength(); i++){
			
			Node n1 = nl.item(i);

			if(n1.getNodeType() == Node.ELEMENT_NODE 
					&& getNodeValue(n1.getAttributes().getNamedItem("name")).equals(database)){

				NodeList groupInfoList = n1.getChildNodes();
				
				for(int j = 0; j < groupInfoList.getLength(); j++){
					
					Node n2 = groupInfoList.item(j);
					
					if(n2.getNodeType() == Node.ELEMENT_NODE
							&& n2.getNodeName() != null && n2.getNodeName().equals("group-info")){

						groupInfoElem = (Element)n2;
						
						NodeList groupList = n2.getChildNodes();
						for(int k = 0; k < groupList.getLength(); k++){
							Node n3 = groupList.item(k);
							
							if(n3.getNodeType() == Node.ELEMENT_NODE
									&& n3.getNodeName() != null && n3.getNodeName().equals("group")){
								NamedNodeMap nodeMap = n3.getAttributes();
								String g_catalog = getNodeValue(nodeMap.getNamedItem("catalog"));
								String g_schema = getNodeValue(nodeMap.getNamedItem("schema"));
								
								// As in the lookups above, each of catalog and schema matches when
								// the strings are equal or both are null, and both must match.
								if(catalog != null && g_catalog != null && catalog.equals(g_catalog) || catalog == g_catalog) 
								if(schema != null && g_schema != null && schema.equals(g_schema) || schema == g_schema) {
									removeNodeList.add(n3);
								}
								
							}
						}
					}
				}
			}
		}

		for(int i = 0; i < removeNodeList.size(); i++){
			if(groupInfoElem != null){
				groupInfoElem.removeChild(removeNodeList.get(i));
			}
		}

		return groupInfoElem;
	}
	
	
	



	/**
	 * Builds one Dictionary per import-database child of the first import-mappings element. The
	 * dictionary is chosen by the lowercased name attribute through DictionaryFactory. Each
	 * data-type child adds an SQLTypeMapping from its value, sqlName, requireSize and
	 * requirePrecision attributes.
	 */
	public static List<Dictionary> getDictionaries(Document document){

		List<Dictionary> dictionaryList = new ArrayList<Dictionary>();
		
		if(document.getElementsByTagName("import-database") == null){return dictionaryList;}

		Node mappings = document.getElementsByTagName("import-mappings").item(0);
		
		NodeList cList = mappings.getChildNodes();
		
		for(int i = 0; i < cList.getLength(); i++ ){
			
			Node n = cList.item(i);
			
			if(n.getNodeName() != null && n.getNodeName().equals("import-database")){

				String productName = getNodeValue(n.getAttributes().getNamedItem("name")).toLowerCase();
				
				Dictionary dictionary = DictionaryFactory.createNewDictionary(productName);
				
				dictionaryList.add(dictionary);
				
				NodeList nList = n.getChildNodes();
				
				for(int j = 0; j < nList.getLength(); j++ ){
					
					Node p = nList.item(j);
					
					if(p.getNodeName() != null && p.getNodeName().equals("data-type")){
						
						// value must be an integer; a missing or non-numeric attribute throws
						// NumberFormatException and stops the whole read.
						int dataType = Integer.parseInt(getNodeValue(p.getAttributes().getNamedItem("value")));
						String typeName = getNodeValue(p.getAttributes().getNamedItem("sqlName"));
						// Boolean.parseBoolean gives true only for "true", ignoring case, so a
						// missing or misspelled flag reads as false.
						boolean sizeRequired = 
							Boolean.parseBoolean(getNodeValue(p.getAttributes().getNamedItem("requireSize")));
						boolean precisionRequired = 
							Boolean.parseBoolean(getNodeValue(p.getAttributes().getNamedItem("requirePrecision")));
						
						dictionary.getTypeMappings().add(new SQLTypeMapping(typeName, dataType, sizeRequired, precisionRequired));
					}
					
				}
			
			}
		}
		
		return dictionaryList;

	}
	
	
	/**
	 * Replaces all import-database children of the first import-mappings element. Type values and
	 * flags are written as strings that getDictionaries parses back. The product name is stored as
	 * given and lowercased only when it is read.
	 */
	public static void setDictionaries(Document document, List<Dictionary> dictionaryList){
		NodeList nl = document.getElementsByTagName("import-mappings");
		
		removeItem(nl,"import-database");
		
		Node mappings = nl.item(0);
		
		for(Dictionary dict: dictionaryList){
			Element importDatabase = document.createElement("import-database");
			
			importDatabase.setAttribute("name", dict.getDatabaseProductName());
			
			for(SQLTypeMapping stm: dict.getTypeMappings()){
				Element dataType = document.createElement("data-type");
				
				dataType.setAttribute("value", String.valueOf(stm.getTypeValue()));
				dataType.setAttribute("sqlName", stm.getTypeName());
				dataType.setAttribute("requireSize", String.valueOf(stm.isRequireSize()));
				dataType.setAttribute("requirePrecision", String.valueOf(stm.isRequirePrecision()));
				
				importDatabase.appendChild(dataType);
			}
				
			
			mappings.appendChild(importDatabase);		
			
		}
		
		
	}

	
	
	// removes the children with the given name from the first node of the list
	private static void removeItem(NodeList nl, String name){
		
		// Only direct children of the first node in the list are matched, and that node must
		// exist. Matches are collected first and removed afterwards, because removing from the
		// live child list by index would skip the sibling that follows each removed node.
		List<Node> removeNodeList = new ArrayList<Node>();
		
		Node parent = nl.item(0);
		
		for(int i = 0; i < parent.getChildNodes().getLength(); i++){
			Node n = parent.getChildNodes().item(i);
			if(n.getNodeName().equals(name)){
				removeNodeList.add(n);
			}
		}
		
		for(int i = 0; i < removeNodeList.size(); i++){
			parent.removeChild(removeNodeList.get(i));
		}
	}
	
	/**
	 * Trims surrounding whitespace so that indentation inside text elements does not reach
	 * callers. A null node value passes through as null, but the node itself must not be null.
	 */
	private static String getNodeValue(Node node){
		if(node.getNodeValue() == null){
			return null;
		} else {
			return node.getNodeValue().trim();
		}
	}
	
	
	
	/**
	 * Serializes the whole document with indentation and returns the text, or "" after printing
	 * the stack trace when the transform or XPath step fails. It changes the Document it is given,
	 * because whitespace-only text nodes are deleted from the live tree.
	 */
	protected static String domToXML(Document document) {
		
		try{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			
			// The serializer indents around the whitespace read back from the file as well, so
			// every save would add blank lines; that old indentation is dropped first.
			NodeList blanks = (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate("//text()[normalize-space()='']", document, XPathConstants.NODESET);
			for(int i = 0; i < blanks.getLength(); i++){
				blanks.item(i).getParentNode().removeChild(blanks.item(i));
			}
			
			StreamResult result = new StreamResult(new StringWriter());
			
			DOMSource source = new DOMSource(document);
			
			transformer.transform(source, result);
			
			return result.getWriter().toString();
		
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (XPathExpressionException e) {
			e.printStackTrace();
		}
		
		return "";
	}	
	
	/**
	 * The XML is validated against the schema before the file is opened. If validation throws, the
	 * write is skipped and the existing file stays as it was, and the error is shown in an
	 * ErrorDialog.
	 */
	protected static void writeSettingsToFile(Document document){
		
		try{
			String xml = domToXML(document);
			
			Helper.validateXML(new ByteArrayInputStream(xml.getBytes("UTF-8")), "session-schema.xsd");
			
			File output = DatabaseConnectSupport.getFile("user.settings");
			
			// Opening the stream truncates any existing file, so every save rewrites the settings
			// in full.
			FileOutputStream fo = new FileOutputStream(output);
			// UTF-8, as the XML declaration says, both here and in the validation input above.
			fo.write(xml.getBytes("UTF-8"));

			fo.close();
			
		} catch (IOException io){
			new ErrorDialog("Error while creating user settings", io).setVisible(true);
		} catch (SAXException e) {
			new ErrorDialog("Error while creating user settings", e).setVisible(true);
		} catch (ParserConfigurationException e) {
			new ErrorDialog("Error while creating user settings", e).setVisible(true);
		}		
		
	}
	
}
