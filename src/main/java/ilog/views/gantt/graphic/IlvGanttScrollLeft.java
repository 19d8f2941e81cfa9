/*
 * Binds the Left arrow key, or a given key stroke, on a Gantt sheet. Each press moves the time
 * axis right by a quarter of the view width, showing earlier times. The scroll stops once the
 * reference date reaches the left edge of the view. Views that are not Gantt sheets return false.
 */
package ilog.views.gantt.graphic;

import ilog.views.IlvAccelerator;
import ilog.views.IlvManagerView;
import ilog.views.IlvTransformer;

import java.awt.event.KeyEvent;
import java.util.Calendar;
import java.util.Date;

import javax.swing.KeyStroke;

class IlvGanttScrollLeft extends IlvAccelerator
{
	/**
	 * Lower bound of the visible time range. It is set once when the accelerator is built.
	 */
	Date referenceDate;

	public IlvGanttScrollLeft()
	{
		super(KeyEvent.KEY_PRESSED,KeyEvent.VK_LEFT,0);
		this.initReferenceDate();
	}
	
	public IlvGanttScrollLeft(KeyStroke keyStroke)
	{
		super(KeyEvent.KEY_PRESSED,keyStroke.getKeyCode(),keyStroke.getModifiers());
		this.initReferenceDate();
	}

	private void initReferenceDate() {
		Calendar cal = Calendar.getInstance();
		// Clearing the calendar first makes the hour and smaller fields of the reference date
		// zero.
		cal.clear();
		// January 1st of year 1
		cal.set(1, 0, 1);
		
		this.referenceDate = cal.getTime(); 
	}

	protected boolean handleEvent(IlvManagerView t) 
	{
		if (!(t instanceof IlvGanttSheet))
		{
			return false;
		}
		IlvGanttSheet ganttSheet = (IlvGanttSheet) t;
		int dx = t.getSize().width >> 2;
		
		// Do not scroll left of the reference date
		IlvTransformer transformer = new IlvTransformer(t.getTransformer());
		IlvTimeConverter tc = ganttSheet.getTimeConverter() ;
		double refUnits = tc.getUnits(referenceDate);
		// The reference date's screen x is originUnits plus x0, because x11 scales time units to
		// pixels.
		double originUnits = transformer.getx11() * refUnits;
		// If the shifted reference date would lie right of the left edge, x0 is set to
		// -originUnits so that it sits exactly at x = 0.
		if (originUnits + transformer.getx0() + dx > 0)
			transformer.setValues(-originUnits, transformer.gety0());
		else
			transformer.setValues(transformer.getx0() + dx, transformer.gety0());
		t.setTransformer(transformer);
		t.repaint();
		return true;
	}
}
