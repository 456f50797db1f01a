/*
 * Provides one lazily created factory whose comparator orders "yyyy-MM-dd" date strings newest
 * first.
 */
package com.quarinor.phicloud.util;

import java.util.Comparator;

public class DateSortFactory {
	private static DateSortFactory instance = null;

	private DateSortFactory() {
	}


	public static DateSortFactory getInstance() {
		if (instance == null) {
			instance = new DateSortFactory();
		}
		return instance;
	}

	public DateSortFactory.DateComparator createComparator() {
		return new DateSortFactory.DateComparator();
	}


	/**
	 * An inner class, so each comparator holds a reference to the factory instance.
	 */
	public class DateComparator implements Comparator {
		@Override
		public int compare(Object obj1, Object obj2) {
			int result = 0;
			try {
				String date1 = (String) obj1;
				String date2 = (String) obj2;
				long a = DateUtils.parseDateWithPattern(date1, "yyyy-MM-dd");
				long b = DateUtils.parseDateWithPattern(date2, "yyyy-MM-dd");
				// If a is later than b the result is -1, if earlier it is 1, and if equal it is 0;
				// any exception, including a ClassCastException for a non-String, gives 1.
				if (a != b) {
					if (a < b) {
						result = 1;
					} else {
						result = a == b ? 0 : -1;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				result = 1;
			}

			return result;
		}
	}
}
