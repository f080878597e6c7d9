/*
 * Static helper that guesses the table names a SQL query reads from at a cursor position.
 * findTablesInQuery narrows multi-statement text to the statement around the position. It then
 * finds the first whole-word FROM, cuts at the nearest clause keyword after it, and passes that
 * span to findTables to split on commas. The names come back trimmed and in upper case, and a
 * piece such as "EMP E" is returned whole.
 */
package goat.sql;

import goat.util.Helper;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PersistenceHelper {

	private PersistenceHelper()
    {}


    public static LinkedList<String> findTablesInQuery(String queries,int contextPosition)
    {
        LinkedList<String> list=new LinkedList<String>();
        String upCaseQuery = queries.toUpperCase();

        Helper.debug(upCaseQuery);

        // -1 means use the whole text without narrowing to one statement.
        if(contextPosition != -1)
        {
            int endIndex = upCaseQuery.indexOf(';' , contextPosition);
            if(endIndex == -1)
                endIndex = upCaseQuery.length();

            int beginIndex = 0;
            // For "SELECT * FROM A;SELECT * FROM B" at position 25, the backward search hits ';'
            // at 15, so the slice is ";SELECT * FROM B". Index 0 is never checked, so the first
            // statement begins at 0.
            for(int i = contextPosition-1; i>0; i--)
                if(upCaseQuery.charAt(i) == ';')
                {
                    beginIndex = i;
                    break;
                }

            upCaseQuery = upCaseQuery.substring(beginIndex,endIndex);
            Helper.debug("Context query is : [" + upCaseQuery + "]");
        }

        // Only the first "FROM" counts, matched as a whole word.
        Matcher from = Pattern.compile("\\bFROM\\b").matcher(upCaseQuery);
        int fromIndex = from.find() ? from.start() : -1;
        if(fromIndex == -1)
            return list;

        TreeMap<Integer, String> map = new TreeMap<Integer, String>();
        String keywords = "WHERE,GROUP BY,UNION,INTERSECT,MINUS,ORDER BY,START,FOR";
        StringTokenizer st = new StringTokenizer(keywords , ",");
        while(st.hasMoreTokens())
        {
            String token = st.nextToken();
            Matcher keyword = Pattern.compile("\\b" + token + "\\b").matcher(upCaseQuery);
            int index = keyword.find(fromIndex) ? keyword.start() : -1;
            // Keywords that are absent all share key -1 and overwrite each other. Sorting by
            // position makes the first non-negative key the nearest keyword. Matches are whole
            // words, so "FOR" does not hit inside "PLATFORM".
            map.put(new Integer(index) ,token);
        }

        Iterator<Integer> it = map.keySet().iterator();
        Integer closestKeyword = null;

        while(it.hasNext())
        {
            closestKeyword = it.next();
            if(closestKeyword.intValue() > -1)
                break;
        }

        // Skips the four letters of FROM. For "SELECT * FROM EMP, DEPT WHERE X=1", FROM is at 9
        // and WHERE at 24, so " EMP, DEPT " is split into EMP and DEPT.
        int beginIndex = fromIndex+4;

        // Every key is -1 only when no keyword follows FROM, so the tables run to the end of the
        // slice.
        if(closestKeyword.intValue() == -1)
        {
            return findTables(upCaseQuery.substring(beginIndex));
        }

        int endIndex = closestKeyword.intValue();
        if(endIndex < beginIndex)
            return list;
        return findTables(upCaseQuery.substring(beginIndex,endIndex));

	}

	private static LinkedList<String> findTables(String allTables)
	{
		LinkedList<String> list=new LinkedList<String>();
		// StringTokenizer skips empty tokens between adjacent commas, but a whitespace-only piece
		// is kept and trims to an empty string.
		StringTokenizer st=new StringTokenizer(allTables,",");
		while(st.hasMoreElements())
		{
			String token=st.nextToken();
			list.add(token.trim());
		}
		return list;
	}

}
