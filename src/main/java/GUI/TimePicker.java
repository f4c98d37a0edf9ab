/*
 * A clickable 12-hour time field. Clicking the AM/PM, hours, minutes or seconds label selects that
 * part and marks it red, and the up and down buttons step it, carrying into the larger parts.
 * setTime splits seconds since midnight into the parts and getSecondsOfDay joins them again. Each
 * button step redraws the labels and calls refreshPlaybackTime on the PlaybackFrame if one is set.
 */
package GUI;

import caltemex.PlaybackFrame;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Date;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import parser.DateFormatter;

public final class TimePicker extends JPanel {
    private JButton downButton;
    private JPanel buttonPanel;
    private JLabel spacerLabel;
    private JLabel amPmLabel;
    private JLabel minutesLabel;
    private JLabel hoursLabel;
    private JLabel firstColonLabel, secondColonLabel;
    private JLabel secondsLabel;
    private JButton upButton;
    /**
     * 0 for AM and 1 for PM. PM adds 43200 seconds in getSecondsOfDay.
     */
    private int amPm = 0;
    /**
     * Holds 0 to 11, so twelve o'clock is shown as 00.
     */
    private int hours = 0;
    private int minutes = 0;
    private int seconds = 0;
    public int selected = -1;  // -1:nothing, 0:am/pm, 1:hours, 2:minutes, 3:seconds
    PlaybackFrame listener = null;

    public final void setListener(PlaybackFrame listener)
    {
        this.listener = listener;
    }
    public final void setTime(Date time)
    {
        // For example, 13:05:07 is 47107 seconds. That is at least 43200, so the time is PM with
        // 3907 seconds left, giving seconds 7, minutes (3900 % 3600) / 60 = 5 and hours 3600 /
        // 3600 = 1.
        int secondsOfDay = DateFormatter.getSecondsOfDay(time);
        if(secondsOfDay >= 43200)  // PM
        {
            amPm = 1;
            secondsOfDay -= 43200;
        }
        else
        {
            amPm = 0;
        }
        seconds = secondsOfDay % 60;
        secondsOfDay -= seconds;
        minutes = (secondsOfDay % 3600) / 60;
        secondsOfDay -= (minutes * 60);
        hours = (secondsOfDay / 3600);
        // adjust the label
        refreshLabels();
    }
    private void refreshLabels()
    {
        amPmLabel.setText(amPm==0 ? "AM" : "PM");
        // Pads each value to two digits inside spaces, so 5 becomes " 05 ".
        hoursLabel.setText(hours > 9 ? " " + hours + " " : " 0" + hours + " ");
        minutesLabel.setText(minutes > 9 ? " " + minutes + " " : " 0" + minutes + " ");
        secondsLabel.setText(seconds > 9 ? " " + seconds + " " : " 0" + seconds + " ");
    }
    public final int getSecondsOfDay()
    {
        // Inverse of setTime. For example, PM 1:05:07 gives 7 + 300 + 3600 + 43200 = 47107.
        return seconds + minutes*60 + hours*3600 + amPm*43200;
    }

    public TimePicker() {
        initComponents();
    }
    private void initComponents() {
        amPmLabel = new JLabel();
        hoursLabel = new JLabel();
        firstColonLabel = new JLabel();
        minutesLabel = new JLabel();
        secondColonLabel = new JLabel();
        secondsLabel = new JLabel();
        buttonPanel = new JPanel();
        upButton = new JButton();
        downButton = new JButton();
        spacerLabel = new JLabel();

        setMinimumSize(new Dimension(100, 15));
        setPreferredSize(new Dimension(50, 15));
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        amPmLabel.setHorizontalAlignment(SwingConstants.CENTER);
        amPmLabel.setText("AM");
        amPmLabel.setMaximumSize(new Dimension(22, 15));
        amPmLabel.setMinimumSize(new Dimension(22, 15));
        amPmLabel.setPreferredSize(new Dimension(22, 15));
        // Each value label is a click target that makes its part the one the buttons change.
        amPmLabel.addMouseListener(new MouseAdapter () {
                public void mouseClicked (MouseEvent evt) {
                    selectAmPm();
                }
            }
                                   );
        add(amPmLabel);

        hoursLabel.setHorizontalAlignment(SwingConstants.CENTER);
        hoursLabel.setText(" 00 ");
        hoursLabel.addMouseListener(new MouseAdapter () {
                public void mouseClicked (MouseEvent evt) {
                    selectHours();
                }
            }
                                    );
        add(hoursLabel);

        firstColonLabel.setHorizontalAlignment(SwingConstants.CENTER);
        firstColonLabel.setText(":");
        add(firstColonLabel);

        minutesLabel.setHorizontalAlignment(SwingConstants.CENTER);
        minutesLabel.setText(" 00 ");
        minutesLabel.addMouseListener(new MouseAdapter () {
                public void mouseClicked (MouseEvent evt) {
                    selectMinutes();
                }
            }
                                      );
        add(minutesLabel);

        secondColonLabel.setHorizontalAlignment(SwingConstants.CENTER);
        secondColonLabel.setText(":");
        add(secondColonLabel);

        secondsLabel.setHorizontalAlignment(SwingConstants.CENTER);
        secondsLabel.setText(" 00 ");
        secondsLabel.addMouseListener(new MouseAdapter () {
                public void mouseClicked (MouseEvent evt) {
                    selectSeconds();
                }
            }
                                      );
        add(secondsLabel);

        buttonPanel.setMinimumSize(new Dimension(25, 15));
        buttonPanel.setPreferredSize(new Dimension(25, 15));
        // Two rows stack the up button above the down button in the narrow button panel.
        buttonPanel.setLayout(new GridLayout(2, 0));

        upButton.setMaximumSize(new Dimension(18, 7));
        upButton.setMinimumSize(new Dimension(18, 7));
        upButton.setPreferredSize(new Dimension(18, 7));
        upButton.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent evt) {
                    increment();
                }
            }
                                     );
        buttonPanel.add(upButton);

        downButton.setMaximumSize(new Dimension(18, 7));
        downButton.setMinimumSize(new Dimension(18, 7));
        downButton.setPreferredSize(new Dimension(18, 7));
        downButton.addActionListener(new ActionListener() {
                public void actionPerformed (ActionEvent evt) {
                    decrement();
                }
            }
                                   );
        buttonPanel.add(downButton);

        add(buttonPanel);

        spacerLabel.setText("        ");
        add(spacerLabel);

    }

    /**
     * Steps the selected part up by one and carries upward. Seconds 59 to 0 adds a minute, minutes
     * 59 to 0 adds an hour, and hours 11 to 0 flips AM/PM, so PM 11:59:59 becomes AM 00:00:00.
     * With nothing selected (-1), no value changes, but the labels are still redrawn and the
     * listener still refreshes.
     */
    private void increment() {
    	switch(selected)
    	{
	    	case 0:
	    		amPm++;
	    		if(amPm==2) amPm=0;
	    		break;
    		case 1:
    			hours++;
    			if(hours==12)
    			{
    				hours=0;
    				amPm++;
    				if(amPm==2) amPm=0;
    			}
	    		break;
	    	case 2:
	    		minutes++;
	    		if(minutes==60)
	    		{
	    			minutes=0;
	    			hours++;
	    			if(hours==12)
	    			{
	    				hours=0;
	    				amPm++;
	    				if(amPm==2) amPm=0;
	    			}
	    		}
	    		break;
	    	case 3:
	    		seconds++;
	    		if(seconds==60)
	    		{
	    			seconds=0;
	    			minutes++;
	    			if(minutes==60)
	    			{
	    				minutes=0;
	    				hours++;
	    				if(hours==12)
	    				{
	    					hours=0;
	    					amPm++;
	    					if(amPm==2) amPm=0;
	    				}
	    			}
	    		}
	    		break;
    	}
    	refreshLabels();
        if (listener != null)
            listener.refreshPlaybackTime();
    }
    /**
     * Mirror of increment with borrows. For example, AM 00:00:00 minus one second becomes PM
     * 11:59:59.
     */
    private void decrement() {
    	switch(selected)
    	{
    	case 0:
    		amPm--;
    		if(amPm==-1) amPm=1;
    		break;
    	case 1:
			hours--;
			if(hours==-1)
			{
				hours=11;
				amPm--;
				if(amPm==-1) amPm=1;
			}
    		break;
    	case 2:
    		minutes--;
    		if(minutes==-1)
    		{
    			minutes=59;
    			hours--;
    			if(hours==-1)
    			{
    				hours=11;
    				amPm--;
    				if(amPm==-1) amPm=1;
    			}
    		}
    		break;
    	case 3:
    		seconds--;
    		if(seconds==-1)
    		{
    			seconds=59;
    			minutes--;
    			if(minutes==-1)
    			{
    				minutes=59;
    				hours--;
    				if(hours==-1)
    				{
    					hours=11;
    					amPm--;
    					if(amPm==-1) amPm=1;
    				}
    			}
    		}
    		break;
	}
        refreshLabels();
        if (listener != null)
            listener.refreshPlaybackTime();
    }
    
    
    /**
     * Restores the look and feel's label colour on all four parts, so only the newly selected part
     * ends up red.
     */
    private void resetForeground()
    {
    	amPmLabel.setForeground(UIManager.getColor("Label.foreground"));

        hoursLabel.setForeground(UIManager.getColor("Label.foreground"));
        minutesLabel.setForeground(UIManager.getColor("Label.foreground"));
        secondsLabel.setForeground(UIManager.getColor("Label.foreground"));
    }
    /**
     * Selecting only marks the part. Values change only when a button is pressed.
     */
    private void selectAmPm()
    {
    	resetForeground();
        amPmLabel.setForeground(Color.RED);
        selected = 0;
    }
    private void selectHours()
    {
    	resetForeground();
        hoursLabel.setForeground(Color.RED);
        selected = 1;
        this.updateUI();
    }
    private void selectMinutes()
    {
    	resetForeground();
        minutesLabel.setForeground(Color.RED);
        selected = 2;
    }
    private void selectSeconds()
    {
    	resetForeground();
        secondsLabel.setForeground(Color.RED);
        selected = 3;
    }
}
