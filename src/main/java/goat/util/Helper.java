package goat.util;

import goat.Goat;
import goat.beans.DatabaseConnectSupport;
import goat.relation.SQLColumnShapeModel;
import goat.sql.ColumnInfo;
import goat.util.dialogs.ErrorDialog;

import java.awt.Component;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.GZIPInputStream;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Static methods to assist normal functions of working with context sensitive
 * SQL queries in Goat.
 * 
 * 
 */
public final class Helper {
    /**
     * Created on the first showFindDialog call and reused for every later call.
     */
    private static FindDialog fd = null;

    /**
     * Cached registration data. It stays null while no readable license file exists, so
     * getDataFile tries the read again on each call until one succeeds.
     */
    private static DataFile df = null;

    /**
     * Used to calculate conventional time for debugging statements.
     * @see Helper.formatMillisecondsToConventional
     */

    private final static int HOUR_IN_MS = 1000 * 60 * 60;

    /**
     * 86,400,000 ms, which still fits in an int.
     */
    private final static int DAY_IN_MS = HOUR_IN_MS * 24;

    public static final String[] IMPORT_EXPORT_DELIMETERS = new String[] { ",", "\t (Tab)",
            "|", "^" };

    /**
     * Read by debug(). It is false by default, so nothing is printed until setDebug(true) is
     * called.
     */
    private static boolean debug = false;

    /**
     * Set by getFilePath after the first successful lookup; later calls ignore their mainClass
     * argument.
     */
    private static String filePath = null;

    private Helper() {
    }

    /**
     * Accepts a comma delimited string and returns each split element into an
     * array of objects.
     * 
     * @param input
     *            Input data with comma delimited values.
     * @return Values without the delimiter.
     */

    public static Object[] getAsArray(String input) {
        // StringTokenizer drops empty fields, so "a,,b," yields [a, b]. A field holding only
        // spaces still yields an empty string after trimming. Null input throws
        // NullPointerException.
        StringTokenizer st = new StringTokenizer(input, ",");
        List<String> al = new ArrayList<String>();
        // add items to the list
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            al.add(s.trim());
        }
        return al.toArray();
    }

    /**
     * Sets the debug mode for the application.
     * 
     * @param debugMode
     *            When the debug mode is set to <code> true </code>, debug
     *            statements will be printed.
     */

    public static void setDebug(boolean debugMode) {
        debug = debugMode;
    }

    /**
     * Accepts a comma delimited string and returns each split element into an
     * collection.
     * 
     * @param input
     *            Input data with comma delimited values.
     * @return Values without the delimiter.
     */
    public static List<String> getAsList(String input) {
        // Same splitting rules as getAsArray: "a, b,,c" gives [a, b, c].
        StringTokenizer st = new StringTokenizer(input, ",");
        List<String> al = new ArrayList<String>();
        // add items to the list
        while (st.hasMoreTokens()) {
            String s = st.nextToken();
            al.add(s.trim());
        }
        return al;
    }

    /**
     * Accepts an array, the contents of which is added to a comma delimited
     * <code> String </code> and returned.
     * 
     * @param input
     *            Input array whose items will be converted into
     *            <code> String </code>.
     * @return Comma delimited <code> String </code> of items.
     */

    public static String getAsString(Collection input) {
        String s = "";
        // Elements are joined without quoting, so a value containing a comma comes back as two
        // values from getAsList. Column models contribute their title instead of toString(). An
        // empty collection gives "".
        Object[] arr = input.toArray();
        for (int i = 0; i < input.size(); i++) {
            String p = arr[i].toString();
            if(arr[i] instanceof SQLColumnShapeModel){
                p = ((SQLColumnShapeModel)arr[i]).getTitle();
            }
            s+= p;
            if (i < input.size() - 1) {
                s += ",";
            }
        }
        return s;
    }

    /**
     * Sets the system look and feel for the application. If it cannot set the
     * system look and feel then it defaults to Java look and feel.
     */

    public static void setSystemLookAndFeel() {
        // Any failure is ignored and the current look and feel stays in place.
        try {
            String lf = UIManager.getSystemLookAndFeelClassName();
            UIManager.setLookAndFeel(lf);
        } catch (UnsupportedLookAndFeelException ufe) {
        } catch (IllegalAccessException iae) {
        } catch (InstantiationException ie) {
        } catch (ClassNotFoundException cf) {
        }
    }

    /**
     * Sets the look and feel to a specified look and feel.
     * 
     * @param name
     *            Name of the look and feel.
     */

    public static void setLookAndFeel(String name) {
        try {
            UIManager.LookAndFeelInfo[] infos = UIManager.getInstalledLookAndFeels();
            // Every installed look and feel whose name matches is applied. An unknown name changes
            // nothing.
            for (int i = 0; i < infos.length; i++) {
                if (infos[i].getName().equals(name)) {
                    UIManager.setLookAndFeel(infos[i].getClassName());
                    // Refreshing the main window's component tree makes components that already
                    // exist adopt the new look.
                    SwingUtilities.updateComponentTreeUI(Goat.getMainWindow());
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Filters a list based on the <code> filter </code> that is passed in. The
     * original list is not modified, instead a new filtered list is returned.
     * 
     * @param originalList
     *            Original list with unfiltered data.
     * @param filter
     *            <code> String </code> with filtered name.
     * @return Filtered list with remaining items.
     */

    public static List<String> filterListData(List<String> originalList, String filter) {

        String filterData = filter;
        List<String> newData = new ArrayList<String>();

        // The empty check runs before trimming, so a filter of only spaces trims to "" and matches
        // every item. Every path returns a new list, and the original is never modified.
        if (filter == null || filter.length() == 0) {
            return new ArrayList<String>(originalList);
        }

        filter = filter.trim();

        // This is a case-insensitive prefix test: filter "Cu" keeps "CUSTOMER" and "customs" but
        // not "ACCOUNT_CUST".
        for (int i = 0; i < originalList.size(); i++) {
            String item = originalList.get(i).toString();
            String compareItem = item.toLowerCase();
            filterData = filter.toLowerCase();
            if (compareItem.startsWith(filterData)) {
                newData.add(item);
            }
        }

        return newData;

    }

    /**
     * Sets the default fonts for the default Java look and feel.
     */

    public static void setDefaultFonts() {
        Font dialogPlain = new Font("Dialog", Font.PLAIN, 12);

        Font serifBold = new Font("SansSerif", Font.BOLD, 12);

        Font serifPlain = new Font("Serif", Font.PLAIN, 12);

        Font sansSerifPlain = new Font("SansSerif", Font.PLAIN, 12);

        Font monospacedPlain = new Font("Monospaced", Font.PLAIN, 12);

        // These defaults only reach components created after this call, so it must run before the
        // UI is built.
        UIDefaults uiDefaults = UIManager.getDefaults();

        uiDefaults.put("Button.font", dialogPlain);

        uiDefaults.put("ToggleButton.font", dialogPlain);

        uiDefaults.put("RadioButton.font", dialogPlain);

        uiDefaults.put("CheckBox.font", dialogPlain);

        uiDefaults.put("ColorChooser.font", dialogPlain);

        uiDefaults.put("ComboBox.font", dialogPlain);

        uiDefaults.put("Label.font", dialogPlain);

        uiDefaults.put("List.font", dialogPlain);

        uiDefaults.put("MenuBar.font", dialogPlain);

        uiDefaults.put("MenuItem.font", dialogPlain);

        uiDefaults.put("RadioButtonMenuItem.font", dialogPlain);

        uiDefaults.put("CheckBoxMenuItem.font", dialogPlain);

        uiDefaults.put("Menu.font", dialogPlain);

        uiDefaults.put("PopupMenu.font", dialogPlain);

        uiDefaults.put("OptionPane.font", dialogPlain);

        uiDefaults.put("Panel.font", dialogPlain);

        uiDefaults.put("ProgressBar.font", dialogPlain);

        uiDefaults.put("ScrollPane.font", dialogPlain);

        uiDefaults.put("Viewport.font", dialogPlain);

        uiDefaults.put("TabbedPane.font", serifBold);

        uiDefaults.put("Table.font", dialogPlain);

        uiDefaults.put("TableHeader.font", dialogPlain);

        uiDefaults.put("TextField.font", sansSerifPlain);

        uiDefaults.put("PasswordField.font", monospacedPlain);

        uiDefaults.put("TextArea.font", monospacedPlain);

        uiDefaults.put("TextPane.font", monospacedPlain);

        uiDefaults.put("EditorPane.font", serifPlain);

        uiDefaults.put("TitledBorder.font", dialogPlain);

        uiDefaults.put("ToolBar.font", dialogPlain);

        uiDefaults.put("ToolTip.font", sansSerifPlain);

        uiDefaults.put("Tree.font", dialogPlain);

        // Icons resolve relative to the goat package, that is goat/resources/plus.gif on the class
        // path.
        ImageIcon plusIcon = new ImageIcon(Goat.class.getResource("resources/plus.gif"));

        ImageIcon minusIcon = new ImageIcon(Goat.class.getResource("resources/minus.gif"));

        UIManager.getDefaults().put("Tree.expandedIcon", minusIcon);

        UIManager.getDefaults().put("Tree.collapsedIcon", plusIcon);

    }

    /**
     * Centers a frame in the middle of the screen.
     */

    public static void center(Component comp) {
        Toolkit toolkit = comp.getToolkit();
        int screenWidth = (int) toolkit.getScreenSize().getWidth();
        int screenHeight = (int) toolkit.getScreenSize().getHeight();
        int windowWidth = (int) comp.getSize().getWidth();
        int windowHeight = (int) comp.getSize().getHeight();
        // Integer halves of the free space; a window larger than the screen gets a negative
        // origin. Example: screen 1920x1080 and window 800x600 give (560, 240).
        int upperLeftX = (screenWidth - windowWidth) / 2;
        int upperLeftY = (screenHeight - windowHeight) / 2;
        comp.setLocation(upperLeftX, upperLeftY);
    }

    /**
     * Centers a frame on top of another frame.
     * 
     * @param parent
     *            The parent frame to center the child upon.
     * @param child
     *            Frame that is to be centered.
     */

    public static void center(Component parent, Component child) {
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        int windowWidth = child.getWidth();
        int windowHeight = child.getHeight();
        // Offsets are relative to the parent, so the parent's location is added. Example: a parent
        // at (100, 50) sized 800x600 and a child of 400x300 give (300, 200).
        int upperLeftX = (parentWidth - windowWidth) / 2;
        int upperLeftY = (parentHeight - windowHeight) / 2;
        int screenX = (int) parent.getLocation().getX() + upperLeftX;
        int screenY = (int) parent.getLocation().getY() + upperLeftY;
        child.setLocation(screenX, screenY);
    }

    /**
     * Displays the Find Dialog.
     * 
     * @param goat
     *            The main application frame that owns the dialog.
     */

    public static void showFindDialog(Goat goat) {
        // The goat argument is used only when the dialog is first created. The dialog is always
        // centred over Goat.getMainWindow().
        if (fd == null) {
            fd = new FindDialog(goat);
        }
        fd.reset();
        center(Goat.getMainWindow(), fd);
        fd.setVisible(true);
    }

    /**
     * Returns the registration data file, reading it on first access.
     * 
     * @return <code> DataFile </code> object.
     */

    public static DataFile getDataFile() {
        // A null result is not remembered, so a missing or unreadable license file is read again
        // on the next call.
        if (df == null) {
            df = readRegistrationInfo();
        }
        return df;
    }

    /**
     * Returns the version of the application.
     * 
     * @return The <code> String </code> value of the version number.
     */

    public static String getVersion() {
        return "2.1.3";
    }

    /**
     * This is a utility routine which returns the prefix within which object
     * names must be scoped. The prefix includes the "." if the prefix is not
     * blank.
     * 
     * @return String prefix to scope object names.
     */
    public static String getPrefix(String dbname) {
        String prefix = "";

        // The schema is appended untrimmed once it is known to be non-blank: "SALES" gives
        // "SALES.", and a null or blank schema gives "".
        DatabaseConnectSupport dcs = DatabaseConnectSupport.getInstance(dbname);
        if (dcs.getCurrentSchema() != null && dcs.getCurrentSchema().trim().length() > 0) {
            prefix = DatabaseConnectSupport.getInstance(dbname).getCurrentSchema() + ".";
        }

        return prefix;

    }

    /**
     * Gets the padded version of a string for column header purposes.
     * 
     * @param original
     *            Original string.
     * @param size
     *            Size of the final string.
     * @return The string truncated or padded with spaces to <code> size </code>.
     */

    public static String getPaddedString(String original, int size) {
        // Longer strings are cut and shorter ones padded: ("abc", 5) gives "abc  " and ("abcdef",
        // 3) gives "abc".
        if (original.length() > size) {
            return original.substring(0, size);
        }

        StringBuffer sb = new StringBuffer(size);

        sb.append(original);

        for (int i = original.length(); i < size; i++) {
            sb.append(" ");
        }

        return sb.toString();
    }

    /**
     * Sets the property of a <code> JLabel </code> to a <code> JTextArea </code>
     * which is non editable, non changeable so that it can be used as a text
     * wrapped <code> JLabel </code>
     * 
     * @param area
     *            Text area to configure.
     */

    public static void setJLabelCharacteristics(JTextArea area) {
        area.setEditable(false);
        area.setLineWrap(true);
        area.setWrapStyleWord(true);
        // Background and font come from a fresh JLabel, so the area matches labels under the
        // current look and feel.
        area.setBackground(new JLabel().getBackground());
        area.setFont((new JLabel()).getFont());
    }

    /**
     * Displays an open dialog and reads the selected file.
     * 
     * @param parent
     *            The parent component which the dialog will center upon
     * @return <code> byte[] </code> containing the contents of the file
     */

    public static byte[] openFile(Component parent) {
        CustomChooser chooser = new CustomChooser();
        int returnVal = chooser.showOpenDialog(parent);
        // Stays null when the dialog is cancelled or reading fails, so callers must handle null.
        byte[] data = null;
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File file = chooser.getSelectedFile();
            try {
                FileInputStream fr = new FileInputStream(file);
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                int read = 0;
                while ((read = fr.read()) != -1) {
                    bo.write(read);
                }
                data = bo.toByteArray();
                fr.close();
                bo.close();
            } catch (Exception io) {
                // The error is reported here and not rethrown.
                new ErrorDialog("Error occurred while opening file", io).setVisible(true);
            }
        }
        return data;
    }

    /**
     * Exports the current row of a result set as XML to a
     * <code> FileOutputStream </code>. This will create XML content within the
     * <row> tag in the following format
     * <code>
     * 		<row>
     *			<column name="" type="" size="" >URL encoded value</column>
     *			<column name="" type="" size="" is_null="true" ></column>
     *			...
     *		</row>
     * </code>
     * 
     * @param rs
     *            <code> ResultSet </code> to export
     * @param columnInfoList
     *            The list of columns that must be written in the output file.
     * @param output
     *            <code> FileOutputStream </code> variable containing the
     *            contents.
     * @throws Exception
     *             if the row could not be returned by the underlying
     *             <code> ResultSet </code> or the write operation was not
     *             successfully completed
     */

    public static void exportRowAsXML(ResultSet rs, List columnInfoList, FileOutputStream output)
            throws Exception {

        byte[] b = null;

        StringBuffer outputString = new StringBuffer();

        // Only the row element is written; any enclosing elements are left to the caller. Each
        // call writes the result set's current row.
        outputString.append("\n\t\t\t<row>");

        for (int j = 0; j < columnInfoList.size(); j++) {

            ColumnInfo info = (ColumnInfo) columnInfoList.get(j);

            // JDBC columns are 1-based, so list position j maps to column j + 1. The list must be
            // in the same order as the result set's columns.
            b = DatabaseConnectSupport.getResultSetData(info, j + 1, rs, true, true, true);

            // A SQL NULL is marked by is_null with empty content, which keeps it distinct from an
            // empty string value.
            outputString.append("\n\t\t\t\t\t<column name=\"" + info.getColumnName() + "\" "
                    + " type=\"" + info.getDataType() + "\"" + " size=\"" + info.getSize() + "\""
                    + (b == null ? " is_null=\"true\"" : "") + " >");

            if (b != null) {
                // URL encoding keeps markup characters out of the element body, e.g. "a<b c"
                // becomes "a%3Cb+c". The bytes are first decoded with the platform default
                // charset.
                outputString.append(URLEncoder.encode(new String(b), "UTF-8"));
            }

            outputString.append("</column>");
        }

        outputString.append("\n\t\t\t</row>");

        output.write(outputString.toString().getBytes("UTF-8"));

    }

    /**
     * Converts an input stream into a byte array.
     * 
     * @param is
     *            <code> InputStream </code> variable which is to be converted
     * @throws IOException
     *             if the stream couldn't be read
     */

    public static byte[] convertInputStream(InputStream is) throws IOException {
        // Null in, null out.
        if (is == null) {
            return null;
        }

        ByteArrayOutputStream bo = new ByteArrayOutputStream();

        int read = 0;

        while ((read = is.read()) != -1) {
            bo.write(read);
        }

        // This closes the caller's stream, so it cannot be read again after this returns.
        is.close();

        bo.close();

        return bo.toByteArray();
    }

    /**
     * Decodes license.key in this order: two byte swaps, gzip decompression, two more swaps, then
     * deserialization of a DataFile. Returns null when the file is absent or an I/O, format or
     * class error occurs.
     */
    public static DataFile readRegistrationInfo() {
        try {
            File licenseFile = DatabaseConnectSupport.getFile("license.key");
            if (!licenseFile.exists()) {
                return null;
            }
            FileInputStream fi = new FileInputStream(licenseFile);
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int c;
            while ((c = fi.read()) != -1) {
                bo.write(c);
            }
            fi.close();
            byte[] bArray = bo.toByteArray();
            // Swaps byte 0 with the middle byte, then byte 1 with the last. Each swap undoes
            // itself, but when positions overlap (for example in a 3-byte array) the pair is
            // undone only by applying it in reverse order.
            int middle = bArray.length / 2;
            changeData(bArray, 0, middle);
            changeData(bArray, 1, bArray.length - 1);

            // The swapped bytes must form a valid gzip stream. Otherwise the IOException leads to
            // the null return.
            GZIPInputStream gi = new GZIPInputStream(new ByteArrayInputStream(bArray));
            bo = new ByteArrayOutputStream();
            c = 0;
            while ((c = gi.read()) != -1) {
                bo.write(c);
            }
            gi.close();
            byte[] bArray2 = bo.toByteArray();
            middle = bArray2.length / 2;
            changeData(bArray2, 0, middle);
            changeData(bArray2, 1, bArray2.length - 1);

            // Only classes accepted by isRegistrationClass may be resolved while reading. Any
            // other class aborts with InvalidClassException, an IOException, so the method returns
            // null.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bArray2)) {
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
                        ClassNotFoundException {
                    if (!isRegistrationClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(),
                                "Unexpected class in registration data");
                    }
                    return super.resolveClass(desc);
                }
            };
            Object o = ois.readObject();
            // If the stream holds some other accepted type, this cast throws ClassCastException,
            // which is not among the caught exceptions.
            DataFile df = (DataFile) o;
            return df;
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Accepts names in the java. and goat. packages, arrays of them, and primitive arrays. Array
     * names are unwrapped first: "[[Ljava.lang.String;" becomes "java.lang.String", and "[I"
     * reduces to the one-letter code "I".
     */
    private static boolean isRegistrationClass(String name) {
        String n = name;
        boolean array = false;
        while (n.startsWith("[")) {
            n = n.substring(1);
            array = true;
        }
        if (array) {
            if (n.length() == 1) {
                return true;
            }
            if (n.startsWith("L") && n.endsWith(";")) {
                n = n.substring(1, n.length() - 1);
            }
        }
        return n.startsWith("java.") || n.startsWith("goat.");
    }

    /**
     * Swaps two positions in place. Both indices must lie inside the array; n1 == n2 leaves it
     * unchanged.
     */
    public static void changeData(byte[] bArray, int n1, int n2) {
        byte b = bArray[n1];
        bArray[n1] = bArray[n2];
        bArray[n2] = b;
    }

    /**
     * Gets the current file path.
     * 
     * @param mainClass
     *            Name of the main class.
     * @return The current file path.
     */

    public static String getFilePath(String mainClass) {
        // Computed once. A URISyntaxException leaves filePath null, so the next call tries again.
        if (filePath == null) {
            // to solve for class and jar...

            try {

                debug("mainClass= " + mainClass);
                URL url = Goat.class.getResource(mainClass);
                String file = url.getFile();
                String goatLocation = null;

                // A class inside a jar has a file part like
                // "file:/opt/goat/goat.jar!/goat/Goat.class". The text before '!' is the jar's
                // URI, and the jar's directory becomes the path.
                if (file.indexOf('!') > 0) {
                    goatLocation = file.substring(0, file.indexOf('!'));
                    File jarFile = new File(new URI(goatLocation));
                    File parentDir = jarFile.getParentFile();
                    filePath = parentDir.getAbsolutePath();
                } else {
                    // Outside a jar the path must contain "/classes/goat":
                    // "/work/build/classes/goat/Goat.class" gives "/work/build".
                    goatLocation = file.substring(0, file.indexOf("/classes/goat"));
                    filePath = goatLocation;
                }
                debug("Url= " + url);
                debug("filePath=" + filePath);

            } catch (URISyntaxException ue) {
                ue.printStackTrace();
            }
        }
        return filePath;
    }

    /**
     * Validates an XML file against specified schema.
     * 
     * @param xml
     *            XML file to validate.
     * @param schemaFileName
     *            XSD file name to validate against.
     * @throws SAXException
     *             if an error parsing the stream occurs.
     * @throws ParserConfigurationException
     * @throws IOException
     *             if data stream could not be read.
     */

    public static void validateXML(InputStream xml, String schemaFileName) throws SAXException,
            ParserConfigurationException, IOException {
        SchemaFactory factory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
        // The schema file is looked up under goat/resources on the class path.
        Schema schema = factory.newSchema(Goat.class.getResource("resources/" + schemaFileName));
        Validator validator = schema.newValidator();
        // the validated document must not pull in external DTDs or entities
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
        validator.validate(new StreamSource(xml));
    }

    /**
     * Displays a debug statement in the console.
     * 
     * @param argument
     *            Argument to display.
     */

    public static void debug(String argument) {
        if (debug) {
            Throwable t = new Throwable();
            t.fillInStackTrace();
            // Index 0 is this method, so index 1 is the caller whose class, method and line are
            // printed.
            String className = t.getStackTrace()[1].getClassName();
            String methodName = t.getStackTrace()[1].getMethodName();
            int lineNumber = t.getStackTrace()[1].getLineNumber();
           
            System.out.println("[" + new Date() + "] " + className + "." + methodName + "("
                    + lineNumber + ") :" + argument);
            
        }
    }

    /**
     * Converts milliseconds to conventional format for debugging purposes. The
     * value could look like "4d1h25m43s".
     * 
     * @param time
     *            Time in milliseconds.
     * @return <code> String </code> time.
     */

    public static String formatMillisecondsToConventional(long time) {

        StringBuffer sb = new StringBuffer();

        if (time < 0) {
            sb.append("-");
        }

        long absTime = Math.abs(time);

        // Under one second the signed raw value is returned, e.g. -250 gives "-250 ms", and the
        // "-" already buffered is dropped.
        if (absTime < 1000) {
            return time + " ms";
        }

        // Zero units are skipped and leftover milliseconds dropped: 90061000 gives "1d1h1m1s" and
        // 3601500 gives "1h1s".
        if (absTime >= DAY_IN_MS) {
            sb.append((absTime / DAY_IN_MS) + "d");
            absTime %= DAY_IN_MS;
        }

        if (absTime >= HOUR_IN_MS) {
            sb.append((absTime / HOUR_IN_MS) + "h");
            absTime %= HOUR_IN_MS;
        }

        if (absTime >= 1000 * 60) {
            sb.append((absTime / (1000 * 60)) + "m");
            absTime %= (1000 * 60);
        }

        if (absTime >= 1000) {
            sb.append((absTime / 1000) + "s");
            absTime %= 1000;
        }

        return sb.toString();
    }

}
