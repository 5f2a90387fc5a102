/*
 * A Runnable whose run method does nothing when executed.
 */
package com.bellavik.parts;

public class SQLite implements Runnable{
	
	@Override
	public void run() {
	};

	
}
