/*
 * One history entry from the common parameters JSON, ordered by ascending index; comparing with
 * null gives 0.
 */
package app.parameter;

public class HistoryLabel implements Comparable<Object> {
	public String title;
	public String action;
	public String description;
	public int index;
	
	public int compareTo(Object other)
	  {
	    HistoryLabel label = (HistoryLabel)other;
	    if (label != null)
	      return index - label.index;
	    return 0;
	  }
}
