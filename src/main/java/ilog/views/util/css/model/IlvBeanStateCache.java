package ilog.views.util.css.model;

import ilog.views.util.css.Util;

/**
 * Keeps the values that the watched beans of a CSS model had before they were styled.
 */
public class IlvBeanStateCache extends Util.BeanState
{
}
