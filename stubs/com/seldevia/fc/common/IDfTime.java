/* Stand-in for the repository client API (com.seldevia.*): a date value. */
package com.seldevia.fc.common;

import java.util.Date;

public interface IDfTime {
	Date getDate();

	int compareTo(IDfTime other);
}
