/*
 * Stand-in for the model framework's object model: a small working replacement of the
 * framework's model, which loads generators and hands them a model.
 */
package org.melravel.eugene.models.object;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A class of the model, with its stereotypes, attributes and superclass.
 */
public class ObjectModelClass {

    private final String packageName;

    private final String name;

    private final List<String> stereotypes = new ArrayList<>();

    private final List<ObjectModelAttribute> attributes = new ArrayList<>();

    private ObjectModelClass superclass;

    /**
     * Creates a class without stereotype, attribute or superclass.
     *
     * @param packageName the package of the class
     * @param name        the simple name of the class
     */
    public ObjectModelClass(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    /**
     * @return the package of the class
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * @return the simple name of the class
     */
    public String getName() {
        return name;
    }

    /**
     * @return the package and the name, joined by a dot
     */
    public String getQualifiedName() {
        return packageName + "." + name;
    }

    /**
     * @return the stereotypes of the class
     */
    public Collection<String> getStereotypes() {
        return stereotypes;
    }

    /**
     * Adds a stereotype to the class.
     *
     * @param stereotype the stereotype, such as "entity"
     */
    public void addStereotype(String stereotype) {
        stereotypes.add(stereotype);
    }

    /**
     * @return the attributes of the class, in the order added
     */
    public Collection<ObjectModelAttribute> getAttributes() {
        return attributes;
    }

    /**
     * Adds an attribute to the class.
     *
     * @param attribute the attribute to add
     */
    public void addAttribute(ObjectModelAttribute attribute) {
        attributes.add(attribute);
    }

    /**
     * @return the superclass, or null when there is none
     */
    public ObjectModelClass getSuperclass() {
        return superclass;
    }

    /**
     * Sets the superclass.
     *
     * @param superclass the superclass, or null for none
     */
    public void setSuperclass(ObjectModelClass superclass) {
        this.superclass = superclass;
    }
}
