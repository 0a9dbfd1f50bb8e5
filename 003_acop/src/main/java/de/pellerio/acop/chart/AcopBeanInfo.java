/*
 * Describes the Acop chart bean to JavaBeans introspection, so builder tools and the Introspector
 * see a chosen set of features instead of what reflection alone would find. It supplies a bean
 * descriptor with fixed display strings, a 16x16 color icon, one method descriptor for Draw, and
 * an explicit list of property descriptors. It also hands the superclass's own BeanInfo back as
 * additional info so inherited features are merged in. Every descriptor is built against the class
 * held in beanClass, and any reflection failure is turned into an unchecked Error so that
 * introspecting Acop fails loudly rather than yielding a partial description.
 */
package de.pellerio.acop.chart;

import java.awt.Image;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * Subclass of SimpleBeanInfo, whose inherited methods return null to mean "let the Introspector
 * work it out"; each override here replaces that default with explicit data. The Introspector
 * finds this class by the usual naming rule (the bean class name followed by BeanInfo, in the same
 * package), so renaming either class breaks the link.
 */
public class AcopBeanInfo extends SimpleBeanInfo {

    /**
     * Resource name handed to SimpleBeanInfo.loadImage, which resolves it relative to this class,
     * so the GIF must sit beside AcopBeanInfo on the class path; loadImage yields null if the
     * resource cannot be found or decoded.
     */
    private final String ICON_FILENAME = "AcopIcon.gif";

    /**
     * Returns the superclass's BeanInfo so the Introspector combines the inherited properties,
     * events and methods with the ones declared below. Information returned directly by this class
     * takes precedence over the additional entries when both describe the same feature.
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        try {
            // A single-element array, since only the direct superclass is added; further ancestors
            // are already folded into the result of getBeanInfo for that superclass.
            BeanInfo [] bi = new BeanInfo[1];
            // beanClass is declared at the end of the class but is an instance field, so it is
            // already set when any method runs on a constructed instance.
            bi[0] = Introspector.getBeanInfo(beanClass.getSuperclass());
            return bi;
        }
        catch (IntrospectionException e) {
            // Turns the checked exception into an unchecked Error built from its text, so a caller
            // of Introspector.getBeanInfo on Acop sees an Error rather than an
            // IntrospectionException.
            throw new Error(e.toString());
        }
    }

    /**
     * Builds a new descriptor on each call, tied to beanClass with no customizer class. setName
     * replaces the programmatic name that would otherwise be derived from the class, and the
     * display name and short description are shown by tools exactly as these literal strings.
     */
    public BeanDescriptor getBeanDescriptor() {
        BeanDescriptor bd = new BeanDescriptor(beanClass);
        bd.setDisplayName("dispNameAcop");
        bd.setName("NameAcop");
        bd.setShortDescription("descriptionAcop");
        return bd;
    }

    /**
     * Only ICON_COLOR_16x16 yields an image; a request for any other kind (16x16 mono, 32x32 color
     * or mono) prints a console note and returns null, which tells the tool that no icon of that
     * kind exists. Even the 16x16 case can return null if loadImage cannot find the resource.
     */
    public Image getIcon(int nIconKind)
    {
        if (nIconKind == BeanInfo.ICON_COLOR_16x16) {
            return loadImage(ICON_FILENAME);
        } else {
            // Printed again on every request for an unsupported kind, so a tool that asks for
            // several kinds will print it several times.
            System.out.println("AcopIcon only has a 16x16 icon.");
        }

        return null;
    }

    /**
     * Not part of the BeanInfo interface; it exposes the same resource name that getIcon loads,
     * for code that wants to load the image itself.
     */
    public String getIconFilename() {
        return ICON_FILENAME;
    }

    /**
     * Returns one descriptor, for Draw, so that method is what tools list for Acop itself;
     * inherited methods still arrive through getAdditionalBeanInfo. getMethod finds only public
     * methods, declared or inherited, whose parameter types match exactly.
     */
    public MethodDescriptor[] getMethodDescriptors() {
        try {
            // Parameter types must match Draw's declaration position by position: three Object,
            // one String array, then two primitive ints. Integer.TYPE is int.class, so a
            // Draw(Object, Object, Object, String[], int, int) matches but one taking Integer
            // would not.
            Class[] args = {java.lang.Object.class,
                            java.lang.Object.class,
                            java.lang.Object.class,
                            java.lang.String[].class,
                                         Integer.TYPE,
                                         Integer.TYPE};
            // If Draw is missing or its signature differs, getMethod throws NoSuchMethodException,
            // which the catch below turns into an Error.
            MethodDescriptor Draw = new MethodDescriptor (beanClass.getMethod("Draw", args));

            MethodDescriptor[] methods = {Draw};
            return methods;
        }
        catch(Exception e) {
            // The broad catch also covers SecurityException from getMethod, so any lookup failure
            // ends the same way, as an Error carrying the exception text.
            throw new Error(e.toString());
        }
    }

    /**
     * Each PropertyDescriptor constructor looks up the named read method with no parameters and
     * the named write method with one parameter of the property's type on beanClass, throwing
     * IntrospectionException if a named method is absent or the two types disagree. A null name
     * means that accessor does not exist. Because every descriptor is built in one try block, a
     * single mismatch aborts the whole list.
     */
    public PropertyDescriptor[] getPropertyDescriptors()
    {
        try {
            // The first argument is the property name tools and persistence use; it is passed
            // separately from the accessor names, so the two can differ, and changing it changes
            // the key under which the value is stored or shown.
            PropertyDescriptor caption =
                new PropertyDescriptor("caption", beanClass, "getCaption", "setCaption");
            PropertyDescriptor captionLocation =
                new PropertyDescriptor("captionLocation", beanClass, "getCaptionLocation", "setCaptionLocation");
            PropertyDescriptor frameWidth =
                new PropertyDescriptor("frameWidth", beanClass, "getFrameWidth", "setFrameWidth");
            PropertyDescriptor frameLeftOffset =
                new PropertyDescriptor("frameLeftOffset", beanClass, "getFrameLeftOffset", "setFrameLeftOffset");
            PropertyDescriptor frameRightOffset =
                new PropertyDescriptor("frameRightOffset", beanClass, "getFrameRightOffset", "setFrameRightOffset");
            PropertyDescriptor frameTopOffset =
                new PropertyDescriptor("frameTopOffset", beanClass, "getFrameTopOffset", "setFrameTopOffset");
            PropertyDescriptor frameBottomOffset =
                new PropertyDescriptor("frameBottomOffset", beanClass, "getFrameBottomOffset", "setFrameBottomOffset");
            PropertyDescriptor frameForeColor =
                new PropertyDescriptor("frameForeColor", beanClass, "getFrameForeColor", "setFrameForeColor");
            PropertyDescriptor xTickLabelColor =
                new PropertyDescriptor("xTickLabelColor", beanClass, "getXTickLabelColor", "setXTickLabelColor");
            PropertyDescriptor yTickLabelColor =
                new PropertyDescriptor("yTickLabelColor", beanClass, "getYTickLabelColor", "setYTickLabelColor");
            PropertyDescriptor secondaryYTickLabelColor =
                new PropertyDescriptor("secondaryYTickLabelColor", beanClass, "getSecondaryYTickLabelColor", "setSecondaryYTickLabelColor");
            PropertyDescriptor secondaryYAxisOn =
                new PropertyDescriptor("secondaryYAxisOn", beanClass, "getSecondaryYAxisOn", "setSecondaryYAxisOn");
            // Accessor names are given in full rather than derived, so the getter's exact
            // spelling, here getSecondaryYLogOn, must exist on Acop with that case.
            PropertyDescriptor secondaryYLogOn =
                    new PropertyDescriptor("secondaryYLogOn", beanClass, "getSecondaryYLogOn", "setSecondaryYLogOn");
            PropertyDescriptor displayMode =
                new PropertyDescriptor("displayMode", beanClass, "getDisplayMode", "setDisplayMode");
            PropertyDescriptor xMin =
                new PropertyDescriptor("xMin", beanClass, "getXMin", "setXMin");
            PropertyDescriptor xMax =
                new PropertyDescriptor("xMax", beanClass, "getXMax", "setXMax");
            PropertyDescriptor yMin =
                new PropertyDescriptor("yMin", beanClass, "getYMin", "setYMin");
            PropertyDescriptor yMax =
                new PropertyDescriptor("yMax", beanClass, "getYMax", "setYMax");
            // This property name starts with a capital S while its local variable does not; the
            // string, not the variable name, is what tools see.
            PropertyDescriptor secondaryYMin =
                    new PropertyDescriptor("SecondaryYMin", beanClass, "getSecondaryYMin", "setSecondaryYMin");
            PropertyDescriptor secondaryYMax =
                    new PropertyDescriptor("SecondaryYMax", beanClass, "getSecondaryYMax", "setSecondaryYMax");
            PropertyDescriptor drawWidth =
                new PropertyDescriptor("drawWidth", beanClass, "getDrawWidth", "setDrawWidth");
            PropertyDescriptor frameFont =
                    new PropertyDescriptor("frameFont", beanClass, "getFrameFont", "setFrameFont");
            PropertyDescriptor drawStyle =
                    new PropertyDescriptor("drawStyle", beanClass, "getDrawStyle", "setDrawStyle");
            PropertyDescriptor averagingMode =
                    new PropertyDescriptor("averagingMode", beanClass, "getAveragingMode", "setAveragingMode");
            PropertyDescriptor averagingDepth =
                    new PropertyDescriptor("averagingDepth", beanClass, "getAveragingDepth", "setAveragingDepth");
            PropertyDescriptor FFT =
                    new PropertyDescriptor("FFT", beanClass, "getFFT", "setFFT");
            PropertyDescriptor graphStyle =
                    new PropertyDescriptor("graphStyle", beanClass, "getGraphStyle", "setGraphStyle");
            PropertyDescriptor gridStyle =
                    new PropertyDescriptor("gridStyle", beanClass, "getGridStyle", "setGridStyle");
            PropertyDescriptor gridColor =
                    new PropertyDescriptor("gridColor", beanClass, "getGridColor", "setGridColor");
            PropertyDescriptor gridWidth =
                    new PropertyDescriptor("gridWidth", beanClass, "getGridWidth", "setGridWidth");
            PropertyDescriptor keepStyle =
                    new PropertyDescriptor("keepStyle", beanClass, "getKeepStyle", "setKeepStyle");
            PropertyDescriptor keepColor =
                    new PropertyDescriptor("keepColor", beanClass, "getKeepColor", "setKeepColor");
            PropertyDescriptor keepWidth =
                    new PropertyDescriptor("keepWidth", beanClass, "getKeepWidth", "setKeepWidth");
            PropertyDescriptor histogramPosition =
                    new PropertyDescriptor("histogramPosition", beanClass, "getHistogramPosition", "setHistogramPosition");
            // Boolean read accessors are named explicitly with the is prefix; the constructor does
            // not try get and is variants when names are supplied.
            PropertyDescriptor invert =
                    new PropertyDescriptor("invert", beanClass, "isInvert", "setInvert");
            PropertyDescriptor randomData =
                    new PropertyDescriptor("randomData", beanClass, "isRandomData", "setRandomData");
            PropertyDescriptor randomText =
                new PropertyDescriptor("randomText", beanClass, "isRandomText", "setRandomText");
            PropertyDescriptor reuseScreen =
                    new PropertyDescriptor("reuseScreen", beanClass, "isReuseScreen", "setReuseScreen");
            PropertyDescriptor reuseText =
                    new PropertyDescriptor("reuseText", beanClass, "isReuseText", "setReuseText");
            PropertyDescriptor screenDepth =
                    new PropertyDescriptor("screenDepth", beanClass, "getScreenDepth", "setScreenDepth");
            PropertyDescriptor textDepth =
                    new PropertyDescriptor("textDepth", beanClass, "getTextDepth", "setTextDepth");
            PropertyDescriptor wrapAround =
                    new PropertyDescriptor("wrapAround", beanClass, "isWrapAround", "setWrapAround");
            PropertyDescriptor zooming =
                new PropertyDescriptor("zooming", beanClass, "getZooming", "setZooming");

            // Property names are used literally: with explicit descriptors there is no
            // decapitalization, so tools see XAxisLabel with its leading capital.
            PropertyDescriptor XAxisLabel =
                new PropertyDescriptor("XAxisLabel", beanClass, "getXAxisLabel", "setXAxisLabel");
            PropertyDescriptor YAxisLabel =
                new PropertyDescriptor("YAxisLabel", beanClass, "getYAxisLabel", "setYAxisLabel");
            PropertyDescriptor SecondaryYAxisLabel =
                    new PropertyDescriptor("SecondaryYAxisLabel", beanClass, "getSecondaryYAxisLabel", "setSecondaryYAxisLabel");
            PropertyDescriptor XBestScale =
                new PropertyDescriptor("XBestScale", beanClass, "isXBestScale", "setXBestScale");
            PropertyDescriptor YBestScale =
                new PropertyDescriptor("YBestScale", beanClass, "isYBestScale", "setYBestScale");
            PropertyDescriptor SecondaryYBestScale =
                    new PropertyDescriptor("SecondaryYBestScale", beanClass, "isSecondaryYBestScale", "setSecondaryYBestScale");
            PropertyDescriptor XExtent =
                new PropertyDescriptor("XExtent", beanClass, "getXExtent", "setXExtent");
            PropertyDescriptor YExtent =
                    new PropertyDescriptor("YExtent", beanClass, "getYExtent", "setYExtent");
            PropertyDescriptor XFineTicks =
                    new PropertyDescriptor("XFineTicks", beanClass, "getXFineTicks", "setXFineTicks");
            PropertyDescriptor YFineTicks =
                    new PropertyDescriptor("YFineTicks", beanClass, "getYFineTicks", "setYFineTicks");
            PropertyDescriptor SecondaryYFineTicks =
                    new PropertyDescriptor("SecondaryYFineTicks", beanClass, "getSecondaryYFineTicks", "setSecondaryYFineTicks");
            PropertyDescriptor XGrid =
                    new PropertyDescriptor("XGrid", beanClass, "isXGrid", "setXGrid");
            PropertyDescriptor YGrid =
                    new PropertyDescriptor("YGrid", beanClass, "isYGrid", "setYGrid");
            PropertyDescriptor XScale =
                new PropertyDescriptor("XScale", beanClass, "getXScale", "setXScale");
            PropertyDescriptor YScale =
                    new PropertyDescriptor("YScale", beanClass, "getYScale", "setYScale");
            PropertyDescriptor XShift =
                    new PropertyDescriptor("XShift", beanClass, "getXShift", "setXShift");
            PropertyDescriptor YShift =
                    new PropertyDescriptor("YShift", beanClass, "getYShift", "setYShift");
            PropertyDescriptor XTicks =
                    new PropertyDescriptor("XTicks", beanClass, "getXTicks", "setXTicks");
            PropertyDescriptor YTicks =
                    new PropertyDescriptor("YTicks", beanClass, "getYTicks", "setYTicks");
            PropertyDescriptor SecondaryYTicks =
                    new PropertyDescriptor("SecondaryYTicks", beanClass, "getSecondaryYTicks", "setSecondaryYTicks");
            PropertyDescriptor XTickText =
                    new PropertyDescriptor("XTickText", beanClass, "isXTickText", "setXTickText");
            PropertyDescriptor YTickText =
                    new PropertyDescriptor("YTickText", beanClass, "isYTickText", "setYTickText");
            PropertyDescriptor SecondaryYTickText =
                    new PropertyDescriptor("SecondaryYTickText", beanClass, "isSecondaryYTickText", "setSecondaryYTickText");
            // Accessor names are matched case-sensitively, so Acop must declare iscolorFilled and
            // setcolorFilled with exactly this lower-case spelling after the prefix.
            PropertyDescriptor colorFilled =
                new PropertyDescriptor("colorFilled", beanClass, "iscolorFilled", "setcolorFilled");
            PropertyDescriptor leftTimeLabel =
                    new PropertyDescriptor("leftTimeLabel", beanClass, "isleftTimeLabel", "setleftTimeLabel");
            PropertyDescriptor leftYLabel =
                    new PropertyDescriptor("leftYLabel", beanClass, "isleftYLabel", "setleftYLabel");
            PropertyDescriptor bottomXLabel =
                    new PropertyDescriptor("bottomXLabel", beanClass, "isbottomXLabel", "setbottomXLabel");
            PropertyDescriptor XTicksBottom =
                    new PropertyDescriptor("XTicksBottom", beanClass, "getXTicksBottom", "setXTicksBottom");
            PropertyDescriptor YTicksLeft =
                    new PropertyDescriptor("YTicksLeft", beanClass, "getYTicksLeft", "setYTicksLeft");
            // Same exact-spelling rule as above: getxlabelRotation and setxlabelRotation must
            // exist with the lower-case letter after get and set.
            PropertyDescriptor xlabelRotation =
                    new PropertyDescriptor("xlabelRotation", beanClass, "getxlabelRotation", "setxlabelRotation");
            PropertyDescriptor printTextStickyAttribute =
                    new PropertyDescriptor("printTextStickyAttribute", beanClass, "getprintTextStickyAttribute", "setprintTextStickyAttribute");
            PropertyDescriptor printTextLocation =
                    new PropertyDescriptor("printTextLocation", beanClass, "getprintTextLocation", "setprintTextLocation");
            PropertyDescriptor printTextRotation =
                    new PropertyDescriptor("printTextRotation", beanClass, "getprintTextRotation", "setprintTextRotation");

            // From here the names switch to a leading capital again; each still has to match a
            // public get or is method and a set method on Acop.
            PropertyDescriptor TagColor =
                new PropertyDescriptor("TagColor", beanClass, "getTagColor", "setTagColor");
            PropertyDescriptor Tagging =
                new PropertyDescriptor("Tagging", beanClass, "isTagging", "setTagging");
            PropertyDescriptor ErrorColor =
                    new PropertyDescriptor("ErrorColor", beanClass, "getErrorColor", "setErrorColor");
            PropertyDescriptor LeadingEdgeColor =
                new PropertyDescriptor("LeadingEdgeColor", beanClass, "getLeadingEdgeColor", "setLeadingEdgeColor");
            PropertyDescriptor LeadingEdgeGapSize =
                new PropertyDescriptor("LeadingEdgeGapSize", beanClass, "getLeadingEdgeGapSize", "setLeadingEdgeGapSize");
            PropertyDescriptor LeadingEdgeMotion =
                new PropertyDescriptor("LeadingEdgeMotion", beanClass, "getLeadingEdgeMotion", "setLeadingEdgeMotion");
            PropertyDescriptor LeadingEdgeMode =
                new PropertyDescriptor("LeadingEdgeMode", beanClass, "getLeadingEdgeMode", "setLeadingEdgeMode");
            PropertyDescriptor LeadingEdgeWidth =
                new PropertyDescriptor("LeadingEdgeWidth", beanClass, "getLeadingEdgeWidth", "setLeadingEdgeWidth");
            PropertyDescriptor LeadingEdgeStyle =
                new PropertyDescriptor("LeadingEdgeStyle", beanClass, "getLeadingEdgeStyle", "setLeadingEdgeStyle");
            PropertyDescriptor LeadingEdgeXExtent =
                new PropertyDescriptor("LeadingEdgeXExtent", beanClass, "getLeadingEdgeXExtent", "setLeadingEdgeXExtent");
            PropertyDescriptor LeadingEdgeYExtent =
                new PropertyDescriptor("LeadingEdgeYExtent", beanClass, "getLeadingEdgeYExtent", "setLeadingEdgeYExtent");
            PropertyDescriptor markerColor =
                new PropertyDescriptor("markerColor", beanClass, "getMarkerColor", "setMarkerColor");
            PropertyDescriptor markerMode =
                new PropertyDescriptor("markerMode", beanClass, "getMarkerMode", "setMarkerMode");
            PropertyDescriptor markerStyle =
                new PropertyDescriptor("markerStyle", beanClass, "getMarkerStyle", "setMarkerStyle");
            PropertyDescriptor markerWidth =
                new PropertyDescriptor("markerWidth", beanClass, "getMarkerWidth", "setMarkerWidth");
            PropertyDescriptor markerXExtent =
                new PropertyDescriptor("markerXExtent", beanClass, "getMarkerXExtent", "setMarkerXExtent");
            PropertyDescriptor markerYExtent =
                new PropertyDescriptor("markerYExtent", beanClass, "getMarkerYExtent", "setMarkerYExtent");
            PropertyDescriptor cursorMarkerColor =
                new PropertyDescriptor("cursorMarkerColor", beanClass, "getCursorMarkerColor", "setCursorMarkerColor");
            PropertyDescriptor cursorMarkerMode =
                new PropertyDescriptor("cursorMarkerMode", beanClass, "getCursorMarkerMode", "setCursorMarkerMode");
            PropertyDescriptor cursorMarkerStyle =
                new PropertyDescriptor("cursorMarkerStyle", beanClass, "getCursorMarkerStyle", "setCursorMarkerStyle");
            PropertyDescriptor cursorMarkerWidth =
                new PropertyDescriptor("cursorMarkerWidth", beanClass, "getCursorMarkerWidth", "setCursorMarkerWidth");
            PropertyDescriptor cursorMarkerXExtent =
                new PropertyDescriptor("cursorMarkerXExtent", beanClass, "getCursorMarkerXExtent", "setCursorMarkerXExtent");
            PropertyDescriptor cursorMarkerYExtent =
                new PropertyDescriptor("cursorMarkerYExtent", beanClass, "getCursorMarkerYExtent", "setCursorMarkerYExtent");
            PropertyDescriptor ReceiveQueueDepth =
                    new PropertyDescriptor("ReceiveQueueDepth", beanClass, "getReceiveQueueDepth", "setReceiveQueueDepth");
            // Exposed as ReceiveTimeStamp while the accessors are getTimeStamp and setTimeStamp,
            // so renaming the property and renaming the methods affect different things: the first
            // changes the tool-visible key, the second requires editing these strings.
            PropertyDescriptor TimeStamp =
                    new PropertyDescriptor("ReceiveTimeStamp", beanClass, "getTimeStamp", "setTimeStamp");

            // read-only properties
            PropertyDescriptor Status =
                    new PropertyDescriptor("Status", beanClass, "getStatus", null);
            // A null write-method name makes the descriptor read-only, as with Status just above;
            // tools can show the value but not set it.
            PropertyDescriptor GroupIndex =
                    new PropertyDescriptor("GroupIndex", beanClass, "getGroupIndex", null);
            // Exposed under the name isGrouped while the accessors are getGrouped and setGrouped.
            // It passes a setter name, as do the Device and Access descriptors that follow, so
            // each of these is read-write in spite of the heading above Status.
            PropertyDescriptor Grouped =
                    new PropertyDescriptor("isGrouped", beanClass, "getGrouped", "setGrouped");
            PropertyDescriptor DeviceContext =
                new PropertyDescriptor("DeviceContext", beanClass, "getDeviceContext", "setDeviceContext");
            PropertyDescriptor DeviceGroup =
                new PropertyDescriptor("DeviceGroup", beanClass, "getDeviceGroup", "setDeviceGroup");
            PropertyDescriptor DeviceName =
                new PropertyDescriptor("DeviceName", beanClass, "getDeviceName", "setDeviceName");
            PropertyDescriptor DeviceProperty =
                new PropertyDescriptor("DeviceProperty", beanClass, "getDeviceProperty", "setDeviceProperty");
            PropertyDescriptor AccessMode =
                new PropertyDescriptor("AccessMode", beanClass, "getAccessMode", "setAccessMode");
            PropertyDescriptor AccessProtocol =
                new PropertyDescriptor("AccessProtocol", beanClass, "getAccessProtocol", "setAccessProtocol");
            PropertyDescriptor AccessRate =
                new PropertyDescriptor("AccessRate", beanClass, "getAccessRate", "setAccessRate");

            // Built like the others, so it is writable from a tool only if Acop declares a
            // one-argument setAcopConfig matching the getter's return type.
            PropertyDescriptor AcopConfig =
                new PropertyDescriptor("AcopConfig", beanClass, "getAcopConfig", "setAcopConfig");

            // Layout must resolve to public getLayout and setLayout methods on Acop, declared
            // there or inherited.
            PropertyDescriptor Layout =
                new PropertyDescriptor("Layout", beanClass, "getLayout", "setLayout");
            // Marked hidden so builder tools leave it out of their property sheets; it is still
            // returned below and stays readable and writable through the descriptor.
            Layout.setHidden(true);

            // Only descriptors placed in this array are exposed; one built above but left out here
            // would still be checked for its accessors yet never reach tools. The array order is
            // the order tools receive the properties in.
            PropertyDescriptor rv[] = {caption,
                                       captionLocation,
                                       frameWidth,
                                       frameLeftOffset,
                                       frameRightOffset,
                                       frameTopOffset,
                                       frameBottomOffset,
                                       frameForeColor,
                                       xTickLabelColor,
                                       yTickLabelColor,
                                       secondaryYTickLabelColor,
                                       secondaryYAxisOn,
                                       secondaryYLogOn,
                                       displayMode,
                                       xMin,
                                       xMax,
                                       yMin,
                                       yMax,
                                       secondaryYMin,
                                       secondaryYMax,
                                       drawWidth,
                                       frameFont,
                                       drawStyle,
                                       averagingMode,
                                       averagingDepth,
                                       FFT,
                                       graphStyle,
                                       gridStyle,
                                       gridColor,
                                       gridWidth,
                                       keepStyle,
                                       keepColor,
                                       keepWidth,
                                       histogramPosition,
                                       invert,
                                       randomData,
                                       randomText,
                                       reuseScreen,
                                       reuseText,
                                       screenDepth,
                                       textDepth,
                                       wrapAround,
                                       zooming,

                                       XAxisLabel,
                                       YAxisLabel,
                                       SecondaryYAxisLabel,
                                       XBestScale,
                                       YBestScale,
                                       SecondaryYBestScale,
                                       XExtent,
                                       YExtent,
                                       XFineTicks,
                                       YFineTicks,
                                       SecondaryYFineTicks,
                                       XGrid,
                                       YGrid,
                                       XScale,
                                       YScale,
                                       XShift,
                                       YShift,
                                       XTicks,
                                       YTicks,
                                       SecondaryYTicks,
                                       XTickText,
                                       YTickText,
                                       SecondaryYTickText,
                                       colorFilled,
                                       leftTimeLabel,
                                       leftYLabel,
                                       bottomXLabel,
                                       XTicksBottom,
                                       YTicksLeft,
                                       xlabelRotation,
                                       printTextStickyAttribute,
                                       printTextLocation,
                                       printTextRotation,

                                       TagColor,
                                       Tagging,
                                       ErrorColor,
                                       LeadingEdgeColor,
                                       LeadingEdgeGapSize,
                                       LeadingEdgeMotion,
                                       LeadingEdgeMode,
                                       LeadingEdgeWidth,
                                       LeadingEdgeStyle,
                                       LeadingEdgeXExtent,
                                       LeadingEdgeYExtent,
                                       markerColor,
                                       markerMode,
                                       markerStyle,
                                       markerWidth,
                                       markerXExtent,
                                       markerYExtent,
                                       cursorMarkerColor,
                                       cursorMarkerMode,
                                       cursorMarkerStyle,
                                       cursorMarkerWidth,
                                       cursorMarkerXExtent,
                                       cursorMarkerYExtent,
                                       ReceiveQueueDepth,
                                       TimeStamp,

                                       Status,
                                       GroupIndex,
                                       Grouped,
                                       DeviceContext,
                                       DeviceGroup,
                                       DeviceName,
                                       DeviceProperty,
                                       AccessMode,
                                       AccessProtocol,
                                       AccessRate,

                                       AcopConfig,
                                       Layout};
            // A new array of new descriptors is built on every call, so changes a caller makes to
            // the result do not carry over to the next call.
            return(rv);
        }
        catch (IntrospectionException e) {
            // Wraps the introspection failure the same way as the other methods, so a bad accessor
            // name anywhere in the list surfaces as an Error when Acop is introspected.
            throw new Error(e.toString());
        }
    }

    /**
     * The class every descriptor above is resolved against; each named accessor and the Draw
     * signature must exist on it, and its superclass is what getAdditionalBeanInfo introspects.
     */
    private final Class beanClass = Acop.class;
}
