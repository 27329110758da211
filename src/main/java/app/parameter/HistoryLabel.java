package app.parameter;

/**
 * Parameter-provided label for the history screen, sorted by index.
 */
public class HistoryLabel implements Comparable<Object> {
	public String title;
	public String action;
	public String description;
	public int index;
	
	public int compareTo(Object paramObject)
	  {
	    // Orders by ascending index, and null compares as equal. Comparing with a non-HistoryLabel
	    // throws ClassCastException.
	    HistoryLabel localHistoryLabel = (HistoryLabel)paramObject;
	    if (localHistoryLabel != null)
	      return index - localHistoryLabel.index;
	    return 0;
	  }
}
