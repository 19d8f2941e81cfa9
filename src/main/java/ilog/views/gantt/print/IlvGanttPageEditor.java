/*
 * Builds a settings tab with three titled sections (print range with a fit-to-pages row, table
 * view, page order) and keeps its own copy of a Gantt printable document's print settings in
 * fields. setDocument copies the document's values into those fields and then into the widgets;
 * validateFields parses and checks the widgets and, when asked to apply, copies them back into the
 * fields. Most getters return those fields, so a caller reads them after a successful validation,
 * while getPageOrder reads the radio buttons directly. The "all" range is the chart's full time
 * span, taken from the Gantt sheet's bounding box, and the column field's upper bound follows the
 * chart table's column count.
 */
package ilog.views.gantt.print;

import ilog.views.IlvUtil;
import ilog.views.gantt.graphic.IlvGanttSheet;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This class is a tab seen in the
 * {@link ilog.views.gantt.print.IlvGanttDocumentSetupDialog}
 * class. It is responsible for letting you set:
 * <ul>
 * <li>
 * The start and end time of the time range that will be printed.
 * </li>
 * <li>
 * The table column count.
 * </li>
 * <li>
 * The position of the divider between the table pane and the schedule pane in
 * the destination Gantt chart.
 * </li>
 * <li>
 * A boolean value that lets you decide whether or not to repeat the table
 * content on each printed page. See {@link #getRepeatTable()}.
 * </li>
 * <li>
 * The page traversal order.
 * </li>
 * <li>
 * The pages per band count.
 * </li>
 * </ul>
 * @see IlvGanttPrintableDocument
 * @see IlvGanttDocumentSetupDialog
 */
class IlvGanttPageEditor
    extends JPanel {

    /**
     * One medium date-and-time format both displays and parses the start and end fields, so text
     * typed by the user must match it to validate.
     */
    private DateFormat dateFormat;
    /**
     * Last accepted settings: filled by setDocument and replaced only when validateFields applies
     * changes.
     */
    private Date startDate;
    private Date endDate;
    private boolean flag;
    private int columns;
    /**
     * Whole-percentage form of the document's fractional divider position.
     */
    private int divider;
    private int pagesPerBand;
    private boolean repeatTable;
    private int pageOrder;
    /**
     * The pages, columns and divider fields are backed by bounded number documents that refuse
     * typed text unless the result is a number in range; the start and end fields are plain text
     * fields.
     */
    private JTextField pagesField;
    private JTextField startField;
    private JTextField endField;
    private JTextField columnsField;
    private JTextField dividerField;
    private JCheckBox printTableCheckBox;
    private JRadioButton allRadioButton;
    private JRadioButton datesRadioButton;
    private JRadioButton downThenOverRadioButton;
    private JRadioButton overThenDownRadioButton;
    /**
     * Either icon is null if its image failed to load.
     */
    private Icon overDownIcon;
    private Icon downOverIcon;
    private JLabel pageOrderIconLabel;

    /**
     * Supplies the initial settings and the chart used for the full time span and the table column
     * count.
     */
    private IlvGanttPrintableDocument document;

    /**
     * Constructs a new <code>IlvGanttPageEditor</code> object.
     * @param doc The printable document.
     */
    public IlvGanttPageEditor(IlvGanttPrintableDocument doc) {
        super();
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
                                                    DateFormat.MEDIUM);
        // Widgets must exist before setDocument runs, because it writes the document's values into
        // them.
        buildPanels();
        setDocument(doc);
    }

    /**
     * Sets the document.
     * @param doc The printable document.
     */
    public void setDocument(IlvGanttPrintableDocument doc) {
        document = doc;
        startDate = doc.getStart();
        endDate = doc.getEnd();
        columns = doc.getTableColumnCount();
        // Example: a divider position of 0.25 becomes 25; the cast truncates, so 0.257 also
        // becomes 25.
        divider = (int)(doc.getDividerPosition() * 100);
        pagesPerBand = doc.getPagesPerBand();
        repeatTable = doc.getRepeatTable();
        pageOrder = doc.getPageOrder();
        updateFields();
    }

    /**
     * Stacks the three sections in one column, rows 1 to 3, each stretching in both directions
     * with equal weight.
     */
    private void buildPanels() {
        setLayout(new GridBagLayout());
        JPanel rangePanel = createRangePanel();
        JPanel viewPanel = createViewPanel();
        JPanel orderPanel = createOrderPanel();
        add(rangePanel, new GridBagConstraints(0, 1, 1, 1, 1, 1,
                                               GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH,
                                               new Insets(0, 0, 0, 0),
                                               0, 0));
        add(viewPanel, new GridBagConstraints(0, 2, 1, 1, 1, 1,
                                              GridBagConstraints.CENTER,
                                              GridBagConstraints.BOTH,
                                              new Insets(0, 0, 0, 0),
                                              0, 0));
        add(orderPanel, new GridBagConstraints(0, 3, 1, 1, 1, 1,
                                               GridBagConstraints.CENTER,
                                               GridBagConstraints.BOTH,
                                               new Insets(0, 0, 0, 0),
                                               0, 0));
    }

    /**
     * Loads an image from the resources folder relative to this class; on failure it prints the
     * name and the exception to standard error and returns null.
     */
    private Icon loadIcon(String iconName) {
        try {
            Image im =
                IlvUtil.GetImageFromFile(getClass(), "resources/" + iconName);
            return new ImageIcon(im);
        } catch (Exception e) {
            System.err.println("Cannot load " + iconName);
            System.err.println(e);
        }
        return null;
    }

    /**
     * Keys are prefixed with the tab's name, so "All" looks up "IlvGanttPageEditor.All".
     */
    private String getMessage(String message) {
        return IlvGanttMessagesSupport.getMessage("IlvGanttPageEditor."+
                                                  message);
    }

    private char getMnemonic(String message) {
        return IlvGanttMessagesSupport.getMnemonic("IlvGanttPageEditor." +
                                                   message);
    }

    // range panel: from/to etc
    private JPanel createRangePanel() {
        // Range section: the two radio buttons, the from and to fields beneath them, and the
        // fit-to-pages row at the bottom.
        JPanel rangePanel = new JPanel();
        JPanel radioPanel = new JPanel();
        JPanel fromToPanel = new JPanel();
        GridBagConstraints gbc = new GridBagConstraints();
        rangePanel.setBorder(new TitledBorder(getMessage("PrintTitle")));
        rangePanel.setLayout(new GridBagLayout());
        radioPanel.setLayout(new GridBagLayout());
        fromToPanel.setLayout(new GridBagLayout());

        allRadioButton = new JRadioButton(getMessage("All"));
        allRadioButton.setMnemonic(getMnemonic("All"));
        datesRadioButton = new JRadioButton(getMessage("Dates"));
        startField = new JTextField();
        endField = new JTextField();

        startField.setHorizontalAlignment(JTextField.RIGHT);
        endField.setHorizontalAlignment(JTextField.RIGHT);

        // Switching the radio button rewrites both fields: "dates" shows the last accepted start
        // and end, "all" shows the chart's full span, replacing any text typed but not yet
        // validated.
        final ItemListener rangeListener = new ItemListener() {
                public void itemStateChanged(ItemEvent evt) {
                    if (datesRadioButton.isSelected()) {
                        startField.setText(dateFormat.format(startDate));
                        endField.setText(dateFormat.format(endDate));
                    } else {
                        startField.setText(dateFormat.format(computeChartStart()));
                        endField.setText(dateFormat.format(computeChartEnd()));
                    }
                }
            };
        datesRadioButton.addItemListener(rangeListener);
        allRadioButton.addItemListener(rangeListener);

        FocusAdapter focusListener = new FocusAdapter() {
                @Override
                public void focusGained(FocusEvent evt) {
                    // Focusing either date field selects "dates" with the range listener detached,
                    // so the text currently shown stays in the fields instead of being replaced by
                    // the stored dates.
                    datesRadioButton.removeItemListener(rangeListener);
                    allRadioButton.removeItemListener(rangeListener);
                    datesRadioButton.setSelected(true);
                    datesRadioButton.addItemListener(rangeListener);
                    allRadioButton.addItemListener(rangeListener);
                }
            };
        endField.addFocusListener(focusListener);
        startField.addFocusListener(focusListener);

        // The group keeps exactly one of the two range choices selected at a time.
        ButtonGroup bg = new ButtonGroup();
        bg.add(allRadioButton);
        bg.add(datesRadioButton);

        gbc.anchor = GridBagConstraints.NORTH;
        radioPanel.add(allRadioButton, gbc);
        radioPanel.add(datesRadioButton, gbc);
        // RELATIVE for the label and then REMAINDER for its field puts each label and field pair
        // on one row.
        gbc.gridwidth=GridBagConstraints.RELATIVE;
        gbc.insets = new Insets(2, 5, 2, 5);
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.fill = GridBagConstraints.BOTH;

        JLabel fromLabel = new JLabel(getMessage("From"));
        fromLabel.setDisplayedMnemonic(getMnemonic("From"));
        fromLabel.setLabelFor(startField);

        fromToPanel.add(fromLabel, gbc);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        fromToPanel.add(startField, gbc);
        gbc.gridwidth=GridBagConstraints.RELATIVE;
        // to
        JLabel toLabel = new JLabel(getMessage("To"));
        toLabel.setDisplayedMnemonic(getMnemonic("To"));
        toLabel.setLabelFor(endField);

        fromToPanel.add(toLabel, gbc);
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        fromToPanel.add(endField, gbc);
        gbc.insets = new Insets(0, 0, 0, 0);
        radioPanel.add(fromToPanel, gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.gridwidth = GridBagConstraints.REMAINDER;

        // Both rows span the full width, stacked one under the other.
        rangePanel.add(radioPanel, gbc);
        rangePanel.add(createFitPanel(), gbc);
        return rangePanel;
    }

    // viewPanel
    private JPanel createViewPanel() {
        JPanel viewPanel = new JPanel();
        viewPanel.setBorder(new TitledBorder(getMessage("View")));
        viewPanel.setLayout(new GridBagLayout());

        // The upper bound 3 is provisional; updateFields resets it to the chart table's column
        // count.
        columnsField = new BoundedNumberField(0, 3);
        columnsField.setHorizontalAlignment(JTextField.RIGHT);
        columnsField.setColumns(2);
        // Divider accepts whole percentages from 1 to 99.
        dividerField = new BoundedNumberField(1, 99);
        dividerField.setHorizontalAlignment(JTextField.RIGHT);
        dividerField.setColumns(2);
        printTableCheckBox = new JCheckBox(getMessage("PrintTable"), false);
        printTableCheckBox.setMnemonic(getMnemonic("PrintTable"));
        // columns
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        JPanel columnPanel =
            new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        JLabel columnLabel = new JLabel(getMessage("TableColumn1"));
        columnLabel.setDisplayedMnemonic(getMnemonic("TableColumn1"));
        columnLabel.setLabelFor(columnsField);

        columnPanel.add(columnLabel);
        columnPanel.add(columnsField);
        columnPanel.add(new JLabel(getMessage("TableColumn2")));
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        viewPanel.add(columnPanel, gbc);

        // divider
        JPanel dividerPanel =
            new JPanel(new FlowLayout(FlowLayout.LEFT, 5, 5));
        JLabel dividerLabel = new JLabel(getMessage("DividerPosition"));
        dividerLabel.setDisplayedMnemonic(getMnemonic("DividerPosition"));
        dividerLabel.setLabelFor(dividerField);
        dividerPanel.add(dividerLabel);
        dividerPanel.add(dividerField);
        dividerPanel.add(new JLabel(getMessage("Percent")));
        gbc.gridwidth=GridBagConstraints.REMAINDER;
        viewPanel.add(dividerPanel, gbc);

        // check for repeat table
        gbc.gridwidth = GridBagConstraints.RELATIVE;
        // RELATIVE leaves the checkbox on the last row with the remaining cell empty.
        viewPanel.add(printTableCheckBox, gbc);

        // Re-evaluates the table options on every insert into or removal from the column field;
        // attribute changes are ignored.
        DocumentListener docListener = new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                update();
            }

            public void removeUpdate(DocumentEvent e) {
                update();
            }

            public void changedUpdate(DocumentEvent e) {
            }

            private void update() {
                updateTableOptions();
            }
        };
        columnsField.getDocument().addDocumentListener(docListener);

        // Sets the enabled state for the text present at build time; empty text fails to parse and
        // leaves the defaults.
        updateTableOptions();

        return viewPanel;
    }

    /**
     * Enables the divider field and repeat-table checkbox only for a column count above zero; for
     * example "0" disables both and "2" enables both.
     */
    private void updateTableOptions() {
        try {
            boolean enabled = Integer.parseInt(columnsField.getText()) > 0;
            dividerField.setEnabled(enabled);
            printTableCheckBox.setEnabled(enabled);
        } catch (Exception e) {
            // non-numeric text leaves the current state unchanged
        }
    }

    /**
     * Fit-to row: the number of pages per band, from 1 to 99.
     */
    private JPanel createFitPanel() {
        // Fit to.
        JPanel fitPanel = new JPanel();
        fitPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 5));

        JLabel fitTo1 = new JLabel(getMessage("FitTo1"));
        fitTo1.setDisplayedMnemonic(getMnemonic("FitTo1"));
        pagesField = new BoundedNumberField(1, 99);
        pagesField.setHorizontalAlignment(JTextField.RIGHT);
        pagesField.setColumns(2) ;
        fitTo1.setLabelFor(pagesField);
        JLabel fitTo2 = new JLabel(getMessage("FitTo2"));
        fitPanel.add(fitTo1);
        fitPanel.add(pagesField);
        fitPanel.add(fitTo2);
        return fitPanel;
    }

    /**
     * Page-order section; the icon label shows the over-down picture when over-then-down is
     * selected and the down-over picture otherwise.
     */
    private JPanel createOrderPanel() {
        overDownIcon = loadIcon("overdown.gif");
        downOverIcon = loadIcon("downover.gif");
        JPanel orderPanel = new JPanel();
        orderPanel.setBorder(new TitledBorder(getMessage("PageOrder")));
        ButtonGroup bg = new ButtonGroup();
        overThenDownRadioButton =
            new JRadioButton(getMessage("OverThenDown"));
        overThenDownRadioButton.setMnemonic(getMnemonic("OverThenDown"));
        downThenOverRadioButton =
            new JRadioButton(getMessage("DownThenOver"));
        downThenOverRadioButton.setMnemonic(getMnemonic("DownThenOver"));
        bg.add(overThenDownRadioButton);
        bg.add(downThenOverRadioButton);

        JPanel radioPanel = new JPanel(new GridBagLayout());
        // Gridwidth 0 equals REMAINDER, so each radio button takes its own row.
        GridBagConstraints gbc =
            new GridBagConstraints(GridBagConstraints.RELATIVE,
                                   GridBagConstraints.RELATIVE, 0, 1, 1, 1,
                                   GridBagConstraints.CENTER,
                                   GridBagConstraints.BOTH,
                                   new Insets(0, 0, 0, 0), 0, 0);
        radioPanel.add(downThenOverRadioButton, gbc);
        radioPanel.add(overThenDownRadioButton, gbc);
        // Starts with the over-down icon; setPageOrder sets the matching icon once the document is
        // set.
        pageOrderIconLabel = new JLabel(overDownIcon);
        orderPanel.add(radioPanel);
        orderPanel.add(pageOrderIconLabel);

        // Both buttons share one listener, which fires on selection and deselection and reads the
        // current selection each time.
        ItemListener itemListener = new ItemListener() {
                public void itemStateChanged(ItemEvent e) {
                    pageOrderIconLabel.setIcon(overThenDownRadioButton.isSelected() ?
                                               overDownIcon :
                                               downOverIcon);
                }
            };
        overThenDownRadioButton.addItemListener(itemListener);
        downThenOverRadioButton.addItemListener(itemListener);
        return orderPanel;
    }

    /**
     * Chart end is the time at the right edge of the Gantt sheet's bounding box, recomputed on
     * each call.
     */
    private Date computeChartEnd() {
        IlvGanttSheet gs = document.getChart().getGanttSheet();
        Rectangle2D.Float orJBox = gs.computeBBox(null);
        return gs.getTimeConverter().getTime(orJBox.x + orJBox.width);
    }

    /**
     * Chart start is the time at the left edge of the same bounding box.
     */
    private Date computeChartStart() {
        IlvGanttSheet gs = document.getChart().getGanttSheet();
        Rectangle2D.Float orJBox = gs.computeBBox(null);
        return gs.getTimeConverter().getTime(orJBox.x);
    }

    /**
     * Pushes the stored settings into the widgets, so it needs buildPanels to have run first.
     */
    private void updateFields() {
        startField.setText(dateFormat.format(startDate));
        endField.setText(dateFormat.format(endDate));
        int count = document.getChart().getTable().getColumnCount();
        ((BoundedNumberDocument)columnsField.getDocument()).setBounds(0, count);
        columnsField.setText(Integer.toString(columns));
        // A table with no columns disables the column field.
        columnsField.setEnabled(count > 0);
        dividerField.setText(Integer.toString(divider));
        pagesField.setText(Integer.toString(pagesPerBand));
        printTableCheckBox.setSelected(repeatTable);
        setPageOrder(pageOrder);
        // "All" is preselected only when the stored range equals the chart's full span to the
        // millisecond; selecting fires the range listener, which rewrites the date fields with the
        // matching values.
        if (startDate.compareTo(computeChartStart()) == 0 &&
            endDate.compareTo(computeChartEnd()) == 0) {
            allRadioButton.setSelected(true);
            datesRadioButton.setSelected(false);
        } else {
            allRadioButton.setSelected(false);
            datesRadioButton.setSelected(true);
        }
    }

    /**
     * Parses and checks every field; invalid input returns false, with a message box when
     * autoApply is true. With autoApply true valid input is stored when it differs and true is
     * returned; with autoApply false nothing is stored and the result tells whether any value
     * differs from the stored ones. Example: autoApply false with nothing changed returns false.
     */
    public boolean validateFields(boolean autoApply) {
        Date startD = null;
        Date endD = null;
        // "All" ignores the date text and takes the chart's current full span.
        if (allRadioButton.isSelected()) {
            startD = computeChartStart();
            endD = computeChartEnd();
        } else {
            try {
                startD = dateFormat.parse(startField.getText());
            } catch (ParseException e) {
                if(autoApply) {
                    JOptionPane.showMessageDialog(this,
                                                  getMessage("InvalidStartMessage"));
                }
                return false;
            }
            try {
                endD = dateFormat.parse(endField.getText());
            } catch (ParseException e) {
                if(autoApply) {
                    JOptionPane.showMessageDialog(this,
                                                  getMessage("InvalidEndMessage"));
                }
                return false;
            }
            // Start must be strictly earlier than end; equal times are refused.
            if (!startD.before(endD)) {
                JOptionPane.showMessageDialog(this,
                                              getMessage("StartBeforeEndMessage"));
                return false;
            }
        }
        int cols;
        try {
            // An empty field fails to parse and is reported here.
            cols = Integer.parseInt(columnsField.getText());
        } catch(NumberFormatException nfe) {
            if(autoApply) {
                JOptionPane.showMessageDialog(this,
                                              getMessage("InvalidColumnNumber"));
            }
            return false;
        }
        int div;
        try {
            div = Integer.parseInt(dividerField.getText());
        } catch(NumberFormatException nfe) {
            if(autoApply) {
                JOptionPane.showMessageDialog(this,
                                              getMessage("InvalidDividerPosition"));
            }
            return false;
        }
        int pages;
        try {
            pages = Integer.parseInt(pagesField.getText());
        } catch(NumberFormatException nfe) {
            if(autoApply) {
                JOptionPane.showMessageDialog(this,
                                              getMessage("InvalidNumberOfPages"));
            }
            return false;
        }
        boolean tableRepeat = printTableCheckBox.isSelected();
        // The page order is not part of this comparison, because getPageOrder reads the radio
        // buttons directly.
        boolean modifications =
            !(startDate.compareTo(startD) == 0 &&
              endDate.compareTo(endD) == 0 &&
              this.columns == cols &&
              this.divider == div &&
              this.pagesPerBand == pages &&
              this.repeatTable == tableRepeat);

        if(autoApply && modifications) {
            startDate = startD;
            endDate = endD;
            columns = cols;
            divider = div;
            pagesPerBand = pages;
            repeatTable = tableRepeat;
        }
        // True when applying, or when not applying and some value changed.
        return (autoApply || modifications);
    }

    /**
     * Returns the number of table columns you want to print out.
     * @see ilog.views.gantt.print.IlvGanttPrintableDocument#setTableColumnCount(int)
     */
    public int getColumns() {
        return columns;
    }

    /**
     * Returns the number of pages per band.
     */
    public int getPagesPerBand() {
        return pagesPerBand;
    }

    /**
     * Returns the divider position in the horizontal axis.
     */
    public int getDivider() {
        return divider;
    }

    /**
     *  Returns the start Time.
     */
    public Date getStart() {
        return startDate;
    }

    /**
     *  Returns the end Time.
     */
    public Date getEnd() {
        return endDate;
    }

    /**
     *  Returns a boolean value indicating if the table will be printed on each page.
     */
    public boolean getRepeatTable() {
        return repeatTable;
    }

    /**
     * Sets the page traversal order.
     * @param p The page order: <code>1</code> for over then down,
     * <code>0</code> for down then over.
     * @see #getPageOrder
     */
    public void setPageOrder(int p) {
        // 1 selects over-then-down and 0 selects down-then-over; the icon is then chosen from the
        // resulting selection.
        overThenDownRadioButton.setSelected(p == 1);
        downThenOverRadioButton.setSelected(p == 0);
        pageOrderIconLabel.setIcon(overThenDownRadioButton.isSelected() ?
                                   overDownIcon :
                                   downOverIcon);
    }

    /**
     * Returns the current page traversal order:
     * <code>0</code> for down then over, <code>1</code> otherwise.
     * @see #setPageOrder
     */
    public int getPageOrder() {
        // Any state other than down-then-over selected, including neither button selected, maps to
        // 1.
        if (downThenOverRadioButton.isSelected()) {
            return 0;
        }
        return 1;
    }
}
