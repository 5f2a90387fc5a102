/*
 * An event object that carries its source together with an XPDatasheetUploader reference, read
 * back through title().
 */
package com.bellavik.parts;

import java.util.EventObject;

public class UploadEvent extends EventObject{

	private static final long serialVersionUID = 1L;
	
	private XPDatasheetUploader _title;
	
	public UploadEvent (Object source, XPDatasheetUploader title){
		super (source);
		this._title = title;
	}
	
    public XPDatasheetUploader title() {
        return _title;
    }
}
