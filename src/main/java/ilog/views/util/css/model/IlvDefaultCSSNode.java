/*
 * Stores the bean, type and identifier given to its constructor and returns them unchanged; a null
 * type matches only selectors without a type.
 */
package ilog.views.util.css.model;

/**
 * A node that holds its bean, type and identifier.
 */
public class IlvDefaultCSSNode extends IlvAbstractCSSNode
{
    private final Object bean;
    private final String type;
    private final String id;

    public IlvDefaultCSSNode(Object bean, String type, String id)
    {
        this.bean = bean;
        this.type = type;
        this.id = id;
    }

    public Object getBean()
    {
        return bean;
    }

    public String getType()
    {
        return type;
    }

    public String getID()
    {
        return id;
    }
}
