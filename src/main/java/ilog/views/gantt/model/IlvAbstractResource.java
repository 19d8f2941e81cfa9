package ilog.views.gantt.model;

import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.event.ResourceIDEvent;
import ilog.views.gantt.event.ResourceNameEvent;
import ilog.views.gantt.event.ResourceQuantityEvent;
import ilog.views.util.collections.IlvCollections;
import ilog.views.util.collections.IlvUnaryPredicate;

import java.io.Serializable;
import java.util.Iterator;

/**
 * Basic implementation of the <code>IlvResource</code> interface.
 * This class provides a minimal implementation of the
 * <code>IlvResource</code> interface.
 * In particular, it handles the storage of the associated
 * <code>IlvGanttModel</code> using the
 * <code>getGanttModel</code> and <code>setGanttModelImpl</code> methods.
 * It also processes the firing of resource events.
 *
 * @see IlvSimpleResource
 */
public abstract class IlvAbstractResource
    implements IlvResource, Serializable {

    /**
     * Null until a model adopts this resource. The hierarchy queries below throw
     * IllegalStateException while it is null, and events are dropped.
     */
    private IlvGanttModel ganttModel = null;

    /**
     * Returns the <code>IlvGanttModel</code> that contains this resource.
     * <br>If the resource does not belong to a Gantt model, 
     * this method returns <code>null</code>.
     * @see #setGanttModelImpl(ilog.views.gantt.IlvGanttModel)
     */
    public IlvGanttModel getGanttModel() { return ganttModel; }

    /**
     * Sets the <code>IlvGanttModel</code> that contains this resource.
     * @param ganttModel The <code>IlvGanttModel</code> that contains this resource.
     * @see #getGanttModel()
     */
    public void setGanttModelImpl(IlvGanttModel ganttModel) {
        this.ganttModel = ganttModel;
    }

    /**
     * Fires a <code>ResourceEvent</code> to the associated <code>IlvGanttModel</code> instance.
     * @param event The event object.
     * @see IlvGanttModel#fireResourceEvent(ilog.views.gantt.event.ResourceEvent)
     */
    protected final void fireEvent(ResourceEvent event) {
        IlvGanttModel gm = getGanttModel();
        // Outside a model there is nobody to notify, so the event is dropped silently.
        if (gm == null) { return; }
        gm.fireResourceEvent(event);
    }

    /**
     * Returns a filter that rejects all child resource events.
     */
    public IlvUnaryPredicate getChildEventFilter() {
        // Accepts no event at all, which matches the empty processChildEvent below. A subclass
        // that wants child events should override both.
        return IlvCollections.falseUnaryPredicate();
    }

    /**
     * Does nothing.
     * Subclasses can override this method to handle events of a child node.
     */
    public void processChildEvent(ResourceEvent e) {
    }

    /**
     * Fires an "about to change ID" notification through the associated
     * <code>IlvGanttModel</code> instance.
     * This method is called from the <code>setID</code> method before
     * actually changing the ID.
     * @param newID The new ID.
     * @see #fireIDChanged(java.lang.String)
     */
    protected ResourceIDEvent fireIDAboutToChange(String newID) {
        // The current ID is read before the change, as the old value. The event is returned so
        // setID can check for a veto and read the accepted new ID.
        ResourceIDEvent event =
        new ResourceIDEvent(this, getID(), newID, true);
        fireEvent(event);
        return event;
    }

    /**
     * Fires an "ID changed" notification through the associated
     * <code>IlvGanttModel</code> instance.
     * This method is called from the the <code>setID</code>
     * method after having changed the ID.
     * @param oldID The old ID.
     * @see #fireIDAboutToChange(java.lang.String)
     */
    protected void fireIDChanged(String oldID) {
        // Must run after the field is updated, since getID() supplies the new value.
        fireEvent(new ResourceIDEvent(this, oldID, getID(), false));
    }

    /**
     * Fires an "about to change name" notification through the associated
     * <code>IlvGanttModel</code> instance.
     * This method is called from the <code>setName</code>
     * method before actually changing the name.
     * @param newName The new name.
     * @see #fireNameChanged(java.lang.String)
     */
    protected ResourceNameEvent fireNameAboutToChange(String newName) {
        ResourceNameEvent event = new ResourceNameEvent(this, getName(), 
                                                        newName, true);
        fireEvent(event);
        return event;
    }

    /**
     * Fires a "name changed" notification through the associated
     * <code>IlvGanttModel</code> instance.
     * This method is called from the <code>setName</code>
     * method after having changed the name.
     * @param oldName The old name.
     * @see #fireNameAboutToChange(java.lang.String)
     */
    protected void fireNameChanged(String oldName) {
        fireEvent(new ResourceNameEvent(this, oldName, getName(), false));
    }

    /**
     * Fires an "about to change quantity" notification through the associated
     * <code>IlvGanttModel</code> instance.
     * This method is called from the <code>setQuantity</code>
     * method before actually changing the quantity.
     * @param newQuantity The new quantity.
     * @see #fireQuantityChanged(float)
     */
    protected ResourceQuantityEvent fireQuantityAboutToChange(
        float                       newQuantity)
    {
        // The current quantity is captured before the change. The caller reads the veto flag and
        // the new quantity from the returned event.
        ResourceQuantityEvent event =
            new ResourceQuantityEvent(this, getQuantity(), newQuantity, true);
        fireEvent(event);
        return event;
    }

    /**
     * Fires a "quantity changed" notification through the associated
     * <code>IlvGanttModel</code> instance.
     * This method is called from the <code>setQuantity</code>
     * method after having changed the quantity.
     * @param oldQuantity The old quantity.
     * @see #fireQuantityAboutToChange(float)
     */
    protected void fireQuantityChanged(float oldQuantity) {
        fireEvent(new ResourceQuantityEvent(this, oldQuantity, 
                                            getQuantity(), false));
    }

    /**
     * Returns a <code>String</code> object that can be used for 
     * debugging this resource.
     */
    protected String paramString() {
        // A null ID makes the StringBuffer constructor throw NullPointerException. A null name
        // prints as "null". ID "R1" and name "Crane" give "R1,Crane".
        StringBuffer s = new StringBuffer(getID());
        s.append(",");
        s.append(getName());
        return s.toString();
    }

    /**
     * Returns a string representation of this instance.
     */
    public String toString() {
        return new StringBuffer().append(getClass().getName()).append("[").
            append(paramString()).append("]").toString();
    }

    /**
     * The parent/child structure is held by the model, not by the resource. Every hierarchy query
     * therefore requires membership and fails with a clear IllegalStateException rather than a
     * NullPointerException.
     */
    private final void checkInModel() {
        if (getGanttModel() == null) {
            throw new IllegalStateException("Resource is not a member of a data model.");
        }
    }

    /**
     * Does nothing.
     * Subclasses may override this method to change their internal structure.
     * @param parent The associated <code>IlvResource</code>.
     */
    public void setParentImpl(IlvResource parent) { }

    /**
     * Returns the parent resource of this resource.
     */
    public IlvResource getParent() {
        checkInModel();
        return getGanttModel().getParentResource(this);
    }

    /**
     * Returns the parent node of this node.
     */
    public IlvHierarchyNode getParentNode() {
        // Delegates to getParent(), so it also throws when the resource is in no model.
        return getParent();
    }

    /**
     * Returns the 0-based index of this node within its parent's child list.
     */
    public int getParentIndex() {
        checkInModel();
        return getGanttModel().getParentResourceIndex(this);
    }

    /**
     * Returns the number of child resources.
     */
    public int getChildCount() {
        checkInModel();
        return getGanttModel().getChildResourceCount(this);
    }

    /**
     * Returns the child resource at the given index.
     * @param index The 0-based index of the child resource to get.
     */
    public IlvResource getChild(int index) {
        checkInModel();
        return getGanttModel().getChildResource(this, index);
    }

    /**
     * Returns the child node at the given index.
     * @param index The 0-based index of the child node to get.
     */
    public IlvHierarchyNode getChildNode(int index) {
        // Delegates to getChild(), so the model membership check still applies.
        return getChild(index);
    }

    /**
     * Returns the index of the given node among the direct children
     * of this resource.
     */
    public int getChildIndex(IlvHierarchyNode resource) {
        checkInModel();
        return getGanttModel().getChildIndex(this, resource);
    }

    /**
     * Returns an <code>Iterator</code> over the children of this resource.
     */
    public Iterator childIterator() {
        checkInModel();
        return getGanttModel().childResourceIterator(this);
    }

    /**
     * Returns an iterator for the children starting at the specified index 
     * of this resource.
     * @param index The 0-based index of a child resource.
     * The returned iterator will provide all the children of the resource 
     * in increasing index order from the given index.
     * @exception IndexOutOfBoundsException There are fewer than <code>index</code> children.
     */
    public Iterator childIterator(int index) {
        // Skips the first index children one by one. With 3 children, index 2 yields only the
        // third child, index 3 yields an empty iterator, and index 4 throws. Index 0 or a negative
        // index skips nothing.
        Iterator i = childIterator();
        for (int n = 0; n < index; n++) {
            if (!i.hasNext()) {
                throw new IndexOutOfBoundsException();
            }
            i.next();
        }
        return i;
    }

    /**
     * Returns true if the <code>aNode</code> is a descendant of this resource.
     */
    public boolean isDescendant(IlvHierarchyNode aNode) {
        checkInModel();
        // Only this resource's membership is checked. The lookup uses the model of aNode, and a
        // null aNode throws NullPointerException.
        return IlvGanttModelUtil.isDescendant(aNode.getGanttModel(), this, aNode);
    }

    /**
     * Returns a pre-order <code>Iterator</code> over the hierarchy of child 
     * resources of this resource.
     */
    public Iterator preorderIterator() {
        checkInModel();
        return getGanttModel().resourcePreorderIterator(this);
    }

    /**
     * DO NOT USE.
     */
    public void addChildImpl(IlvResource child, int index) { 
    }
    /**
     * DO NOT USE.
     */
    public IlvResource removeChildImpl(int index) {
        // The model owns the child lists, so this does nothing and always returns null, like
        // addChildImpl above.
        return null; 
    }

    /**
     * Returns the ID of this resource.
     */
    public abstract String getID();

    /**
     * Returns the name of this resource.
     */
    public abstract String getName();

    /**
     * Returns the quantity of this resource.
     */
    public abstract float getQuantity();
}
