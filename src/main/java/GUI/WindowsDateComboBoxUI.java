/*
 * Windows combo delegate whose drop-down is the owner's month calendar instead of a list.
 * DateComboBox.updateUI uses it whenever the active look and feel supplies a Windows combo
 * delegate.
 */
package GUI;

import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import java.util.Date;

import javax.swing.plaf.basic.ComboPopup;

final class WindowsDateComboBoxUI extends WindowsComboBoxUI {
    DateComboBox combo;
    Date minDate = null;
    Date maxDate = null;
    private final DateComboBox owner;
    public WindowsDateComboBoxUI(DateComboBox owner, DateComboBox combo) {
    	this.owner = owner;
        this.combo=combo;
    }//constructor
    
    public WindowsDateComboBoxUI(DateComboBox owner, DateComboBox combo, Date startTime, Date endTime) {
    	this.owner = owner;
        this.combo=combo;
        this.minDate = startTime;
        this.maxDate = endTime;
    }
    
    /**
     * Runs when the delegate is installed. If either bound is null, the calendar is built with no
     * highlighted range.
     */
    protected final ComboPopup createPopup() {
        if (minDate == null || maxDate == null)
            return owner.new CalendarPopup(combo);
        else
            return owner.new CalendarPopup(combo, minDate, maxDate);
    }//createPopup

}
