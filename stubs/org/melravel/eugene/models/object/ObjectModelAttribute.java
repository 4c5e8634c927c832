/*
 * Stand-in for the model framework's object model: a small working replacement of the
 * framework's model, which loads generators and hands them a model.
 */
package org.melravel.eugene.models.object;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * An attribute of a class: either a plain attribute of a type outside the model, or an
 * association end toward a class of the model.
 */
public class ObjectModelAttribute {

    private final String name;

    private final String type;

    private final ObjectModelClass classifier;

    private final List<String> stereotypes = new ArrayList<>();

    private final Map<String, String> tagValues = new HashMap<>();

    private boolean navigable = true;

    private int minMultiplicity = 0;

    private int maxMultiplicity = 1;

    private boolean composite;

    private boolean aggregate;

    private boolean ordered;

    private ObjectModelAttribute reverseAttribute;

    /**
     * Creates a plain attribute of a type outside the model.
     *
     * @param name the attribute's name
     * @param type the type, such as "java.lang.String" or "int"
     */
    public ObjectModelAttribute(String name, String type) {
        this.name = name;
        this.type = type;
        this.classifier = null;
    }

    /**
     * Creates an association end toward a class of the model.
     *
     * @param name       the end's name
     * @param classifier the class at this end
     */
    public ObjectModelAttribute(String name, ObjectModelClass classifier) {
        this.name = name;
        this.type = classifier.getQualifiedName();
        this.classifier = classifier;
    }

    /**
     * @return the attribute's name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the type, the classifier's qualified name for an association end
     */
    public String getType() {
        return type;
    }

    /**
     * @return the class at this end, or null for a plain attribute
     */
    public ObjectModelClass getClassifier() {
        return classifier;
    }

    /**
     * @return the stereotypes of the attribute
     */
    public Collection<String> getStereotypes() {
        return stereotypes;
    }

    /**
     * Adds a stereotype to the attribute.
     *
     * @param stereotype the stereotype
     */
    public void addStereotype(String stereotype) {
        stereotypes.add(stereotype);
    }

    /**
     * @return whether this end is navigable, true by default
     */
    public boolean isNavigable() {
        return navigable;
    }

    /**
     * @param navigable whether this end is navigable
     */
    public void setNavigable(boolean navigable) {
        this.navigable = navigable;
    }

    /**
     * @return the lower bound, 0 by default
     */
    public int getMinMultiplicity() {
        return minMultiplicity;
    }

    /**
     * @return the upper bound, 1 by default; -1 means unbounded
     */
    public int getMaxMultiplicity() {
        return maxMultiplicity;
    }

    /**
     * Sets the multiplicity.
     *
     * @param min the lower bound
     * @param max the upper bound, -1 for unbounded
     */
    public void setMultiplicity(int min, int max) {
        this.minMultiplicity = min;
        this.maxMultiplicity = max;
    }

    /**
     * @return whether this end is a composition
     */
    public boolean isComposite() {
        return composite;
    }

    /**
     * @param composite whether this end is a composition
     */
    public void setComposite(boolean composite) {
        this.composite = composite;
    }

    /**
     * @return whether this end is an aggregation
     */
    public boolean isAggregate() {
        return aggregate;
    }

    /**
     * @param aggregate whether this end is an aggregation
     */
    public void setAggregate(boolean aggregate) {
        this.aggregate = aggregate;
    }

    /**
     * @return whether this end is ordered
     */
    public boolean isOrdered() {
        return ordered;
    }

    /**
     * @param ordered whether this end is ordered
     */
    public void setOrdered(boolean ordered) {
        this.ordered = ordered;
    }

    /**
     * @return the other end of the association, or null without one
     */
    public ObjectModelAttribute getReverseAttribute() {
        return reverseAttribute;
    }

    /**
     * Links this end and the given one to each other.
     *
     * @param reverseAttribute the other end of the association
     */
    public void setReverseAttribute(ObjectModelAttribute reverseAttribute) {
        this.reverseAttribute = reverseAttribute;
        reverseAttribute.reverseAttribute = this;
    }

    /**
     * @return the other end's name, or null without one
     */
    public String getReverseAttributeName() {
        return reverseAttribute == null ? null : reverseAttribute.getName();
    }

    /**
     * An end with no reverse is read as "many" on the other side.
     *
     * @return the other end's upper bound, or -1 without one
     */
    public int getReverseMaxMultiplicity() {
        return reverseAttribute == null ? -1 : reverseAttribute.getMaxMultiplicity();
    }

    /**
     * @param name the tag's name
     * @return whether the attribute has that tag
     */
    public boolean hasTagValue(String name) {
        return tagValues.containsKey(name);
    }

    /**
     * @param name the tag's name
     * @return the tag's value, or null without it
     */
    public String getTagValue(String name) {
        return tagValues.get(name);
    }

    /**
     * Adds a tag value to the attribute.
     *
     * @param name  the tag's name
     * @param value the tag's value
     */
    public void addTagValue(String name, String value) {
        tagValues.put(name, value);
    }
}
