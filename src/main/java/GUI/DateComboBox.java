/*
 * A date-picking combo box whose text shows a single yyyy-MM-dd date and whose drop-down is a
 * month calendar instead of a list. updateUI picks a combo delegate that matches the current look
 * and feel, and that delegate's createPopup builds a CalendarPopup with or without the min/max
 * range. A new range therefore reaches the popup only after setRange rebuilds the UI. The popup
 * shares its Calendar with the navigation, day and today listeners. Those listeners move the
 * calendar and write the chosen date back through setSelectedItem, and DayListener also calls
 * setSelectedDate, which notifies the PlaybackFrame if one is set.
 */
package GUI;

import com.sun.java.swing.plaf.motif.MotifComboBoxUI;
import com.sun.java.swing.plaf.windows.WindowsComboBoxUI;

import caltemex.PlaybackFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.plaf.ComboBoxUI;
import javax.swing.plaf.basic.ComboPopup;
import javax.swing.plaf.metal.MetalComboBoxUI;

import parser.DateFormatter;

public final class DateComboBox extends JComboBox
{
    /**
     * The shown text and the parsing in CalendarPopup.show both use this pattern. If it changes,
     * the calendar opens on the current month only when the text still parses.
     */
    protected SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Date behind the displayed text, set to the current moment at construction. getDayStart and
     * setSelectedTime work from it.
     */
    private Date selectedDate = null;
    private Date minDate = null;
    private Date maxDate = null;
    /**
     * Told to refresh its playback time when setSelectedDate runs. Null means nobody is notified.
     */
    PlaybackFrame listener = null;
    
    public DateComboBox() {
    	
        getEditor().getEditorComponent();
        selectedDate = new Date();
        setSelectedItem(dateFormat.format(selectedDate));
    }
    /**
     * Stores copies of the bounds, so later changes to the caller's Date objects do not move the
     * range.
     */
    public final void setRange(Date startTime, Date endTime, Date selectedTime)
    {
    	minDate = new Date(startTime.getTime());
    	maxDate = new Date(endTime.getTime());
    	// The range is half-open by milliseconds: selectedTime is kept only if start <= selected <
    	// end. For example, a selected time equal to endTime is replaced with the current time.
    	if(selectedTime.getTime() >= startTime.getTime() && selectedTime.getTime() < endTime.getTime())
    		selectedDate = new Date(selectedTime.getTime());
    	else
    		selectedDate = new Date();
    	setSelectedItem(dateFormat.format(selectedDate));
    	// Rebuilds the UI delegate so that createPopup runs again and the new popup receives
    	// minDate and maxDate. Without this, the old popup keeps its old range or none.
    	this.updateUI();
    }
    public final void setListener(PlaybackFrame listener)
    {
        this.listener = listener;
    }
    /**
     * Keeps the given object itself, not a copy, and leaves the displayed text alone. DayListener
     * sets the text first and then calls this.
     */
    public final void setSelectedDate(Date date)
    {
        selectedDate = date;
        try
        {
            if(listener != null)
            	listener.refreshPlaybackTime();
        }
        catch (Exception e)
        {
            // Failures inside the listener are printed and swallowed, so a failed refresh does not
            // break the day click that triggered it.
            System.out.println(e + " exception happens while refreshing the playback time");
        }
    }
    /**
     * Moves the stored date to the given instant in place and shows its day. It does nothing until
     * setRange has set both bounds. Because setSelectedDate keeps the caller's object, this
     * setTime also changes that object.
     */
    public final void setSelectedTime(Date time)
    {
        if (minDate == null || maxDate == null)
            return;
        selectedDate.setTime(time.getTime());
        setSelectedItem(dateFormat.format(selectedDate));
    }
    public final Date getDayStart()
    {
    	// Subtracts the seconds since midnight, in milliseconds, from the stored instant. For
    	// example, if getSecondsOfDay reports 3630, the result is 3,630,000 ms earlier than the
    	// selected time.
    	return new Date(selectedDate.getTime() - DateFormatter.getSecondsOfDay(selectedDate) * 1000);
    }

    /**
     * The model is emptied and given only the new value, so after this call the combo holds
     * exactly one item: the text being shown.
     */
    public final void setSelectedItem(Object object) {
        removeAllItems();
        addItem(object);
        super.setSelectedItem(object);
    }

    /**
     * Called by Swing on a look-and-feel change and by setRange. It asks UIManager for the normal
     * delegate only to learn which family is active, then installs the matching date subclass. The
     * first call comes from the JComboBox constructor, before this class's field initializers have
     * run, so only fields that tolerate their default null values are read here.
     */
    public final void updateUI() {
        ComboBoxUI comBoxUI=(ComboBoxUI)UIManager.getUI(this);

        // Each branch passes this combo both as the outer instance for CalendarPopup and as the
        // combo the popup serves. If either bound is missing, the popup gets no highlighted range.
        if (comBoxUI instanceof MetalComboBoxUI) {
            if (minDate == null || maxDate == null) {
                comBoxUI = new MetalDateComboBoxUI(this, this);
            } else {
                comBoxUI = new MetalDateComboBoxUI(this, this, minDate, maxDate);
            }
        } else if (comBoxUI instanceof MotifComboBoxUI) {
            System.out.println("MotifComboBoxUI");

            if (minDate == null || maxDate == null) {
                comBoxUI = new MotifDateComboBoxUI(this, this);
            } else {
                comBoxUI = new MotifDateComboBoxUI(this, this, minDate, maxDate);
            }
        } else if (comBoxUI instanceof WindowsComboBoxUI) {
            System.out.println("WindowsComboBoxUI");
            if (minDate == null || maxDate == null) {
                comBoxUI = new WindowsDateComboBoxUI(this, this);
            } else {
                comBoxUI = new WindowsDateComboBoxUI(this, this, minDate, maxDate);
            }
        } else {
        	// Any other look and feel falls back to the basic delegate. It loses that look and
        	// feel's own combo styling but still gets the calendar.
        	if (minDate == null || maxDate == null) {
                comBoxUI = new BasicDateComboBoxUI(this, this);
            } else {
                comBoxUI = new BasicDateComboBoxUI(this, this, minDate, maxDate);
            }
        }
        // Installing the delegate makes it create its popup through the overridden createPopup.
        setUI(comBoxUI);
    }//updateUI

    /**
     * Calendar drop-down used as the combo's ComboPopup. It has a navigation row built once, plus
     * a day grid that updateCalendar rebuilds from calendar whenever the month moves or the popup
     * opens. The same object listens to the combo's mouse events to open and close itself.
     */
    final class CalendarPopup
        implements ComboPopup, MouseMotionListener, MouseListener,
                   KeyListener, PopupMenuListener {
        protected DateComboBox  combo;
        /**
         * Month on display and, after a day click, the chosen day. NavigationListener, DayListener
         * and TodayListener read and change it directly.
         */
        protected Calendar calendar;
        protected JPopupMenu popupMenu;
        protected JLabel monthLabel;
        protected JPanel daysPanel = null;
        protected SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM");
        protected Color selectionBackground;
        protected Color selectionForeground;
        protected Color background;
        protected Color foreground;
        /**
         * Foreground for the days between minDate and maxDate.
         */
        protected Color rangeColor = Color.RED;
        private Date minDate = null;
        private Date maxDate = null;
        /**
         * Months as yyyyMM integers, filled by updateCalendar only while both bounds are set.
         */
        int minMonth, maxMonth, currentMonth;
        /**
         * Inclusive first and last highlighted day of the shown month, or -1 for both when nothing
         * is highlighted.
         */
        int rangeStartDay, rangeEndDay;

        // X ComboPopup interface
        protected JList list = new JList();
        // X ComboPopup interface
        
        public CalendarPopup(DateComboBox comboBox) {
            combo=comboBox;
            calendar=Calendar.getInstance();
            // Colours are read once, so they follow the look and feel active when the popup is
            // built. updateUI makes a new popup when the look and feel changes.
            background=UIManager.getColor("ComboBox.background");
            foreground=UIManager.getColor("ComboBox.foreground");
            selectionBackground=UIManager.getColor("ComboBox.selectionBackground");
            selectionForeground=UIManager.getColor("ComboBox.selectionForeground");
            buildPopup();
        }
        public CalendarPopup(DateComboBox comboBox, Date startTime, Date endTime) {
            combo=comboBox;
            calendar=Calendar.getInstance();
            background=UIManager.getColor("ComboBox.background");
            foreground=UIManager.getColor("ComboBox.foreground");
            selectionBackground=UIManager.getColor("ComboBox.selectionBackground");
            selectionForeground=UIManager.getColor("ComboBox.selectionForeground");
            
            
            // No copies are made here. The delegate passes in the combo's own bound objects.
            minDate = startTime;
    		maxDate = endTime;
            // Only the navigation row is built now. The day grid is added by updateCalendar on the
            // first show.
            buildPopup();
        }

        private void buildPopup() {
            // buildNavPanel
            JPanel navPanel=new JPanel();
            navPanel.setLayout(new BoxLayout(navPanel,BoxLayout.X_AXIS));
            navPanel.setBackground(background);
            navPanel.setOpaque(true);
            // Each arrow label moves the calendar by one year or one month through its
            // NavigationListener, which then calls updateCalendar.
            JLabel previousYearLabel=createNavLabel(Calendar.YEAR,-1);
            previousYearLabel.setText("<<");
            previousYearLabel.setToolTipText("PreviousYear");
            navPanel.add(Box.createHorizontalStrut(12));
            navPanel.add(previousYearLabel);
            navPanel.add(Box.createHorizontalStrut(12));
            
            JLabel previousMonthLabel=createNavLabel(Calendar.MONTH,-1);
            previousMonthLabel.setText("<");
            previousMonthLabel.setToolTipText("PreviousMonth");
            navPanel.add(previousMonthLabel);      // add to the GUI

            monthLabel=new JLabel("",JLabel.CENTER);
            monthLabel.setForeground(foreground);
            navPanel.add(Box.createHorizontalGlue());
            navPanel.add(monthLabel);
            navPanel.add(Box.createHorizontalGlue());

            JLabel nextMonthLabel=createNavLabel(Calendar.MONTH,1);
            nextMonthLabel.setText(">");
            nextMonthLabel.setToolTipText("NextMonth");
            navPanel.add(nextMonthLabel);

            JLabel nextYearLabel=createNavLabel(Calendar.YEAR,1);
            nextYearLabel.setText(">>");
            nextYearLabel.setToolTipText("NextYear");
            navPanel.add(Box.createHorizontalStrut(12));
            navPanel.add(nextYearLabel);
            navPanel.add(Box.createHorizontalStrut(12));

            // BorderLayout keeps the navigation row at NORTH and leaves CENTER for the day grid
            // that updateCalendar swaps in.
            popupMenu=new JPopupMenu();
            popupMenu.setBorder(BorderFactory.createLineBorder(Color.black));
            popupMenu.setLayout(new BorderLayout());
            popupMenu.setBackground(background);
            // Listening to its own menu lets popupMenuWillBecomeInvisible record whether the
            // pointer was over the combo when the menu closed.
            popupMenu.addPopupMenuListener(this);
            popupMenu.add(BorderLayout.NORTH,navPanel);
        }//buildPopup
        
        private JLabel createNavLabel(int calendarField,int amount) {
            JLabel label=new JLabel();
            Border hoverBorder=new EtchedBorder();
            // An empty border with the etched border's insets keeps the label the same size when
            // the hover border replaces it, so the row does not shift.
            Border normalBorder=new EmptyBorder(hoverBorder
                      .getBorderInsets(new JLabel()));
            label.setBorder(normalBorder);
            label.setForeground(foreground);
            label.addMouseListener(new NavigationListener(this,calendarField,
                           amount,label,hoverBorder,normalBorder));
            return label;
        }//createNavLabel
        protected final void updateCalendar() {
            monthLabel.setText(monthFormat.format(calendar.getTime()));
            // Without removing the previous grid, its stale day labels would stay in the menu
            // alongside the new ones.
            if (daysPanel != null) {
                popupMenu.remove(daysPanel);
            }
            // Zero rows with seven columns lets the grid add as many week rows as the labels need.
            daysPanel=new JPanel(new GridLayout(0,7));
            daysPanel.setBackground(background);
            daysPanel.setOpaque(true);
            // Works on a clone, so stepping through weekday names leaves the displayed month
            // unchanged.
            Calendar daysCalendar=(Calendar)calendar.clone();
            // add day names
            daysCalendar.set(Calendar.DAY_OF_WEEK,daysCalendar.getFirstDayOfWeek());
            // Starts at the locale's first day of the week and rolls forward seven times. roll
            // wraps within the week, so every weekday appears exactly once.
            for (int i=0;i < 7;i++) {
                // Calendar numbers weekdays from SUNDAY = 1 to SATURDAY = 7, which the chain below
                // maps to short names.
                int day=daysCalendar.get(Calendar.DAY_OF_WEEK);
                JLabel dayLabel=new JLabel();
                dayLabel.setHorizontalAlignment(JLabel.CENTER);
                dayLabel.setForeground(foreground);
                // short name of the day
                if(day==1) dayLabel.setText("Sun");
                else if(day==2) dayLabel.setText("Mon");
                else if(day==3) dayLabel.setText("Tue");
                else if(day==4) dayLabel.setText("Wed");
                else if(day==5) dayLabel.setText("Thu");
                else if(day==6) dayLabel.setText("Fri");
                else if(day==7) dayLabel.setText("Sat");
                daysPanel.add(dayLabel);
                daysCalendar.roll(Calendar.DAY_OF_WEEK,true);
            }//for
            // Reset before each rebuild, so a month outside the range, or no range at all, shows
            // no red days.
            rangeEndDay = -1;
            rangeStartDay = -1;
            if(minDate != null && maxDate != null) {
                // months as yyyyMM numbers, so that years compare too
                minMonth = Integer.parseInt(monthFormat.format(minDate).replace("-", ""));
                // Removing the dash leaves the year digits before the month digits, so plain
                // integer order matches calendar order across year boundaries.
                maxMonth = Integer.parseInt(monthFormat.format(maxDate).replace("-", ""));
                currentMonth = Integer.parseInt(monthFormat.format(calendar.getTime()).replace("-", ""));
                // Months strictly between the bounds are red from day 1 to their last day.
                if (currentMonth >= minMonth && currentMonth <= maxMonth) {
                	rangeStartDay = 1;
                	rangeEndDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                	// The months holding a bound are trimmed to that bound's day. For example, if
                	// minDate falls on the 20th of a 31-day shown month and maxDate is in a later
                	// month, days 20 to 31 are red.
                	if (currentMonth == minMonth)
                		rangeStartDay = DateFormatter.getDayOfMonth(minDate);
                	if (currentMonth == maxMonth)
                		rangeEndDay = DateFormatter.getDayOfMonth(maxDate);
                }
            }
            // add empty days to the start of month
            Calendar tempCalendar=(Calendar)calendar.clone();
            tempCalendar.set(Calendar.DAY_OF_MONTH,1);
            int start=tempCalendar.get(Calendar.DAY_OF_WEEK);
            // Adding 7 before the modulo keeps the count non-negative. With Monday (2) as the
            // first day and the 1st on a Sunday (1), (1 - 2 + 7) % 7 = 6 blanks; with Sunday first
            // it gives 0.
            for (int i=0;i < (start - tempCalendar.getFirstDayOfWeek() + 7) % 7;i++) {
                daysPanel.add(new JLabel(""));
            }
            // add one label per day
            int end=tempCalendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            // The day count comes from the shown month, so February gets 28 or 29 labels.
            for (int i=1;i <= end;i++) {
                JLabel dayLabel=new JLabel(String.valueOf(i));
                dayLabel.setHorizontalAlignment(JLabel.CENTER);
                if(rangeStartDay == -1)
                	dayLabel.setForeground(foreground);
                else if(i >= rangeStartDay && i <= rangeEndDay)
                	dayLabel.setForeground(rangeColor);
                else
                	dayLabel.setForeground(foreground);
                // Each listener remembers its day number and writes it into calendar when the
                // label is released.
                dayLabel.addMouseListener(new DayListener(this,dayLabel,i));
                daysPanel.add(dayLabel);
            }//for
            JLabel todayLabel=new JLabel();
            todayLabel.setHorizontalAlignment(JLabel.CENTER);
            todayLabel.setForeground(foreground);
            todayLabel.setText("Today");
            todayLabel.addMouseListener(new TodayListener(this,todayLabel));
            // Adding at CENTER fills the slot the removed grid held, and pack resizes the menu for
            // the new row count.
            popupMenu.add("Center",daysPanel);
            popupMenu.pack();
        }//updateCalendar
        public final void show() {
            // update date
            try {
                // If the text is missing or does not parse with the combo's dateFormat, the
                // exception is ignored and the calendar keeps the month it last showed.
                String text=combo.getSelectedItem().toString();
                Date date=dateFormat.parse(text);
                calendar.setTime(date);
            }
            catch (Exception ignore) {
            	
            }
            updateCalendar();
            // Placed at the combo's bottom-left corner, so it drops directly under the field.
            popupMenu.show(combo,0,combo.getHeight());
        }//show
        public final void hide() {
            popupMenu.setVisible(false);
        }//hide
        public final boolean isVisible() {
            return popupMenu.isVisible();
        }//isVisible

        // X ComboPopup interface
        public final JList getList() {
            // Returned only to satisfy ComboPopup. Nothing in this class puts items into it.
            return list;
        }
        /**
         * Returning this makes BasicComboBoxUI install this popup's mouse and key handlers on the
         * combo.
         */
        public final MouseListener getMouseListener() {
            return this;
        }
        public final MouseMotionListener getMouseMotionListener() {
            return this;
        }
        public final KeyListener getKeyListener() {
            return this;
        }
        public final void uninstallingUI() {
        }
        // X ComboPopup interface

        public final void mouseDragged(MouseEvent e) {
        }

        public final void mouseMoved(MouseEvent e) {
        }

        // MouseListener
        public final void mouseClicked(MouseEvent e) {
            // Only a left click on an enabled combo toggles the popup.
            if (!SwingUtilities.isLeftMouseButton(e)) {
                return;
            }
            if (!combo.isEnabled()) {
                return;
            }
            // Focus goes to the editor when the combo is editable, so typing continues there.
            if (combo.isEditable()) {
                combo.getEditor().getEditorComponent().requestFocus();
            }
            else {
                combo.requestFocus();
            }
            togglePopup();
        }
        /**
         * When the menu is open, or has just closed itself because this same click landed on the
         * combo, the click only hides it. skipToggle is then cleared so the next click opens it
         * again.
         */
        private void togglePopup() {
            if (isVisible() || skipToggle) {
                hide();
            }
            else {
                show();
            }
            skipToggle=false;
        }

        public final void mousePressed(MouseEvent e) {
        }

        public final void mouseReleased(MouseEvent e) {
        }

        /**
         * Tracks whether the pointer is over the combo, for popupMenuWillBecomeInvisible.
         */
        public final void mouseEntered(MouseEvent e) {
            hovering=true;
        }

        public final void mouseExited(MouseEvent e) {
            hovering=false;
        }//mouseExited
        // MouseListener

        // KeyListener
        public final void keyTyped(KeyEvent e) {
        }

        public final void keyPressed(KeyEvent e) {
        }

        public final void keyReleased(KeyEvent e) {
            System.out.println("key released");
        }
        // KeyListener
        protected boolean hovering=false;
        /**
         * Set when the menu closes while the pointer is over the combo, so that togglePopup does
         * not reopen it on the click that caused the close.
         */
        protected boolean skipToggle=false;

        // PopupMenuListener
        public final void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            skipToggle=hovering;
        }

        public final void popupMenuWillBecomeVisible(PopupMenuEvent e) {
        }

        public final void popupMenuCanceled(PopupMenuEvent e) {
        }
    }
}
