/*
 * A Swing action named Exit that asks the active frame to close through a window-closing event.
 */
package com.bellavik.parts;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;

public class ExitAction extends AbstractAction {
	
	private static final long serialVersionUID = 1L;
	
	public ExitAction(){
		super("Exit");
		// X is the action's keyboard mnemonic.
		putValue(MNEMONIC_KEY, KeyEvent.VK_X);
	}
	
	public void actionPerformed(ActionEvent e){
		// Send a window closing event to the active frame
		for( Frame frame : Frame.getFrames() )
			if( frame.isActive() ){
				// The frame's own close handling then runs, as if its window were closed.
				WindowEvent windowClosing = new WindowEvent(frame, WindowEvent.WINDOW_CLOSING);
				frame.dispatchEvent(windowClosing);
			}
	}
}
