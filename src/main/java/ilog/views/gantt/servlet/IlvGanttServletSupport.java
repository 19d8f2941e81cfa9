/*
 * Serves a hierarchy chart over HTTP as either a rendered image of one of its parts or a
 * capabilities description of its layout and time range. handleRequest reads the request parameter
 * and sends control to writeImage or writeCapabilities, and both obtain the chart through
 * getPrintableChart before doing their Swing work inside an IlvServletRunnable passed to
 * IlvServletUtil.invokeAndWait. Image requests pick one of three ComponentSupport helpers, which
 * apply any registered server action, resize the component, apply the requested time interval and
 * scroll positions, and print it into a BufferedImage that a registered encoder writes out. The
 * chart's original scrollbar state is stored once in client properties, so that printing the table
 * or sheet can hide scrollbars and printing the whole chart can later restore them. Server actions
 * are kept per name in a shared table that every request reads.
 */
package ilog.views.gantt.servlet;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvJScrollGanttSheet;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollUtil;
import ilog.views.gantt.IlvTimeScrollable;
import ilog.views.gantt.IlvVerticalScrollable;
import ilog.views.gantt.swing.IlvJTable;
import ilog.views.util.event.IlvEventListenerCollection;
import ilog.views.gantt.util.event.IlvEventListenerList;
import ilog.views.util.swing.IlvJHiddenPrintWindowFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Subclasses supply the chart through getChart and may hook into prepareChart and the additional
 * capabilities methods; everything else is shared by all requests served by one instance.
 */
public abstract class IlvGanttServletSupport 
{
    
    /** 
     * "request"
     * 
     * <P>Specifies the kind of request:
     * <UL>
     * <LI>image
     * <LI>capabilities
     * </UL>
     **/
    public static final String REQUEST_PARAM  = "request";
    
    /** 
     * "image"
     * 
     * <P>A request parameter for REQUEST_PARAM indicating that the requested
     * URL is an image request.
     * 
     * @see #REQUEST_PARAM
     **/
    public static final String IMAGE_REQUEST = "image";
    
    /** 
     * "capabilities"
     * 
     * <P>A request parameter for REQUEST_PARAM indicating that the requested
     * URL is a capabilities request. 
     * 
     * @see #REQUEST_PARAM
     **/
    public static final String CAPABILITIES_REQUEST = "capabilities";
    
    /** 
     * "verbose"
     * 
     * <P>Specifies whether the chart should be tracing requests and results.
     * This request parameter value has to be either <CODE>true</CODE> or 
     * <CODE>false</CODE>. If it is not given, the configuration parameters
     * decide; by default, tracing is turned off.
     **/
    public static final String VERBOSE_PARAM = "verbose";
    
    /** 
     * "startTime"
     * 
     * <P>Specifies the start time of a time interval.
     * 
     * @see #END_TIME_PARAM
     **/
    public static final String START_TIME_PARAM = "startTime";
    
    /** 
     * "endTime"
     * 
     * <P>Specifies the end time of a time interval.
     * 
     * @see #START_TIME_PARAM
     **/
    public static final String END_TIME_PARAM = "endTime";
    
    /** 
     * "vpos"
     * 
     * <P>Specifies an integer indicating the vertical position of the
     * top row of the gantt chart.
     **/
    public static final String VERT_POSITION_PARAM = "vpos";
    
    /** 
     * "hpos"
     * 
     * <P>Specifies an integer indicating the horizontal scroll position
     * of the table.
     **/
    public static final String HORZ_POSITION_PARAM = "hpos";
    
    /** 
     * "action"
     * 
     * <P>Specifies the actions to execute.
     **/
    public static final String ACTION_PARAM = "action";
    
    /** 
     * "format"
     * 
     * <P>Specifies the image format.
     **/
    public static final String IMAGE_FORMAT_PARAM = "format";
    
    /** 
     * The format of the image sent by an <CODE>IlvJPEGEncoder</CODE>.
     **/
    public static final String JPEG_IMAGE_FORMAT = "JPEG";
    
    /** 
     * The format of the image sent by an <CODE>IlvPNGEncoder</CODE>.
     **/
    public static final String PNG_IMAGE_FORMAT = "PNG";
    
    /** 
     * "format"
     * 
     * <P>Specifies the format of the capabilities response.
     **/
    public static final String CAP_FORMAT_PARAM = "format";
    
    /** 
     * The HTML format of the capabilities response.
     **/
    public static final String HTML_CAP_FORMAT = "html";
    
    /** 
     * The binary format of the capabilities response.
     **/
    public static final String OCTET_CAP_FORMAT = "octet-stream";
    
    /**
     * Checked against the format parameter of a capabilities request; writeCapabilities handles
     * exactly these two values and throws ServletException for any other.
     */
    public static final String[] VALID_CAP_FORMATS = { HTML_CAP_FORMAT, OCTET_CAP_FORMAT };
    
    /** 
     * "comp"
     * 
     * <P>Specifies the component of the chart.
     **/
    public static final String COMPONENT_PARAM = "comp";
    
    /** 
     * The chart component.
     **/
    public static final String CHART_COMPONENT = "chart";
    
    /** 
     * The table component.
     **/
    public static final String TABLE_COMPONENT = "table";
    
    /** 
     * The sheet component.
     **/
    public static final String SHEET_COMPONENT = "sheet";
    
    /**
     * Allowed values of the comp parameter; generateImage maps each to one of the three support
     * objects and defaults to the chart.
     */
    public final static String[] VALID_COMPONENTS = { CHART_COMPONENT, TABLE_COMPONENT, SHEET_COMPONENT };
    
	/**
	 * Client property keys under which getPrintableChart stores the chart's horizontal scrollbar
	 * visibility and vertical scrollbar policy on first use.
	 */
	private final static String savedHScrollbarStateKey = "__savedHScrollbarState";
	private final static String savedVScrollbarStateKey = "__savedVScrollbarState";
    
	/**
	 * The support objects hold no state of their own, so one instance of each serves every
	 * request.
	 */
	private final ChartSupport chartSupport = new ChartSupport();
	private final TableSupport tableSupport = new TableSupport();
	private final SheetSupport sheetSupport = new SheetSupport();
	/**
	 * Maps an image format name to its encoder; lookups use the exact string, so a request for
	 * "png" does not find the encoder registered under "PNG".
	 */
	private Hashtable imageEncoders = new Hashtable();
	private IlvServletParameters configParameters;
	/**
	 * Maps an action name to the IlvEventListenerCollection of actions registered under it; every
	 * access locks on this table.
	 */
	private Hashtable serverActions = new Hashtable();
	/**
	 * Used only for trace output and getTimestamp.
	 */
	private DateFormat dateFormat;
    
    /**
     * Shared steps for printing one part of the chart: subclasses choose the component and adjust
     * scrollbars, then call printComponent, which positions and prints it.
     */
    abstract class ComponentSupport 
    {
    	/**
    	 * Takes the start and end from the request when present and keeps the component's current
    	 * values otherwise, so a request with only endTime moves just the end. A value that is
    	 * present but not a valid number turns into a ServletException.
    	 */
    	protected void prepareTimeScrollable(IlvTimeScrollable timeScrollable, IlvServletRequestParameters parameters)
    	    throws ServletException
    	{
            IlvTimeInterval interval = timeScrollable.getVisibleInterval();
            Date start = interval.getStart();
            Date end = interval.getEnd();
            
            if (isVerbose(parameters))
            {
                System.out.println("  current interval= "+dateFormat.format(start)+" - "+dateFormat.format(end));
            }
            try {
               
                start = parameters.getDate(START_TIME_PARAM);
            }
            catch(NumberFormatException ex) {
                throw new ServletException(ex.getMessage());
            }
            catch(IlvParameterException ex) {
                // keep the current start
            }
            
            try {
                end = parameters.getDate(END_TIME_PARAM);
            }
            catch(NumberFormatException ex) {
                throw new ServletException(ex.getMessage());
            }
            catch(IlvParameterException ex) {
                // keep the current end
            }
            
            // The interval is built from whichever mix of requested and current values survived
            // the two lookups above.
            interval = new IlvTimeInterval(start,end);
            
            if (isVerbose(parameters))
            {
                System.out.println("  new interval= "+dateFormat.format(start)+" - "+dateFormat.format(end));
            }
            
            // set a wider interval first so that the final call always changes the interval
            timeScrollable.setVisibleInterval(interval.getStart(),
                                              interval.getDuration().add(IlvDuration.ONE_DAY));
            
            // For example, a requested 7-day interval is first set as 8 days and then as 7, so the
            // second call always differs from the first.
            timeScrollable.setVisibleInterval(interval.getStart(),
                                              interval.getDuration());
    	}
    	
    	/**
    	 * Applies the vpos parameter as the new vertical position, keeping the current one when
    	 * the parameter is absent.
    	 */
    	protected void prepareVerticalScrollable(IlvVerticalScrollable verticalScrollable, IlvServletRequestParameters parameters)
    	    throws ServletException
    	{
            int position = verticalScrollable.getVerticalPosition();
    		
            if (isVerbose(parameters))
            {
                System.out.print("  vpos old="+position);
            }
            int newPosition = parameters.getInteger(VERT_POSITION_PARAM,position);
            if (isVerbose(parameters))
            {
                System.out.println(", new="+newPosition);
            }
            
            // Only calls the setter when the value actually changes, leaving the component
            // untouched for requests that do not scroll.
            if (newPosition != position)
                verticalScrollable.setVerticalPosition(newPosition);
    	}
    	
    	/**
    	 * A component may implement both interfaces, in which case the time interval is applied
    	 * before the vertical position.
    	 */
    	protected void prepareComponent(JComponent component, IlvServletRequestParameters parameters)
    	    throws ServletException
    	{
    		if (component instanceof IlvTimeScrollable)
    		    prepareTimeScrollable((IlvTimeScrollable)component,parameters);
    		
    		if (component instanceof IlvVerticalScrollable)
    		    prepareVerticalScrollable((IlvVerticalScrollable)component,parameters);
    	}
    	
    	/**
    	 * Implementations set up scrollbars for their part of the chart and then call
    	 * printComponent with the component to draw.
    	 */
    	abstract void print(Graphics2D g, IlvHierarchyChart chart, int w, int h , IlvServletRequestParameters parameters)
    	    throws ServletException;
    	
    	/**
    	 * Renders the component at exactly w by h pixels into g. It needs the component to have a
    	 * parent, since the parent's layout manager is read and swapped.
    	 */
    	protected void printComponent(Graphics2D g,
    			                      IlvHierarchyChart chart, 
									  JComponent component,
									  int w, int h , 
									  IlvServletRequestParameters parameters)
    		    throws ServletException
    	{
            Container container = component.getParent();
            LayoutManager layout = container.getLayout();
            
            try {
                // The server action runs first, so that the interval and scroll positions from the
                // request are applied after whatever the action changed.
                dispatchAction(chart,parameters);
                // Removing the layout manager keeps the parent from resizing the component back
                // during validate, so the size set next holds.
                container.setLayout(null);
                component.setSize(w,h);
                container.validate();
                
                prepareComponent(component,parameters);
                
				// Validated again because changing the interval and scroll positions can change
				// the component's layout.
				container.validate();
				
                component.print(g);
            }
            finally 
            {
                // Only the layout manager is restored; the component keeps the size it was printed
                // at until the parent lays it out again.
                container.setLayout(layout);
            }
    	}
    }
    
    /**
     * Prints the whole chart after undoing scrollbar changes that table or sheet printing may have
     * made.
     */
    class ChartSupport extends ComponentSupport
    {
    	
    	public void print(Graphics2D g, IlvHierarchyChart chart, int w, int h , IlvServletRequestParameters parameters)
        throws ServletException
    	{
            // restore the scrollbar state saved before the first print
            boolean visibility = ((Boolean) chart.getClientProperty(savedHScrollbarStateKey)).booleanValue();
            // The casts above need getPrintableChart to have stored both client properties for
            // this chart before print is called.
            if (chart.isHorizontalScrollBarVisible() != visibility)
                chart.setHorizontalScrollBarVisible(visibility);
            
            int policy = ((Integer) chart.getClientProperty(savedVScrollbarStateKey)).intValue();
            if (chart.getVerticalScrollBarPolicy() != policy)
                chart.setVerticalScrollBarPolicy(policy);

    		// Here the chart is both the chart passed to actions and the component that is
    		// printed.
    		printComponent(g,chart,chart,w,h,parameters);
    	}
    	
    }
    
    class TableSupport extends ComponentSupport
    {
    	
    	/**
    	 * Walks up the parents of the chart's table until it reaches the enclosing JScrollPane,
    	 * which is what gets printed so that the table header is included. Reaching a null parent
    	 * first means the table is not inside a scroll pane, which is reported as a
    	 * ServletException.
    	 */
    	private JComponent findTable(IlvHierarchyChart chart)
    	    throws ServletException
    	{
			Component container = chart.getTable();
    		while(container instanceof JScrollPane == false) 
			{
				if (container == null)
				{
					throw new ServletException("Table not found for "+chart);
				}
				
				container = container.getParent();
			}
			
			return (JScrollPane) container;
    	}
    	
    	protected void prepareComponent(JComponent component, IlvServletRequestParameters parameters)
    	    throws ServletException
    	{
    		super.prepareComponent(component,parameters);
    		
			// The cast holds because print passes the component returned by findTable, which is
			// always a JScrollPane.
			JScrollPane scroll = (JScrollPane) component;
			JViewport viewport = scroll.getViewport();
            Point position = viewport.getViewPosition();
	            
			if (isVerbose(parameters))
			{
				System.out.print("  hpos old="+position.x);
			}
			// hpos gives the new x of the viewport's view position in pixels; when it is absent
			// the current x is kept, and y is never changed here.
			int hp = parameters.getInteger(HORZ_POSITION_PARAM,position.x);
			if (isVerbose(parameters))
			{
				System.out.println(", new="+hp);
			}
			
			// For example, with the view at x=0 and hpos=120 the table content shifts 120 pixels
			// left in the printed image.
			if (hp != position.x)
			{
				position.x = hp;
				viewport.setViewPosition(position);
			}
    	}
    	
    	public void print(Graphics2D g, IlvHierarchyChart chart, int w, int h , IlvServletRequestParameters parameters)
    	    throws ServletException
    	{
			// The horizontal scrollbar is hidden so that it does not appear in the image; it stays
			// hidden until a chart image request restores the saved state.
			if (chart.isHorizontalScrollBarVisible())
				chart.setHorizontalScrollBarVisible(false);
			
    		printComponent(g,chart,findTable(chart),w,h,parameters);
    	}
    }

    class SheetSupport extends ComponentSupport
    {
    	/**
    	 * Walks up from the chart's time scale to the enclosing IlvJScrollGanttSheet, throwing
    	 * ServletException if the parents run out first.
    	 */
    	private JComponent findSheet(IlvHierarchyChart chart)
    	    throws ServletException
    	{
            Component container = chart.getTimeScale();
    		while(container instanceof IlvJScrollGanttSheet == false) 
			{
				if (container == null)
				{
					throw new ServletException("Sheet not found for "+chart);
				}
				
				container = container.getParent();
			}
    		
    		return (JComponent) container;
    	}
    	
    	public void print(Graphics2D g, IlvHierarchyChart chart, int w, int h , IlvServletRequestParameters parameters)
    	    throws ServletException
    	{
            // Both scrollbars are turned off for a sheet image; a later chart image restores the
            // saved visibility and policy.
            if (chart.isHorizontalScrollBarVisible())
                chart.setHorizontalScrollBarVisible(false);
            if (chart.getVerticalScrollBarPolicy() != JScrollPane.VERTICAL_SCROLLBAR_NEVER)
                chart.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    		
    		printComponent(g,chart,findSheet(chart),w,h,parameters);
    	}
    }

	
    /**
     * Registers the two default encoders and sets the trace format to a short date with a medium
     * time.
     */
    public IlvGanttServletSupport()
    {
        initImageEncoders();
        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT,DateFormat.MEDIUM);
    }
    
    private void initImageEncoders() 
    {
        setImageEncoder(JPEG_IMAGE_FORMAT,new IlvJPEGEncoder());
        setImageEncoder(PNG_IMAGE_FORMAT,new IlvPNGEncoder());
    }

    /**
     * Gets the optional configuration parameters of this servlet support.
     * @return the configuration parameters. Returns null if no configuration
     * parameters were defined.
     **/
    public IlvServletParameters getConfigParameters() 
    {
        return configParameters;
    }
    
    /**
     * Sets the optional configuration parameters of this servlet support.
     * @param configParameters the configuration parameters.
     **/
    public void setConfigParameters(IlvServletParameters configParameters) 
    {
        this.configParameters = configParameters;
    }
    
    /**
     * Tells whether tracing is on/off.
     **/
    public boolean isVerbose(IlvServletRequestParameters parameters)
    {
        // The request's verbose parameter decides when it can be read as a boolean. If it is
        // missing or unreadable, the config parameters decide, and with no config tracing is off.
        try {
            return parameters.getBoolean(VERBOSE_PARAM);
        }
        catch(Exception ex) {
            IlvServletParameters config = getConfigParameters();
            return config == null ? false 
                : config.getBoolean(VERBOSE_PARAM,false);
        }
    }
    
    /**
     * Gives the current time in the trace date format, used to prefix the trace line for each
     * request.
     */
    protected String getTimestamp() 
    {
        return dateFormat.format(new Date());
    }
    
    private IlvHierarchyChart getPrintableChart(IlvServletRequestParameters parameters)
        throws ServletException
    {
        // Gets the chart from the subclass, then prepares it for printing while holding the
        // chart's lock, so that concurrent requests for the same chart do not both save state or
        // both add it to a hidden window.
        IlvHierarchyChart chart = getChart(parameters.getServletRequest(),parameters);
        
        synchronized(chart)
    	{
			// save the initial scrollbar state in client properties
			if (chart.getClientProperty(savedHScrollbarStateKey) == null)
			{
				// Saved only when absent, so the state stored is the one from before the first
				// table or sheet print changed it.
				chart.putClientProperty(savedHScrollbarStateKey,new Boolean(chart.isHorizontalScrollBarVisible()));
			}
            
			if (chart.getClientProperty(savedVScrollbarStateKey) == null)
			{
				chart.putClientProperty(savedVScrollbarStateKey,new Integer(chart.getVerticalScrollBarPolicy()));
			}

        // printComponent reads the parent's layout, and a chart with no parent cannot be laid out
        // or printed, so a parentless chart is placed in a hidden print window.
        if (chart.getParent() == null)
        {
			if (isVerbose(parameters)) 
				System.out.println("Creating hidden print window for chart");
			
         IlvJHiddenPrintWindowFactory.createHiddenPrintWindow().add(chart);
        }
    	}
        return chart;
    }
    
    /**
     * Returns the chart for which an image or capabilities are requested.
     **/
    protected abstract IlvHierarchyChart getChart(HttpServletRequest request, IlvServletRequestParameters parameters)
        throws ServletException;
    
    /**
     * Prepares the chart before it is printed or its capabilities are written.
     **/
    protected void prepareChart(HttpServletRequest request, IlvHierarchyChart chart, IlvServletRequestParameters parameters)
        throws ServletException
    {
        // Do nothing by default
    }
    
    /**
     * Handles image and capabilities requests.
     * Returns <code>false</code> if the request is of neither kind.
     **/
    public boolean handleRequest(HttpServletRequest request, HttpServletResponse response)
        throws IOException, ServletException
    {
        // Wraps the request so that typed getters with defaults and validity checks can be used
        // for every parameter.
        IlvServletRequestParameters parameters = new IlvServletRequestParameters(request);
        
        if (isVerbose(parameters)) 
        {
            System.out.println(getTimestamp()+" - "+request.getMethod()+" "+request.getQueryString());
        }
        
        // Matching is case-sensitive; any other value, including a missing parameter, leaves the
        // request unhandled and returns false.
        String requestType = parameters.getString(REQUEST_PARAM, null);
        if (IMAGE_REQUEST.equals(requestType)) {
            writeImage(parameters,response);
            return true;
        }
        else if (CAPABILITIES_REQUEST.equals(requestType)) {
            writeCapabilities(parameters,response);
            return true;
        }
        
        return false;
    }

    private void writeImage(IlvServletRequestParameters parameters, HttpServletResponse response)
      throws IOException, ServletException
    {
        BufferedImage img = generateImage(parameters);
        
        // JPEG is used when the request names no format.
        String format = parameters.getString(IMAGE_FORMAT_PARAM,JPEG_IMAGE_FORMAT);
        IlvImageEncoder encoder = getImageEncoder(format);
        
        // Checked before any header is set, so an unknown format fails without a partial response
        // being started.
        if (encoder == null)
        	throw new ServletException("No image encoder registered for format \""+format+"\"");
        
        // send the image
        response.setHeader("pragma","no-cache");
        response.setHeader("Cache-Control", "no-cache");
        // Both headers keep clients from caching the image, since the same URL can yield a
        // different picture after a server action.
        encoder.encode(img, response, parameters);
    }
    
    protected BufferedImage generateImage(IlvServletRequestParameters parameters) 
      throws IOException, ServletException
    {
	    
        // read the parameters for the image
        String name;
        int width;
        int height;
        try {
        	    
            // width and height have no defaults, so a request without them, like one with an
            // unlisted component, ends in a ServletException.
            name = parameters.getString(COMPONENT_PARAM,VALID_COMPONENTS,CHART_COMPONENT);
            width = parameters.getInteger("width");
            height = parameters.getInteger("height");
        }
        catch(IlvParameterException ex) {
            throw new ServletException(ex.getMessage());
        }
        
        if (isVerbose(parameters))
        {
            System.out.println("Starts generating image");
            System.out.println("  component="+name);
            System.out.println("  width="+width);
            System.out.println("  height="+height);
        }

        HttpServletRequest servletRequest = 
            parameters.getServletRequest();
	    
        IlvHierarchyChart chart = getPrintableChart(parameters);
		
		// TYPE_INT_RGB has no alpha channel, so anything the component leaves unpainted shows up
		// as black.
		BufferedImage bImage = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g2 = (Graphics2D) bImage.getGraphics();
		// Shapes are antialiased, while text is drawn without antialiasing.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
		g2.setClip(0,0,width,height);
		
		final ComponentSupport componentSupport;
		
		// The else branch only runs if the name passed the check above but matches none of the
		// three constants.
		if (CHART_COMPONENT.equals(name))
			componentSupport = chartSupport;
		else if (TABLE_COMPONENT.equals(name))
			componentSupport = tableSupport;
		else if (SHEET_COMPONENT.equals(name))
			componentSupport = sheetSupport;
		else
			throw new ServletException();
		
		// A final copy of the graphics for the anonymous runnable below to capture.
		final Graphics2D graphics = g2;
		
		// The chart preparation and printing happen inside this runnable, so every Swing call for
		// the image goes through IlvServletUtil.invokeAndWait.
		IlvServletRunnable runnable = 
		  new IlvServletRunnable() 
		{
			public void run()
			  throws ServletException
			{
				prepareChart(servletRequest,chart,parameters);
				componentSupport.print(graphics,chart,width,height,parameters);
			}
		};
        
        try {
	      IlvServletUtil.invokeAndWait(runnable);
	    }
	    finally {
	      // Disposed in finally so the graphics context is released even when printing throws; the
	      // image itself is still returned on success.
	      g2.dispose();
	    }
        
		if (isVerbose(parameters))
		{
			System.out.println("Ends generating Image");
		}
        
        return bImage;
    }
    
    /**
     * Registers an image encoder with the specified image format.
     * The image encoder allows this servlet to return images
     * formatted in the given format. To remove an image encoder,
     * register <CODE>null</CODE> for the given image format.
     * <p>By default, this servlet registers an <CODE>IlvPNGEncoder</CODE>
     * and an <CODE>IlvJPEGEncoder</CODE>.
     * @param imageFormat the image format. Using one of the predefined
     * <CODE>IMAGE_FORMAT</CODE> strings avoids errors caused by typos.
     * @param encoder the image encoder. <CODE>null</CODE> removes an image encoder.
     * @see #JPEG_IMAGE_FORMAT
     * @see #PNG_IMAGE_FORMAT
     * @see IlvJPEGEncoder
     * @see IlvPNGEncoder
     * @see IlvImageEncoder
     **/
    public void setImageEncoder(String imageFormat, IlvImageEncoder encoder) 
    {
        // Hashtable does not accept null values, so a null encoder removes the entry instead of
        // being stored.
        if (encoder != null) {
            imageEncoders.put(imageFormat,encoder);
        }
        else {
            imageEncoders.remove(imageFormat);
        }
    }
    
    /**
     * Returns the image encoder for the specified format, if any.
     * @param imageFormat the image format. Using one of the predefined
     * <CODE>IMAGE_FORMAT</CODE> strings avoids errors caused by typos.
     * @return the image encoder. <CODE>null</CODE> indicates that no
     * image encoder was found for the specified format.
     * @see #JPEG_IMAGE_FORMAT
     * @see #PNG_IMAGE_FORMAT
     * @see #setImageEncoder
     **/
    public IlvImageEncoder getImageEncoder(String imageFormat) 
    {
        // Returns null for an unregistered format; writeImage turns that into a ServletException.
        return (IlvImageEncoder) imageEncoders.get(imageFormat);
    }
    
    private void writeJavaScriptDate(PrintWriter writer, String name, Date date)
        throws IOException
    {
        // The fields are read in the server's default time zone, so a client in another zone sees
        // the server's wall-clock time.
        Calendar cal = Calendar.getInstance();
            
        cal.setTime(date);
        writer.println("var "+name+" = new Array();");
        writer.println(name+"[0]="+cal.get(Calendar.YEAR)+";");
        // Calendar months start at zero, so March becomes 2; JavaScript Date also counts months
        // from zero, so the array can be passed straight to new Date(y,m,d,h,mi,s).
        writer.println(name+"[1]="+cal.get(Calendar.MONTH)+";");
        writer.println(name+"[2]="+cal.get(Calendar.DATE)+";");
        writer.println(name+"[3]="+cal.get(Calendar.HOUR_OF_DAY)+";");
        writer.println(name+"[4]="+cal.get(Calendar.MINUTE)+";");
        writer.println(name+"[5]="+cal.get(Calendar.SECOND)+";");
    }
    
    private void writeBinaryDate(DataOutputStream dos, Date date)
        throws IOException
    {
        // Writes the same six fields as writeJavaScriptDate, each as a 4-byte big-endian int, so
        // one date takes 24 bytes.
        Calendar cal = Calendar.getInstance();
            
        cal.setTime(date);
        dos.writeInt(cal.get(Calendar.YEAR));
        dos.writeInt(cal.get(Calendar.MONTH));
        dos.writeInt(cal.get(Calendar.DATE));
        dos.writeInt(cal.get(Calendar.HOUR_OF_DAY));
        dos.writeInt(cal.get(Calendar.MINUTE));
        dos.writeInt(cal.get(Calendar.SECOND));
    }
    
    protected IlvTimeInterval getDataInterval(IlvHierarchyChart chart, IlvServletRequestParameters parameters)
        throws ServletException
    {
        IlvGanttModel model = chart.getGanttModel();
        IlvActivity root = model == null ? null : model.getRootActivity();
        // Falls back to one week starting now when the chart has no model or the model has no root
        // activity, so the capabilities always carry a data range.
        return root == null ? new IlvTimeInterval(new Date(), IlvDuration.ONE_WEEK) : root.getTimeInterval();
    }
    
    /**
     * Allows subclasses to add additional capabilities for a chart.
     **/
    protected void additionalCapabilities(IlvHierarchyChart chart, IlvServletRequestParameters parameters,
      ServletOutputStream os, String format)
        throws IOException, ServletException
    {
        // Do nothing by default
    }
    
    /**
     * Allows subclasses to add additional text capabilities for a chart.
     **/
    protected void additionalTextCapabilities(IlvHierarchyChart chart, IlvServletRequestParameters parameters,
      PrintWriter pw)
        throws IOException, ServletException
    {
        // Do nothing by default
    }
    
    /**
     * Allows subclasses to add additional binary capabilities for a chart.
     **/
    protected void additionalBinaryCapabilities(IlvHierarchyChart chart, IlvServletRequestParameters parameters,
      DataOutputStream dos)
        throws IOException, ServletException
    {
        // Do nothing by default
    }
    
    private void writeCapabilities(IlvServletRequestParameters parameters, HttpServletResponse response)
        throws IOException, ServletException
    {
        final String format;
        try {
            // No default is given, and only the two listed values are accepted.
            format = parameters.getString(CAP_FORMAT_PARAM,VALID_CAP_FORMATS,null);
        }
        catch(IlvParameterException ex) {
            throw new ServletException(ex.getMessage());
        }
        
        if (isVerbose(parameters))
        {
            System.out.println("Starts generating capabilities");
        }

        final HttpServletRequest servletRequest = 
            parameters.getServletRequest();
	    
        // Called before any header is written, so a failure to obtain the chart does not leave a
        // partial response.
        final IlvHierarchyChart chart = getPrintableChart(parameters);
        
        // The HTML branch writes a page whose script declares the chart's dimensions and times as
        // JavaScript variables, so a client can read them after loading the page.
        if (format.equals(HTML_CAP_FORMAT))
        {
            response.setContentType("text/html");
            response.setHeader("pragma","no-cache");
            response.setHeader("Cache-Control", "no-cache");
            
            final ServletOutputStream outputStream = 
                response.getOutputStream();
            final PrintWriter writer = 
                new PrintWriter(outputStream);
            
            writer.println("<html>");
            writer.println("<head>");
            writer.println("<script language=\"JavaScript\">");
            
            IlvServletRunnable runnable =
              new IlvServletRunnable() 
            {
                public void run()
                  throws IOException, ServletException
                {
                    prepareChart(servletRequest,chart,parameters);
                    dispatchAction(chart,parameters);
                    // Validated after the action runs so that the table size and row counts
                    // written below reflect any change the action made.
                    chart.validate();
                    
                    IlvJTable table = chart.getTable();
                    writer.println("var tableWidth="+table.getWidth()+";");
                    writer.println("var tableHeight="+table.getHeight()+";");
                    writer.println("var tableHeaderHeight="+table.getTableHeader().getPreferredSize().height+";");
                    writer.println("var rowHeight="+chart.getRowHeight()+";");
                    writer.println("var rowCount="+chart.getVisibleRowCount()+";");
                    
                    // Dates are written as six-element arrays built by writeJavaScriptDate.
                    writeJavaScriptDate(writer,"visibleTime", chart.getVisibleTime());
                    Date minVisibleTime = chart.getMinVisibleTime();
                    // A null bound means the chart's visible time is unbounded, and it is replaced
                    // by the utility's unbounded limit so the client always gets a date.
                    if (minVisibleTime == null)
                        minVisibleTime = IlvTimeScrollUtil.getMinUnboundedTime();
                    writeJavaScriptDate(writer,"minVisibleTime", minVisibleTime);
                    Date maxVisibleTime = chart.getMaxVisibleTime();
                    if (maxVisibleTime == null)
                        maxVisibleTime = IlvTimeScrollUtil.getMaxUnboundedTime();
                    writeJavaScriptDate(writer,"maxVisibleTime", maxVisibleTime);
                    
                    IlvTimeInterval ganttInterval = getDataInterval(chart,parameters);
                    writeJavaScriptDate(writer,"dataStartTime",ganttInterval.getStart());
                    writeJavaScriptDate(writer,"dataEndTime",ganttInterval.getEnd());
                    // Flushed before additionalCapabilities writes straight to the output stream,
                    // so the buffered script text reaches the response ahead of anything a
                    // subclass adds.
                    writer.flush();
                    
                    additionalCapabilities(chart,parameters,outputStream,"text/html");
                    outputStream.flush();
                    
                    additionalTextCapabilities(chart,parameters,writer);
                }
            };
            
            try {
                IlvServletUtil.invokeAndWait(runnable);
                writer.println("</script>");
                writer.println("</head>");
                // The closing tags are only written when the runnable returns normally.
                String onLoad = parameters.getString("onload",null);
                
                // Ampersands are escaped before quotes so the inserted &quot; is not escaped
                // again; for example a"b&c becomes a&quot;b&amp;c inside the attribute.
                if (onLoad != null && onLoad.length() != 0)
                    writer.println("<body onLoad=\""+onLoad.replace("&", "&amp;").replace("\"", "&quot;")+"\"></body>");
                else
                    writer.println("<body></body>");
                writer.println("</html>");
            }
            finally {
                writer.close();
            }
        }
        else if (format.equals(OCTET_CAP_FORMAT))
        {
            final ServletOutputStream outputStream = 
                response.getOutputStream();
            // The octet stream is a fixed sequence of big-endian ints: five layout values, then
            // four dates of six ints each, for 29 ints or 116 bytes before any subclass data.
            response.setContentType("application/octet-stream");
            response.setHeader("pragma","no-cache");
            response.setHeader("Cache-Control", "no-cache");
            
            // The DataOutputStream writes straight to the servlet stream, and closing it in
            // finally also closes the response stream.
            final DataOutputStream dos = new DataOutputStream(outputStream);
            
            IlvServletRunnable runnable =
              new IlvServletRunnable() 
            {
                public void run()
                  throws IOException, ServletException
                {
                    prepareChart(servletRequest,chart,parameters);
                    dispatchAction(chart,parameters);
                    chart.validate();
                    
                    IlvJTable table = chart.getTable();
                    // The order here is the format the client reads: table width, table height,
                    // header height, row height, visible row count.
                    dos.writeInt(table.getWidth());
                    dos.writeInt(table.getHeight());
                    dos.writeInt(table.getTableHeader().getPreferredSize().height);
                    dos.writeInt(chart.getRowHeight());
                    dos.writeInt(chart.getVisibleRowCount());
                    Date minVisibleTime = chart.getMinVisibleTime();
                    if (minVisibleTime == null)
                        minVisibleTime = IlvTimeScrollUtil.getMinUnboundedTime();
                    // Unlike the HTML branch, no visible time is written; the four dates are min
                    // visible, max visible, data start and data end, in that order.
                    writeBinaryDate(dos,minVisibleTime);
                    Date maxVisibleTime = chart.getMaxVisibleTime();
                    if (maxVisibleTime == null)
                        maxVisibleTime = IlvTimeScrollUtil.getMaxUnboundedTime();
                    writeBinaryDate(dos,maxVisibleTime);
                    
                    IlvTimeInterval ganttInterval = getDataInterval(chart,parameters);
                    writeBinaryDate(dos,ganttInterval.getStart());
                    writeBinaryDate(dos,ganttInterval.getEnd());
                    // Flushed before the subclass writes raw bytes to the output stream, so the
                    // fixed fields come first in the response.
                    dos.flush();
                    
                 additionalCapabilities(chart,parameters,outputStream,"application/octet-stream");
                    outputStream.flush();
                    
                    additionalBinaryCapabilities(chart,parameters,dos);
                }
            };
            
            try {
                IlvServletUtil.invokeAndWait(runnable);
            }
            finally {
                dos.close();
            }
        }
        else
        {
            // Only reached when format is neither listed value.
            throw new ServletException();
        }
		
		if (isVerbose(parameters))
		{
			System.out.println("Ends generating capabilities");
		}
    }

	/**
	 * Registers the given action under the given name.
	 *
	 **/
	public final void addServerAction(String key, IlvServerAction action)
	{
		synchronized(serverActions)
    	{
			// Several actions can share one name; the list for a name is created the first time an
			// action is added under it.
			IlvEventListenerCollection coll = (IlvEventListenerCollection) serverActions.get(key);
	
			if (coll == null)
			{
				coll = new IlvEventListenerList();
				serverActions.put(key,coll);
			}
			coll.addListener(action);
    	}
	}
	
	/**
	 * Removes the given action under the given name.
	 *
	 **/
	public final synchronized void removeServerAction(String key, IlvServerAction action)
	{
		// Removing an action from a name that has none does nothing, and an emptied list stays in
		// the table.
		synchronized(serverActions)
    	{
			IlvEventListenerCollection coll = (IlvEventListenerCollection) serverActions.get(key);
			if (coll != null)
	        {
	        	coll.removeListener(action);
	        }
    	}
	}
	
    private void dispatchAction(IlvHierarchyChart chart, IlvServletRequestParameters parameters)
        throws ServletException
    {
        String[] values;
        try {
            // The action value is split on commas and parentheses; a request with no action
            // parameter simply skips dispatching.
            values = parameters.getStringArray(ACTION_PARAM, ",()");
        }
        catch(IlvParameterException ex) {
            return;
        }
        
        // The first token is the action name and the rest are its arguments; tokens
        // {"zoom","2","3"} give the name zoom and the arguments {"2","3"}.
        String name = values[0];
        String[] params = new String[values.length-1];
        System.arraycopy(values,1,params,0,values.length-1);
        
	    if (isVerbose(parameters))
	    {
	        System.out.print("  action="+name+"(");
	        for(int i=0; i<params.length; i++) {
	            if (i != 0)
                    System.out.print(",");
	            System.out.print(params[i]);
	        }
	        System.out.println(")");
	    }
        
        IlvEventListenerCollection listeners;
        // Only the lookup is done under the lock; the actions themselves run without holding it.
        synchronized(serverActions)
        {
        	listeners = (IlvEventListenerCollection) serverActions.get(name);
        }
	    // An action name with nothing registered is ignored.
	    if (listeners == null)	
	    {
	        return;
	    }
        
        Iterator iterator = listeners.getListeners();
        
        // The event is only built when at least one action is registered, and every action under
        // the name receives that same event.
        if (iterator.hasNext())
        {
        	ServerActionEvent event = new ServerActionEvent(parameters.getServletRequest(),chart,name,params);
        	
            while(iterator.hasNext() == true) 
            {
            	IlvServerAction action = (IlvServerAction) iterator.next();
            	// Actions run on the caller's thread, inside the runnable that generateImage or
            	// writeCapabilities passes to IlvServletUtil.invokeAndWait.
            	action.actionPerformed(event);
            }
        }
    }
    
}
