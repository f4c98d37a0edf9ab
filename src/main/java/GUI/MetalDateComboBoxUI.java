/*
 * Metal combo delegate whose drop-down is the owner's month calendar instead of a list.
 * DateComboBox.updateUI uses it whenever the active look and feel supplies a Metal combo delegate.
 */
package GUI;

import java.util.Date;

import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

final class MetalDateComboBoxUI extends MetalComboBoxUI {
    DateComboBox combo; 
    Date minDate = null;
    Date maxDate = null;
    private final DateComboBox owner;
    public MetalDateComboBoxUI(DateComboBox owner, DateComboBox combo) {
    	this.owner = owner;
        this.combo=combo;
    }//constructor
    
    public MetalDateComboBoxUI(DateComboBox owner, DateComboBox combo, Date startTime, Date endTime) {
    	this.owner = owner;
        this.combo=combo;
        this.minDate = startTime;
        this.maxDate = endTime;
    }
    
    /**
     * Runs when the delegate is installed. If either bound is null, the calendar shows no
     * highlighted range.
     */
    protected final ComboPopup createPopup() {
        if (minDate == null || maxDate == null)
            return owner.new CalendarPopup(combo);
        else
            return owner.new CalendarPopup(combo, minDate, maxDate);
    }//createPopup

}
