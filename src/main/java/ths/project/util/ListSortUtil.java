/*
 * Sorts a list of maps in place by the number stored under one key, descending or ascending, with
 * the one-argument forms using the key _fields_total. Each public method passes Collections.sort a
 * private comparator that keeps the key and compares the two maps' values as BigDecimal.
 */
package ths.project.util;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class ListSortUtil {
	/**
	 * 按总占比METRIC降序 
	 *
	 * @param list		list是个ListMap，Map中必须要有_fields_total这个key
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setListSortDesc(List<Map<String, Object> > list) {
		Collections.sort(list,new MapComparatorDesc("_fields_total"));
	}
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setListSortDesc(List<Map<String, Object> > list,String fields) {
		Collections.sort(list,new MapComparatorDesc(fields));
	}
	/**
	 * 按总占比METRIC升序 
	 *
	 * @param list		list是个ListMap，Map中必须要有_fields_total这个key
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setListSortAsc(List<Map<String, Object> > list) {
		Collections.sort(list,new MapComparatorAsc("_fields_total"));
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void setListSortAsc(List<Map<String, Object> > list,String fields) {
		Collections.sort(list,new MapComparatorAsc(fields));
	}
	
    private static class MapComparatorDesc implements Comparator<Map<String,Object>>
    {
    	private String fields="";
    	private MapComparatorDesc(String fields){
    		this.fields=fields;
    	}
    	
    	@Override
    	public int compare(Map<String,Object> m1,Map<String,Object> m2){
    		// Values go through String.valueOf, so numeric Integer, Double or String entries all
    		// parse. A missing key or null value becomes "null" and makes the sort throw
    		// NumberFormatException.
    		BigDecimal v1 = new BigDecimal(String.valueOf(m1.get(fields)));
    		BigDecimal v2 = new BigDecimal(String.valueOf(m2.get(fields)));
    		if(v2!=null){
    			// The arguments are swapped to put larger values first: 2.5, 10, 3 sorts to 10, 3,
    			// 2.5. compareTo ignores scale, so 2 and 2.00 tie and keep their input order, as
    			// Collections.sort is stable.
    			return v2.compareTo(v1);
    		}
    		return 0;
    	}
    }	
    
    private static class MapComparatorAsc implements Comparator<Map<String,Object>>
    {
    	private String fields="";
    	private MapComparatorAsc(String fields){
    		this.fields=fields;
    	}
    	@Override
    	public int compare(Map<String,Object> m1,Map<String,Object> m2){
    		BigDecimal v1 = new BigDecimal(String.valueOf(m1.get(fields)));
    		BigDecimal v2 = new BigDecimal(String.valueOf(m2.get(fields)));
    		if(v1!=null){
    			return v1.compareTo(v2);
    		}
    		return 0;
    	}
    }   
}
