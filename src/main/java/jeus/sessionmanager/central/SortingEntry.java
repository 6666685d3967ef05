package jeus.sessionmanager.central;

// entry used for sorting by size
public class SortingEntry implements Comparable {
	public Object key;
	public int    size;

	public SortingEntry(Entry entry) {
		key  = entry.key;
		size = entry.getSize();
	}

	//-- comparing method; descend style
	public int compareTo(Object obj){
		if(!( obj instanceof SortingEntry)) return 0;

		SortingEntry oe = (SortingEntry)obj;
		
		// Larger sizes sort first; the subtraction assumes sizes too small to overflow an int.
		return ( oe.getSize() - this.getSize());
		
		
	}
	public int getSize(){
		return size;
	}
	
}
